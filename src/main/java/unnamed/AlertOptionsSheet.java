/*
 * Sheet built from the bottom_sheet_alert_options layout that lets the user switch panic mode and
 * read-aloud for alerts. newInstance packs the starting flags into a Bundle under the same keys
 * the view setup reads back. Tapping a row flips a local flag and its switch together through a
 * setter. Nothing leaves the sheet until Apply, which hands both flags to the listener and then
 * refreshes AlertNotifier. A test row sends a sample alert.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;

public class AlertOptionsSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    /**
     * Null until the view is set up, so setPanicMode and setReadAloud must not run earlier.
     */
    SwitchCompat panicSwitch;
    SwitchCompat readAloudSwitch;
    /**
     * Local option state; the switches only mirror these, and the listener sees them only on
     * Apply.
     */
    private boolean panicMode;
    private boolean readAloud;
    private OptionsListener listener;

    public static AlertOptionsSheet newInstance(boolean panicMode, boolean isReadAloud) {
        AlertOptionsSheet fragment = new AlertOptionsSheet();
        Bundle args = new Bundle();
        args.putBoolean("is_panicmode", panicMode);
        args.putBoolean("is_readloud", isReadAloud);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates the flag and its switch together so the two never disagree.
     */
    private void setPanicMode(boolean mode) {
        panicMode = mode;
        panicSwitch.setChecked(panicMode);
    }

    private void setReadAloud(boolean readAloud) {
        this.readAloud = readAloud;
        readAloudSwitch.setChecked(readAloud);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_alert_options, container, false);
    }

    /**
     * Set this before Apply can be tapped, since applyOptions calls the listener directly.
     */
    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If getArguments() returns null, both options start as false.
        panicMode = getArguments() != null ? getArguments().getBoolean("is_panicmode") : false;
        readAloud = getArguments() != null ? getArguments().getBoolean("is_readloud") : false;

        panicSwitch = view.findViewById(R.id.switchPanicMode);
        readAloudSwitch = view.findViewById(R.id.switchReadOutLoud);

        // Sending the starting flags through the setters makes the switches show them.
        setPanicMode(panicMode);
        setReadAloud(readAloud);

        // Clicks are taken on the whole row, and each one flips the option through its setter.
        view.findViewById(R.id.alert_options_panicmode).setOnClickListener(this::togglePanicMode);
        view.findViewById(R.id.alert_options_readloud).setOnClickListener(this::toggleReadAloud);
        view.findViewById(R.id.alert_options_readloud_test).setOnClickListener(v -> {
            // Sends one sample alert with fixed values so the user can try the output before
            // applying.
            AlertNotifier.showPriceAlert(App.appContext, 0, "Bitcoin", "$100000", "$103000", "Binance", true, 0);
        });
        view.findViewById(R.id.button_apply).setOnClickListener(this::applyOptions);
    }

    private void togglePanicMode(View view) {
        setPanicMode(!panicMode);
    }

    private void toggleReadAloud(View view) {
        setReadAloud(!readAloud);
    }

    /**
     * The listener gets both flags first, then AlertNotifier is refreshed, then the sheet closes.
     */
    private void applyOptions(View view) {
        listener.onApply(panicMode, readAloud);
        AlertNotifier.refresh();
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public interface OptionsListener {
        void onApply(boolean panicMode, boolean readAloud);
    }
}
