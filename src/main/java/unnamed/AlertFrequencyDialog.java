/*
 * Bottom sheet for choosing whether an alert repeats or fires once. newInstance stores the
 * starting choice in the arguments; onViewCreated reads it back and checks the matching radio
 * button without notifying anyone. Tapping either row checks that button, passes the choice to the
 * listener and dismisses the sheet, so setListener must be called before the user taps.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblabex.cryptocyrrency.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AlertFrequencyDialog extends BottomSheetDialogFragment {
    private FrequencyListener listener;
    private boolean repeating;
    RadioButton repeatingButton;
    RadioButton nonRepeatingButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_alert_frequency, container, false);
    }

    /**
     * Arguments are kept across fragment recreation, unlike a plain field.
     */
    public static AlertFrequencyDialog newInstance(boolean repeat) {
        AlertFrequencyDialog fragment = new AlertFrequencyDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_repeating", repeat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to non-repeating.
        repeating = getArguments() != null && getArguments().getBoolean("is_repeating");


        nonRepeatingButton = view.findViewById(R.id.radioNonRepeating);
        repeatingButton = view.findViewById(R.id.radioRepeating);
        setRepeating(repeating, false);

        // The click listeners go on the row views, so a tap anywhere on a row selects it.
        view.findViewById(R.id.alert_frequency_nonrepeating).setOnClickListener(this::onNonRepeatingClicked);
        view.findViewById(R.id.alert_frequency_repeating).setOnClickListener(this::onRepeatingClicked);
    }

    /**
     * Passing false for isUserAction only updates the buttons, leaving the listener unnotified and
     * the sheet open.
     */
    private void setRepeating(boolean isRepeating, boolean isUserAction) {
        repeating = isRepeating;
        repeatingButton.setChecked(isRepeating);
        nonRepeatingButton.setChecked(!isRepeating);

        if(isUserAction) {
            listener.onFrequencySelected(isRepeating);
            dismiss();
        }

    }

    private void onNonRepeatingClicked(View view) {
        setRepeating(false, true);
    }

    private void onRepeatingClicked(View view) {
        setRepeating(true, true);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public void setListener(FrequencyListener listener) {
        this.listener = listener;
    }

    public interface FrequencyListener {
        void onFrequencySelected(boolean isRepeating);
    }
}
