/*
 * Configuration screen for one news widget, opened either when the widget is placed or from its
 * settings button with an "edit" flag. onCreate reads the widget's saved settings from Prefs and
 * fills the coin tag cloud (up to five symbols), search text with shared history, latest/hot sort,
 * language, colors and text size. The views and fields keep the choices while the screen is open,
 * and saveAndFinish writes them back under the same "widget_news_<id>_" keys that
 * NewsWidgetProvider reads. It then either applies a global style to all widgets or sends an
 * update broadcast for this widget. Colors are the exception: they are saved the moment the picker
 * returns.
 */
package com.oblabex.cryptocyrrency.widgets.news;

import unnamed.ApiHosts;

import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.oblabex.cryptocyrrency.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.google.android.flexbox.FlexboxLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.CoinInfo;
import unnamed.CoinRegistry;
import unnamed.CurrencyPicker;
import unnamed.ChainUiUtils;
import unnamed.ColorUtils;
import unnamed.WidgetStyleUtils;
import unnamed.KeyboardUtils;
import unnamed.Prefs;

public class WidgetNewsConfigActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Stays 0 if the intent has no extras; the placement extra or the edit extra replaces it in
     * onCreate.
     */
    private int widgetId = 0;
    /**
     * Current background and text colors, kept from load through the picker callbacks until saved
     * or passed on to the global style.
     */
    private int backgroundColor;
    private int textColor;
    private View textColorContainer;
    private View backgroundContainer;
    private Spinner languageSpinner;
    private AutoCompleteTextView searchInput;
    private TextView textSizeLabel;
    private SeekBar textSizeSeekBar;
    private SwitchCompat globalStyleSwitch;
    private FlexboxLayout tagCloud;
    /**
     * Coin symbols shown in the tag cloud, in order of addition; saveAndFinish joins them with
     * commas.
     */
    private List<String> selectedCoins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_news_config);

        TextView titleTextView = (TextView) findViewById(R.id.title_detail);
        titleTextView.setText(getString(R.string.widget_news));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // When opened from the widget's settings button, the "edit" extra is present and the
            // id comes from "widget_id_to_edit" instead of the standard placement extra.
            if(extras.containsKey("edit")) {
                widgetId = extras.getInt("widget_id_to_edit");
            }
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The result is CANCELED until OK is pressed, so leaving the screen any other way tells
        // the widget host that placement was not confirmed.
        setResult(RESULT_CANCELED, resultValue);

        // tag cloud
        selectedCoins = new LinkedList<>(Arrays.asList( TextUtils.split(Prefs.getString("widget_news_" +
                widgetId + "_coinsyms", ""), ",") ));
        tagCloud = findViewById(R.id.tag_cloud_news_filter);
        // The add button is a child of the tag cloud; tags are inserted in front of it.
        LinearLayout addTagButton = (LinearLayout) tagCloud.findViewById(R.id.add_news_tag_button);
        addTagButton.setOnClickListener((View v) -> openCoinPicker(addTagButton, v));

        // Each saved symbol is looked up in Realm only to get its slug for the logo; a symbol with
        // no matching Coin still gets a tag, just without a logo. The instance is closed right
        // after the loop.
        Realm realm = Realm.getDefaultInstance();
        for(int i=0; i < selectedCoins.size(); i++) {
            CoinInfo coin = realm.where(CoinInfo.class)
                    .equalTo("symbol", selectedCoins.get(i))
                    .findFirst();
            String coinSlug = coin != null ? coin.getSlug() : "";
            addCoinTag(selectedCoins.get(i), coinSlug);
        }
        realm.close();

        // search filter
        searchInput = (AutoCompleteTextView) findViewById(R.id.edit_search);
        // Suggestions from the search history appear from the first typed character.
        searchInput.setThreshold(1);
        List<String> searchHistory = new ArrayList<>(Arrays.asList( TextUtils.split(
                Prefs.getString("news_search_history", ""), ",") ));
        ArrayAdapter<String> searchAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, searchHistory);
        searchInput.setAdapter(searchAdapter);
        searchInput.setText(Prefs.getString("widget_news_" +
                widgetId + "_search", ""));

        // Touching the field opens the full history list at once; the listener returns false so
        // the normal touch handling (focus, cursor) still runs.
        searchInput.setOnTouchListener((View v, MotionEvent e) -> showSearchDropDown(v, e));

        searchInput.setOnEditorActionListener((v, id, event) -> onSearchEditorAction(v, id, event));

        // sort
        ImageView sortLatestIcon = findViewById(R.id.iw_sort_latest);
        ImageView sortHotIcon = findViewById(R.id.iw_sort_hot);
        LinearLayout sortLatestContainer = findViewById(R.id.iw_sort_latest_container);
        LinearLayout sortHotContainer = findViewById(R.id.iw_sort_hot_container);
        // A missing key counts as "latest"; any other stored value selects hot.
        if(Prefs.getString("widget_news_" +
                widgetId + "_sorting", "latest").equals("latest")) {
            sortLatestIcon.setSelected(true);
            ImageViewCompat.setImageTintList(sortLatestIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_active)));
            ImageViewCompat.setImageTintList(sortHotIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_inactive)));
        } else {
            sortHotIcon.setSelected(true);
            ImageViewCompat.setImageTintList(sortHotIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_active)));
            ImageViewCompat.setImageTintList(sortLatestIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_inactive)));
        }

        // The two sort options act as a radio pair through their icons' selected state, which
        // saveAndFinish reads from the latest icon.
        sortLatestContainer.setOnClickListener((View v) -> selectLatestSort(sortLatestIcon,
                sortLatestContainer, sortHotIcon, v));
        sortHotContainer.setOnClickListener((View v) -> selectHotSort(sortHotIcon,
                sortHotContainer, sortLatestIcon, v));

        // language
        languageSpinner = (Spinner) findViewById(R.id.spinner_language);
        // The order of this list fixes the spinner positions that both language switches below
        // depend on: 0 is English through 7 Dutch.
        List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.english_language));
        languages.add(getString(R.string.russian_language));
        languages.add(getString(R.string.german_language));
        languages.add(getString(R.string.spanish_language));
        languages.add(getString(R.string.italian_language));
        languages.add(getString(R.string.portuguese_language));
        languages.add(getString(R.string.french_language));
        languages.add(getString(R.string.dutch_language));

        // Reflects the current configuration's night flag; it picks the spinner item layout and is
        // saved as the widget's night-mode value.
        boolean isDarkModeEnabled = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(
                        getApplicationContext(), isDarkModeEnabled
                        ? R.layout.simple_spinner_item_dark
                        : R.layout.simple_spinner_item,
                        languages);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        languageSpinner.setAdapter(dataAdapter);
        // Maps the stored code to a spinner position; "po" is accepted as well as "pt" for
        // Portuguese, and any unknown code leaves the spinner on its first entry.
        switch(Prefs.getString("widget_news_" + widgetId + "_lang", "en")) {
            case "en":
                languageSpinner.setSelection(0);
                break;
            case "ru":
                languageSpinner.setSelection(1);
                break;
            case "de":
                languageSpinner.setSelection(2);
                break;
            case "es":
                languageSpinner.setSelection(3);
                break;
            case "it":
                languageSpinner.setSelection(4);
                break;
            case "pt":
            case "po":
                languageSpinner.setSelection(5);
                break;
            case "fr":
                languageSpinner.setSelection(6);
                break;
            case "nl":
                languageSpinner.setSelection(7);
                break;
            default:
                break;
        }

        // style
        globalStyleSwitch = (SwitchCompat) findViewById(R.id.switch_widgetGlobalStyle);

        backgroundContainer = findViewById(R.id.background_selection_container);
        textColorContainer = findViewById(R.id.text_color_selection_container);

        // Load saved colors or set defaults

        textColor = Prefs.getInt("widget_news_" + widgetId + "_textcolor", 0);

        // With no saved background, the default comes from the system UI night mode, and an unset
        // text color (0) becomes white on the dark default or black on the light one.
        if (!Prefs.contains("widget_news_" +
                widgetId + "_bg")) {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES
                    || (uiModeManager.getNightMode() != UiModeManager.MODE_NIGHT_NO && isDarkModeEnabled)) {
                backgroundColor = ColorUtils.getColor(this,
                        R.color.colorDefaultWidgetBackgroundDark);

                if (textColor == 0) {
                    textColor = Color.WHITE;
                }
            } else {
                backgroundColor = ColorUtils.getColor(this,
                        R.color.colorDefaultWidgetBackgroundWhite);

                if (textColor == 0) {
                    textColor = Color.BLACK;
                }
            }

        } else {
            // With a saved background, a stored text color of 0 is read as unset and replaced by
            // the app's text color.
            backgroundColor = Prefs.getInt("widget_news_" +
                            widgetId + "_bg",
                    ColorUtils.getColor(this, R.color.colorDefaultWidgetBackground));

            if (textColor == 0){
                textColor = ColorUtils.getColor(this, R.color.colorText);
            }
        }

        backgroundContainer.setOnClickListener((View v)
                -> pickBackgroundColor(v));
        textColorContainer.setOnClickListener(
                (View v)
                        -> pickTextColor(v));
        // The preview swatches must be tinted after both colors are settled above.
        refreshBackgroundPreview();
        refreshTextColorPreview();

        // textsize
        textSizeSeekBar = (SeekBar) findViewById(R.id.seekBar_textsize);
        textSizeLabel = (TextView) findViewById(R.id.textsize_lbl);
        // The seek bar holds the stored offset plus 3, and its label adds 9 to the progress; a
        // stored 0 gives progress 3 and label 12, and saveAndFinish subtracts the 3 again.
        textSizeSeekBar.setProgress(Prefs.getInt("widget_news_" + widgetId + "_textsize", 0) + 3);
        textSizeLabel.setText(String.valueOf(textSizeSeekBar.getProgress()+9));
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeLabel.setText(String.valueOf(progress+9));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.action_back).setOnClickListener((View v) -> onBackClicked(v));
        ImageButton okButton = (ImageButton) findViewById(R.id.action_ok);
        // The sort icon, history list and dark flag are captured here because saveAndFinish needs
        // them and they are not fields.
        okButton.setOnClickListener((View v) -> saveAndFinish(sortLatestIcon,
                searchHistory, isDarkModeEnabled, v));

        Analytics.logEvent(AnalyticsEventType.SetupNews);
    }

    /**
     * Adds one tag view for a symbol; an empty symbol adds nothing, and without a slug the tag is
     * created with an empty logo URL.
     */
    private void addCoinTag(String coinSymbol, String coinSlug){
        if(coinSymbol.isEmpty()){
            return;
        }

        String url = "";

        if(!coinSlug.isEmpty()){
            url = ApiHosts.url("https://data.cdn.example/api/coin-logo?coinslug=") + coinSlug;
        }

        View tag = ChainUiUtils.createCloudTagView(coinSymbol, url, this);
        ImageView deleteButton = tag.findViewById(R.id.item_cloud_tag_delete);
        deleteButton.setOnClickListener((View v)
                -> removeCoinTag(tag, coinSymbol, v));
        tag.setSelected(true);
        // Inserting at childCount - 1 keeps the add button as the last child of the cloud.
        tagCloud.addView(tag, tagCloud.getChildCount() - 1);
    }

    /**
     * Stores a query at the front of the app-wide history, skipping duplicates and keeping at most
     * ten entries by dropping the oldest from the end.
     */
    private void saveSearchHistory(String searchInput, List<String> searchHistory){
        if(!searchHistory.contains(searchInput)){
            searchHistory.add(0, searchInput);

            while(searchHistory.size() > 10){
                searchHistory.remove(searchHistory.size()-1);
            }

            // A fresh adapter is set because the list was changed in place.
            ArrayAdapter<String> searchAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, searchHistory);
            this.searchInput.setAdapter(searchAdapter);
            // Persisted comma-joined under one shared key, in the same form onCreate splits back
            // into a list.
            Prefs.putString("news_search_history", TextUtils.join(",", searchHistory));
        }
    }

    /**
     * Only an enabled tag can be removed; the symbol is removed from the list and the view from
     * the cloud together so both stay in step.
     */
    private void removeCoinTag(View tagView, String coinSymbol, View v){
        if(tagView.isEnabled()){
            selectedCoins.remove(coinSymbol);
            tagCloud.removeView(tagView);
        }
    }

    /**
     * Ignores a symbol that is already selected, so the list never holds duplicates and
     * removeCoinTag's single remove is enough.
     */
    private void addCoinFilter(CoinRegistry currencyInfo, int position){
        if(!selectedCoins.contains(currencyInfo.getSymbol())){
            addCoinTag(currencyInfo.getSymbol(), currencyInfo.getId());
            selectedCoins.add(currencyInfo.getSymbol());
        }
    }

    private void openCoinPicker(LinearLayout addTagButton, View view){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click_anim);
        addTagButton.startAnimation(animation);

        // The limit of five is checked when the picker is opened, so a full list shows a toast
        // instead of the picker; the click animation plays either way.
        if(selectedCoins.size() >= 5){
            Toast.makeText(this, R.string.max_5_cryptocurrency_filters_supported,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        CurrencyPicker.showCoinPicker(getSupportFragmentManager(),
                (CoinRegistry currencyInfo, int position)
                        -> addCoinFilter(currencyInfo, position));
    }

    private boolean showSearchDropDown(View view, MotionEvent event){
        searchInput.showDropDown();
        return false;
    }

    private boolean onSearchEditorAction(TextView v, int id, KeyEvent event){
        // On Done the field loses focus and the keyboard is hidden; returning false lets the
        // default editor action run as well.
        if(id == EditorInfo.IME_ACTION_DONE){
            searchInput.clearFocus();
            KeyboardUtils.hideKeyboard(searchInput, getApplicationContext());
        }
        return false;
    }

    private void selectLatestSort(ImageView sortLatestIcon, LinearLayout sortLatestContainer,
                                  ImageView sortHotIcon, View view){
        // Does nothing if latest is already selected; otherwise it selects latest, deselects hot
        // and swaps the active and inactive tints.
        if(!sortLatestIcon.isSelected()){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.button_click_anim);
            sortLatestContainer.startAnimation(animation);

            sortLatestIcon.setSelected(true);
            ImageViewCompat.setImageTintList(sortLatestIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_active)));

            sortHotIcon.setSelected(false);
            ImageViewCompat.setImageTintList(sortHotIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_inactive)));
        }

    }

    private void selectHotSort(ImageView sortHotIcon,
                                  LinearLayout sortHotContainer, ImageView sortLatestIcon,
                                  View view){
        // Mirror of selectLatestSort for the hot option.
        if(!sortHotIcon.isSelected()){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.button_click_anim);
            sortHotContainer.startAnimation(animation);

            sortHotIcon.setSelected(true);
            ImageViewCompat.setImageTintList(sortHotIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_active)));

            sortLatestIcon.setSelected(false);
            ImageViewCompat.setImageTintList(sortLatestIcon,
                    ColorStateList.valueOf(ColorUtils.getColor(getApplicationContext(), R.color.news_card_inactive)));
        }
    }

    private void pickBackgroundColor(View view){
        // Opens the picker on the current background color, tagged with the background selector
        // id.
        this.showColorPicker(R.id.widget_color_selector_background, backgroundColor);
    }

    private void pickTextColor(View view){
        // Opens the picker on the current text color, tagged with the text selector id.
        this.showColorPicker(R.id.widget_color_selector_text, textColor);
    }

    private void onBackClicked(View view){
        finish();
    }

    private void saveAndFinish(ImageView sortLatestIcon, List<String> searchHistory, boolean isDarkModeEnabled, View view){
        // Turns the seek bar position back into the stored offset: progress 5 is saved as 2, which
        // the provider draws at 2 * 2 + 13 = 17sp.
        int textSize = textSizeSeekBar.getProgress()-3;

        Prefs.putString("widget_news_" + widgetId + "_coinsyms",
                TextUtils.join(",", selectedCoins));

        Prefs.putString("widget_news_" + widgetId + "_search",
                searchInput.getText().toString().trim());

        // Saves "top" when hot is selected; any value other than "latest" is read back as hot.
        Prefs.putString("widget_news_" + widgetId + "_sorting",
                sortLatestIcon.isSelected() ? "latest" : "top");

        // History is only updated when the search field has text; the trimmed query is what gets
        // stored.
        if(!searchInput.getText().toString().isEmpty()){
            saveSearchHistory(searchInput.getText().toString().trim(), searchHistory);
        }

        // language
        String apiLanguage = "en";
        // Inverse of the mapping in onCreate and bound to the same list order; an unexpected
        // position leaves "en".
        switch (languageSpinner.getSelectedItemPosition()) {
            case 0:
                apiLanguage = "en";
                break;
            case 1:
                apiLanguage = "ru";
                break;
            case 2:
                apiLanguage = "de";
                break;
            case 3:
                apiLanguage = "es";
                break;
            case 4:
                apiLanguage = "it";
                break;
            case 5:
                apiLanguage = "pt";
                break;
            case 6:
                apiLanguage = "fr";
                break;
            case 7:
                apiLanguage = "nl";
                break;
        }
        Prefs.putString("widget_news_" + widgetId + "_lang", apiLanguage);

        // textsize
        Prefs.putInt("widget_news_" + widgetId + "_textsize", textSize);

        // Writing this key marks the widget as configured, which is what lets
        // NewsWidgetProvider.onUpdate redraw it.
        Prefs.putLong("widget_news_" + widgetId + "_updated", 0L);

        Prefs.putInt("widget_news_" + widgetId + "_night_mode", isDarkModeEnabled ? 1 : 0);

        // With the global switch on, WidgetStyleUtils.applyGlobalStyle receives the chosen colors
        // and text size; otherwise only this widget is refreshed through an update broadcast to
        // the provider.
        if (globalStyleSwitch.isChecked()) {
            WidgetStyleUtils.applyGlobalStyle(getApplicationContext(),
                    AppWidgetManager.getInstance(this), 0, backgroundColor,
                    textColor, textSize);
        } else {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                    getApplicationContext(), NewsWidgetProvider.class);
            int[] ids = {widgetId};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }

        // Confirms placement to the widget host with the widget id before the screen closes.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void refreshBackgroundPreview() {
        ImageView background = (ImageView) backgroundContainer.findViewById(R.id.background_selection_view);
        // Tints the preview drawable so the swatch shows the chosen color.
        DrawableCompat.setTint(background.getDrawable(), backgroundColor);
    }

    private void refreshTextColorPreview() {
        ImageView selectedTextColor = (ImageView) textColorContainer.findViewById(R.id.text_color_selection_view);
        DrawableCompat.setTint(selectedTextColor.getDrawable(), textColor);
    }

    private void showColorPicker(int which, int currentColor) {
        // The two ids passed as which are the same ones onColorSelected switches on to tell the
        // background choice from the text choice.
        ColorPickerDialog.newBuilder()
                .setColor(currentColor)
                .setShowAlphaSlider(true)
                .setDialogId(which)
                .show(this);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Each choice updates the field, refreshes its preview and is written to Prefs at once, so
        // a picked color is kept even if the screen is then left with back.
        switch (dialogId) {
            case R.id.widget_color_selector_background:
                backgroundColor = color;
                refreshBackgroundPreview();

                Prefs.putInt("widget_news_" + widgetId + "_bg", backgroundColor);
                break;

            case R.id.widget_color_selector_text:
                textColor = color;
                refreshTextColorPreview();

                Prefs.putInt("widget_news_" + widgetId + "_textcolor", textColor);
                break;
        }
    }
}
