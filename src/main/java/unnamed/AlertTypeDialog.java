/*
 * Told to a user who has as many alerts as the plan allows: no new alert can be made until one is
 * deleted. "Delete alerts" hands over to the screen (AlertTypeCallback), which lets the user pick
 * the alerts to delete; "Cancel" only closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.oblabex.cryptocyrrency.R;

public class AlertTypeDialog extends DialogFragment {

    @Nullable
    private final AlertTypeCallback callback;

    public AlertTypeDialog() {
        this(null);
    }

    public AlertTypeDialog(@Nullable AlertTypeCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.alert_limit_title)
                .setMessage(getString(R.string.alert_limit_message, PlanLimits.getAlertLimit()))
                .setPositiveButton(R.string.delete_alerts, (dialog, which) -> {
                    if (callback != null) {
                        callback.onDeleteAlertSelected();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "AlertTypeDialog");
    }

    public interface AlertTypeCallback {
        void onDeleteAlertSelected();
    }
}
