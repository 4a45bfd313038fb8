/*
 * The sheet a free user sees on a pro feature of the coin detail (an exchange's prices, the
 * TradingView chart): it says the feature comes with the pro plan and its button opens the plans
 * (FlowActivity type 8).
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;

public class UpgradeDialog extends BottomSheetDialog {

    public UpgradeDialog(Activity activity) {
        super(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_upgrade, null);
        view.findViewById(R.id.btnUpgrade).setOnClickListener(v -> {
            Intent intent = new Intent(activity, FlowActivity.class);
            intent.putExtra("type", 8);
            activity.startActivity(intent);
            dismiss();
        });
        setContentView(view);
    }
}
