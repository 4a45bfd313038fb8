/*
 * Runs the setup screen for a home-screen portfolio widget. onCreate reads the widget id from the
 * launching intent and sets a cancelled result in advance. It then fills the views from Prefs and
 * from the portfolios stored in Realm. Color picks are written to Prefs as soon as onColorSelected
 * receives them. The portfolio name, text size, night flag and update interval are written only
 * when the OK button runs onSaveClick, which refreshes the widget and returns RESULT_OK.
 * Per-widget keys are the WidgetPortfolio key, then the widget id, then a suffix.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.oblabex.cryptocyrrency.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingUtils;
import unnamed.AutoStartHelper;
import unnamed.SettingKey;
import unnamed.Prefs;
import unnamed.BaseActivity;
import unnamed.ChainUiUtils;
import unnamed.PortfolioModel;
import unnamed.WidgetRefresher;
import unnamed.WidgetStyleUtils;
import unnamed.ColorUtils;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;

public class WidgetPortfolioConfigActivity extends BaseActivity implements ColorPickerDialogListener {
    /**
     * Update intervals in milliseconds, indexed by update spinner position: 0 is two minutes, 1 is
     * five minutes and 2 is thirty minutes, in the same order as the three labels added in
     * onCreate.
     */
    private static final int[] ALLOWED_UPDATE_INTERVALS = new int[] { 120000, 300000, 1800000 };

    private Realm realm;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no extras, and the per-widget Prefs
     * keys are then built from that value.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private View backgroundSelectionContainer;
    private View textColorSelectionContainer;

    private SeekBar textSizeSeekBar;
    private TextView textSizeLabel;

    /**
     * Full ARGB values, because the picker has its alpha slider enabled.
     */
    private int backgroundColor;
    private int textColor;

    private SwitchCompat globalStyleSwitch;

    private Spinner updateIntervalSpinner;
    /**
     * The shared interval read in onCreate; onSaveClick compares against it so the update schedule
     * is rebuilt only when the choice changed.
     */
    private int currentUpdateInterval;
    private View updateIntervalWarning;
    private Spinner portfolioSpinner;

    /**
     * Opens the default Realm lazily, and opens it again if onPause has closed it.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    private void onWidgetsNotUpdatingClick(View v) {
        showFixUpdatingDialog();
    }

    private void onBackgroundSelectionClick(View v) {
        showColorPicker(R.id.widget_color_selector_background, backgroundColor);
    }

    private void onTextColorSelectionClick(View v) {
        showColorPicker(R.id.widget_color_selector_text, textColor);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onTutorialDialogOk(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        finish();
    }

    /**
     * isNightMode is the dark-theme flag captured once in onCreate. For a non-pro user this shows
     * the upgrade snackbar and returns before saving anything, so the result set in onCreate stays
     * RESULT_CANCELED.
     */
    private void onSaveClick(boolean isNightMode, View v) {
        if (!BillingUtils.isPro()) {
            ChainUiUtils.showSnackbar(this, findViewById(android.R.id.content), getString(R.string.msg_pro_widget), getString(R.string.upgrade_now), Snackbar.LENGTH_INDEFINITE);
            return;
        }

        // With no portfolios in the spinner, nothing is saved and the screen stays open.
        if (portfolioSpinner.getSelectedItem() == null) {
            return;
        }

        // The stored size is relative to seekbar position 3. For example, progress 5 stores 2;
        // onCreate adds the 3 back, and the label shows 9 + 5 = 14.
        int textSize = textSizeSeekBar.getProgress() - 3;

        String prefix = SettingKey.WidgetPortfolio.getKey();
        Prefs.putString(prefix + widgetId +  "_name", portfolioSpinner.getSelectedItem().toString());
        Prefs.putInt(prefix + widgetId +  "_textsize", textSize);
        Prefs.putInt(prefix + widgetId +  "_night_mode", isNightMode ? 1 : 0);

        // Five minutes is the fallback for any position outside 0 to 2, such as
        // Spinner.INVALID_POSITION.
        int updateInterval = ALLOWED_UPDATE_INTERVALS[1];
        switch (updateIntervalSpinner.getSelectedItemPosition()) {
            case 0: updateInterval = ALLOWED_UPDATE_INTERVALS[0]; break;
            case 1: updateInterval = ALLOWED_UPDATE_INTERVALS[1]; break;
            case 2: updateInterval = ALLOWED_UPDATE_INTERVALS[2]; break;
        }

        // The interval key has no widget id in it, so it is shared by every widget, and changing
        // it reschedules all updates.
        if (currentUpdateInterval != updateInterval) {
            Prefs.putInt("widgetsUpdateInterval", updateInterval);
            WidgetRefresher.scheduleWidgetUpdate(getApplicationContext().getApplicationContext(), false);
        }

        // The global style path passes INVALID_APPWIDGET_ID together with the chosen colors and
        // size. The other path sends an update broadcast to PortfolioWidgetProvider for this
        // widget id only.
        if (globalStyleSwitch.isChecked()) {
            WidgetStyleUtils.applyGlobalStyle(getApplicationContext(), AppWidgetManager.getInstance(this), AppWidgetManager.INVALID_APPWIDGET_ID, backgroundColor, textColor, textSize);
        }
        else {
            Intent myIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), PortfolioWidgetProvider.class);
            myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(myIntent);
        }

        // The widget host reads this RESULT_OK with the widget id to keep the new widget, so it
        // has to be set before either finish below.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        // The tutorial flag is set before the popup is shown, so the popup appears only once.
        // Because the dialog cannot be cancelled, the activity finishes only through its OK
        // button.
        if (!Prefs.getBoolean("widget_tut", false)) {
            Prefs.putBoolean("widget_tut", true);
            new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setView(getLayoutInflater().inflate(R.layout.popup_widget_usage, null))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> onTutorialDialogOk(dialog, which))
                    .show();
        }
        else
            finish();
    }

    private void onWhitelistClick(View v) {
        AutoStartHelper.getInstance().requestAutoStart(this);
    }

    /**
     * Tints the drawable of the preview ImageView inside the container, so the swatch shows the
     * chosen background color.
     */
    private void updateBackgroundPreview() {
        DrawableCompat.setTint(((ImageView)backgroundSelectionContainer.findViewById(R.id.background_selection_view)).getDrawable(), backgroundColor);
    }

    private void updateTextColorPreview() {
        DrawableCompat.setTint((((ImageView)textColorSelectionContainer.findViewById(R.id.text_color_selection_view)).getDrawable()), textColor);
    }

    /**
     * dialogId is passed back to onColorSelected so it can tell the background picker from the
     * text picker.
     */
    private void showColorPicker(int dialogId, int color) {
        ColorPickerDialog.newBuilder()
                .setColor(color)
                .setShowAlphaSlider(true)
                .setDialogId(dialogId)
                .show(this);
    }

    @Override
    public void onColorSelected(int dialogId, int newColor) {
        // Each pick is stored at once, so a new color stays saved even if the user then leaves
        // with back. Dialog ids other than these two are ignored.
        switch (dialogId) {
            case R.id.widget_color_selector_background:
                backgroundColor = newColor;
                updateBackgroundPreview();
                Prefs.putInt(SettingKey.WidgetPortfolio.getKey() + widgetId + "_bg", backgroundColor);
                break;
            case R.id.widget_color_selector_text:
                textColor = newColor;
                updateTextColorPreview();
                Prefs.putInt(SettingKey.WidgetPortfolio.getKey() + widgetId + "_textcolor", textColor);
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Builds a help popup for widgets that stop updating. The whitelist button is wired only when
     * AutoStartHelper reports that auto-start is available; otherwise its whole section is hidden.
     */
    public void showFixUpdatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        final View alertDialogView = getLayoutInflater().inflate(R.layout.popup_fix_widget_updating, null);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        builder.setView(alertDialogView);
        View selfHelpOngoing = alertDialogView.findViewById(R.id.layout_selfhelp1);
        if (AutoStartHelper.getInstance().isAutoStartAvailable(this))
            alertDialogView.findViewById(R.id.button_whitelist).setOnClickListener(v -> onWhitelistClick(v));
        else
            selfHelpOngoing.setVisibility(View.GONE);

        // Spinner positions map to stored values: 0 is AlarmManager and 1 is WorkManager. The
        // position is written to Prefs as soon as it is picked, with no need to press OK.
        Spinner spinnerUpdatingMechanism = (Spinner)alertDialogView.findViewById(R.id.spinner_widget_updating_mechanism);
        List<String> updatingMechanismList = new ArrayList<>();
        updatingMechanismList.add("AlarmManager");
        updatingMechanismList.add("WorkManager");
        ArrayAdapter<String> dataAdapterUpdatingMechanism = new ArrayAdapter<>(this, R.layout.custom_spinner_item, updatingMechanismList);
        dataAdapterUpdatingMechanism.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUpdatingMechanism.setAdapter(dataAdapterUpdatingMechanism);
        spinnerUpdatingMechanism.setSelection(WidgetRefresher.getUpdateMechanism());
        spinnerUpdatingMechanism.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt("widgetsUpdatingMechanism", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_portfolio_config);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // Only the presence of the "edit" key is checked. When it is present,
            // widget_id_to_edit replaces the standard widget id, which lets an existing widget be
            // reconfigured.
            if (extras.containsKey("edit")) {
                widgetId = extras.getInt("widget_id_to_edit");
            }
        }

        // Sets a cancelled result up front, so leaving by back or by the back button tells the
        // host the setup did not finish.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);

        View layoutWidgetsNotUpdating = findViewById(R.id.layout_widgets_not_updating);
        layoutWidgetsNotUpdating.setOnClickListener(v -> onWidgetsNotUpdatingClick(v));

        globalStyleSwitch = findViewById(R.id.switch_widgetGlobalStyle);

        backgroundSelectionContainer = findViewById(R.id.background_selection_container);
        textColorSelectionContainer = findViewById(R.id.text_color_selection_container);

        // A stored value of 0 counts as unset in the branches below, so a stored fully transparent
        // black is also replaced by a default.
        textColor = Prefs.getInt(SettingKey.WidgetPortfolio.getKey() + widgetId + "_textcolor", 0);
        // Whether a background was ever stored decides between using the saved colors and using
        // defaults based on night mode.
        if (Prefs.contains(SettingKey.WidgetPortfolio.getKey() + widgetId + "_bg")) {
            backgroundColor = Prefs.getInt(SettingKey.WidgetPortfolio.getKey() + widgetId + "_bg", ColorUtils.getColor(this, R.color.colorDefaultWidgetBackground));
            if (textColor == 0) {
                textColor = ColorUtils.getColor(this, R.color.colorText);
            }
        }
        else {
            // Without a stored background, the colors follow the system night mode. Any other mode
            // follows the activity's current configuration.
            UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
            switch (uiModeManager.getNightMode()) {
                case UiModeManager.MODE_NIGHT_YES:
                    backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundDark);
                    if (textColor == 0) {
                        textColor = Color.WHITE;
                    }
                    break;
                case UiModeManager.MODE_NIGHT_NO:
                    backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundWhite);
                    if (textColor == 0) {
                        textColor = Color.BLACK;
                    }
                    break;
                default:
                    // This covers MODE_NIGHT_AUTO and any other mode by reading the night bits of
                    // the current resource configuration.
                    boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    backgroundColor = ColorUtils.getColor(this, isNight ? R.color.colorDefaultWidgetBackgroundDark : R.color.colorDefaultWidgetBackgroundWhite);
                    if (textColor == 0) {
                        textColor = isNight ? Color.WHITE : Color.BLACK;
                    }
                    break;
            }
        }
        backgroundSelectionContainer.setOnClickListener(v -> onBackgroundSelectionClick(v));
        textColorSelectionContainer.setOnClickListener(v -> onTextColorSelectionClick(v));
        updateBackgroundPreview();
        updateTextColorPreview();

        textSizeSeekBar = findViewById(R.id.seekBar_textsize);
        textSizeLabel = findViewById(R.id.textsize_lbl);
        // A missing size gives 0, which puts the seekbar at 3 and shows 12 as the label.
        textSizeSeekBar.setProgress(3 + Prefs.getInt(SettingKey.WidgetPortfolio.getKey() + widgetId + "_textsize", 0));
        textSizeLabel.setText(String.valueOf((9 + textSizeSeekBar.getProgress())));
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeLabel.setText(String.valueOf((9 + progress)));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        View backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(v -> onBackClick(v));

        // Read once here. It picks the spinner item layout and is also saved as the widget's night
        // flag in onSaveClick.
        boolean isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        ImageButton okButton = findViewById(R.id.action_ok);

        updateIntervalWarning = findViewById(R.id.widget_config_updateinterval_warning);
        updateIntervalSpinner = findViewById(R.id.widget_update_spinner);
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string._2_minute));
        categories.add(getString(R.string._5_minute));
        categories.add(getString(R.string._30_minute));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                isDarkTheme ? R.layout.simple_spinner_item_dark : R.layout.simple_spinner_item,
                categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateIntervalSpinner.setAdapter(dataAdapter);

        // The default is five minutes. Any stored value that matches neither of the first two
        // intervals selects thirty minutes, and the two-minute warning is shown only for the first
        // interval.
        currentUpdateInterval = Prefs.getInt("widgetsUpdateInterval", 300000);
        if (currentUpdateInterval == ALLOWED_UPDATE_INTERVALS[0]) {
            updateIntervalSpinner.setSelection(0);
            updateIntervalWarning.setVisibility(View.VISIBLE);
        } else if (currentUpdateInterval == ALLOWED_UPDATE_INTERVALS[1]) {
            updateIntervalSpinner.setSelection(1);
        } else {
            updateIntervalSpinner.setSelection(2);
        }

        // A one-element array lets the anonymous listener change the flag. The first callback is
        // skipped so the warning state set above is left unchanged.
        final boolean[] isFirstSelection = {true};
        updateIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                // After the first callback, the warning is shown only while the two-minute entry
                // is selected.
                if (isFirstSelection[0]) {
                    isFirstSelection[0] = false;
                    return;
                }

                updateIntervalWarning.setVisibility(((pos == 0) ? View.VISIBLE : View.GONE)); // 2 minutes used in selection position 0
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner element for portfolios
        ArrayAdapter<String> dataAdapterPortfolios = new ArrayAdapter<>(this, R.layout.custom_spinner_item);
        dataAdapterPortfolios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        portfolioSpinner = findViewById(R.id.spinner_portfolio);
        portfolioSpinner.setAdapter(dataAdapterPortfolios);

        String portfolioName;
        // Change notifications are turned off while the adapter is filled, and one
        // notifyDataSetChanged call follows the loop.
        dataAdapterPortfolios.setNotifyOnChange(false);
        int loadedSpinnerIndex = 0;
        int portfolioIndex = 0;
        dataAdapterPortfolios.clear();
        // The saved portfolio is matched by display name. If several portfolios share that name,
        // the last one wins. An empty or unmatched name leaves the first portfolio selected.
        portfolioName = Prefs.getString(SettingKey.WidgetPortfolio.getKey() + widgetId + "_name", "");
        for (PortfolioModel portfolioModel : getRealm().where(PortfolioModel.class).findAll()) {
            dataAdapterPortfolios.add(portfolioModel.getDisplayName());

            if (!portfolioName.isEmpty() && portfolioName.equals(portfolioModel.getDisplayName())) {
                loadedSpinnerIndex = portfolioIndex;
            }
            ++portfolioIndex;
        }
        dataAdapterPortfolios.notifyDataSetChanged();
        // loadedSpinnerIndex starts at 0 and is never negative. The count check skips the
        // selection when there are no portfolios.
        if (loadedSpinnerIndex >= 0 && portfolioSpinner.getCount() > 0) {
            portfolioSpinner.setSelection(loadedSpinnerIndex);
        }

        okButton.setOnClickListener(v -> onSaveClick(isDarkTheme, v));

        // Non-pro users also see the upgrade snackbar when the screen opens, before they try to
        // save.
        if (!BillingUtils.isPro()) {
            ChainUiUtils.showSnackbar(this, findViewById(android.R.id.content), getString(R.string.msg_pro_widget), getString(R.string.upgrade_now), Snackbar.LENGTH_INDEFINITE);
        }

        Analytics.logEvent(AnalyticsEventType.SetupPortfolio);
    }

    /**
     * Finishes this instance and starts the new intent with CLEAR_TOP, so a fresh onCreate reads
     * the widget id from the new intent.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onPause();
    }
}
