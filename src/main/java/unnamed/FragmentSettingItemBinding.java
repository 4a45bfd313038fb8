/*
 * Wraps an inflated fragment_setting_item layout. inflate builds the view tree, and the private
 * constructor resolves every child view by id into a final field. From then on, callers reach the
 * views through these fields, and getRoot gives the fragment the top-level view to return from its
 * view creation.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.oblabex.cryptocyrrency.R;

/**
 * The views of fragment_setting_item, looked up once when the layout is inflated (the view binding
 * of SettingItemFragment).
 */
public final class FragmentSettingItemBinding {
    /**
     * The layout's top-level LinearLayout. It stays private and is reached only through getRoot.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * These fields are NonNull only while each id used below exists in fragment_setting_item,
     * because findViewById gives null for an id it cannot find.
     */
    @NonNull public final ImageView backButton;
    @NonNull public final TextView titleText;
    @NonNull public final TextView descriptionText;
    @NonNull public final SwitchCompat enableSwitch;
    @NonNull public final TextView singleChoiceTitle;
    @NonNull public final RadioGroup choiceGroup;
    @NonNull public final LinearLayout choicesLayout;
    /**
     * There are exactly three choice rows, and each one has its own title and description fields
     * below.
     */
    @NonNull public final LinearLayout firstChoice;
    @NonNull public final LinearLayout secondChoice;
    @NonNull public final LinearLayout thirdChoice;
    @NonNull public final TextView firstChoiceTitle;
    @NonNull public final TextView secondChoiceTitle;
    @NonNull public final TextView thirdChoiceTitle;
    @NonNull public final TextView firstChoiceDescription;
    @NonNull public final TextView secondChoiceDescription;
    @NonNull public final TextView thirdChoiceDescription;

    private FragmentSettingItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.back_button);
        titleText = rootView.findViewById(R.id.title_text);
        descriptionText = rootView.findViewById(R.id.description_text);
        enableSwitch = rootView.findViewById(R.id.enable_switch);
        singleChoiceTitle = rootView.findViewById(R.id.single_choice_title);
        choiceGroup = rootView.findViewById(R.id.choice_group);
        choicesLayout = rootView.findViewById(R.id.choices_layout);
        firstChoice = rootView.findViewById(R.id.first_choice);
        secondChoice = rootView.findViewById(R.id.second_choice);
        thirdChoice = rootView.findViewById(R.id.third_choice);
        firstChoiceTitle = rootView.findViewById(R.id.first_choice_title);
        secondChoiceTitle = rootView.findViewById(R.id.second_choice_title);
        thirdChoiceTitle = rootView.findViewById(R.id.third_choice_title);
        firstChoiceDescription = rootView.findViewById(R.id.first_choice_description);
        secondChoiceDescription = rootView.findViewById(R.id.second_choice_description);
        thirdChoiceDescription = rootView.findViewById(R.id.third_choice_description);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_setting_item, parent, attachToParent);
        return new FragmentSettingItemBinding((LinearLayout) root);
    }
}
