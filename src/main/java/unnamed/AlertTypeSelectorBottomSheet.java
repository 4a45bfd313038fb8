/*
 * First step of a new alert: the user picks what it watches, price, volume or market cap. The
 * choice goes to the listener as the alert type name the alert form reads ("alertTypePrice",
 * "alertTypeVolume", "alertTypeMCap"), and the sheet closes.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oblabex.cryptocyrrency.R;

public class AlertTypeSelectorBottomSheet extends BottomSheetDialogFragment {

    private OnAlertTypeSelectedListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_alert_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.alert_type_price).setOnClickListener(v -> select("alertTypePrice"));
        view.findViewById(R.id.alert_type_volume).setOnClickListener(v -> select("alertTypeVolume"));
        view.findViewById(R.id.alert_type_mcap).setOnClickListener(v -> select("alertTypeMCap"));
    }

    private void select(String alertType) {
        if (listener != null) {
            listener.onAlertTypeSelected(alertType);
        }
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public void setOnAlertTypeSelectedListener(OnAlertTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAlertTypeSelectedListener {
        void onAlertTypeSelected(String alertType);
    }
}
