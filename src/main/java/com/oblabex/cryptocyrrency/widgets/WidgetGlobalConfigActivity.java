/*
 * Configures one global-data widget. It loads the widget's currency, timescale, text size and
 * colours from "widget_global_<id>_" preferences, falling back to defaults chosen by night mode.
 * It is opened either by the widget host with EXTRA_APPWIDGET_ID, or in edit mode via "edit" and
 * "widget_id_to_edit". Colour choices are saved as soon as they are picked, while the other
 * settings are saved only by onOkClick. OK then either hands the style to
 * WidgetStyleUtils.applyGlobalStyle or broadcasts an update for this widget alone. The result
 * stays RESULT_CANCELED unless OK is pressed.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.oblabex.cryptocyrrency.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Prefs;
import unnamed.BaseActivity;
import unnamed.WidgetStyleUtils;
import unnamed.ColorUtils;
import unnamed.CurrencyPicker;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.CoinRegistry;

/**
 * Configuration activity for global widgets
 */

public class WidgetGlobalConfigActivity
		extends BaseActivity	implements ColorPickerDialogListener {

	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the launching extras.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private SeekBar textSizeSeekBar;
	private TextView textSizeLabel;
	private Spinner currencySpinner, timescaleSpinner;
	/**
	 * ARGB colours; the picker offers an alpha slider, so any of them may be translucent.
	 */
	private int backgroundColor, textColor, sparklineColor;
	private View backgroundContainer, textColorContainer, sparklineContainer;
	private SwitchCompat globalStyleSwitch;
	private boolean editMode;

	private void onSparklineSelectorClick(View view) {
		showColorPicker(R.id.widget_color_selector_sparkline, sparklineColor);
	}

	private void onBackgroundSelectorClick(View view) {
		showColorPicker(R.id.widget_color_selector_background, backgroundColor);
	}

	private void onTextColorSelectorClick(View view) {
		showColorPicker(R.id.widget_color_selector_text, textColor);
	}

	/**
	 * The position argument is ignored; the spinner is moved to wherever the chosen symbol sits in
	 * its adapter.
	 */
	private void selectCurrency(CoinRegistry coin, int pos) {
		currencySpinner.setSelection(((ArrayAdapter<String>) currencySpinner.getAdapter()).getPosition(coin.getSymbol()));
	}

	/**
	 * Returning true for every event stops the spinner's own dropdown from opening, so the
	 * CurrencyPicker shown on finger-up is the only way to choose.
	 */
	private boolean onCurrencyTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			CurrencyPicker.showCategoryPicker(getSupportFragmentManager(), null, this::selectCurrency);
		}
		return true;
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onOkClick(final boolean isNightMode, View view) {
		// The seek bar is offset by 3 from the stored value, e.g. progress 5 stores 2 and the
		// label shows 14, while progress 3 stores 0 and shows 12.
		int textSize = textSizeSeekBar.getProgress() - 3;
		Prefs.putString("widget_global_" + widgetId + "_cur",
                currencySpinner.getSelectedItem().toString());
		Prefs.putInt("widget_global_" + widgetId + "_textsize", textSize);
		Prefs.putInt("widget_global_" + widgetId + "_timescale", timescaleSpinner.getSelectedItemPosition());
		// Stores the night mode read from the configuration when onCreate ran, as 1 or 0.
		Prefs.putInt("widget_global_" + widgetId + "_night_mode", isNightMode ? 1 : 0);

		// With the global style switch on, WidgetStyleUtils.applyGlobalStyle receives the chosen
		// colours and size. With it off, only this widget gets a standard update broadcast.
		if (globalStyleSwitch.isChecked()) {
			WidgetStyleUtils.applyGlobalStyle(getApplicationContext(), AppWidgetManager.getInstance(this), sparklineColor, backgroundColor, textColor, textSize);
		} else {
			Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), GlobalDataWidgetProvider.class);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			sendBroadcast(updateIntent);
		}

		// tell the AppWidgetManger/GlobalDataWidgetProvider that we've configured this new widget
		Intent resultValue = new Intent();
		// Returning the id with RESULT_OK is what lets the host keep a newly placed widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Edit mode preselects the widget's saved currency, and a new widget preselects the app
	 * currency. A symbol missing from the list, including the "" default, leaves the spinner on
	 * its first item.
	 */
	private void populateCurrencies() {
		List<String> allCurrencies = CoinRegistry.getAllSymbols();
		ArrayAdapter adapterCurrencies = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, allCurrencies);
		currencySpinner.setAdapter(adapterCurrencies);
		String currentCurrency = Prefs.getCurrency();
		int selectedCurrencyPos = allCurrencies.indexOf(editMode ? Prefs.getString("widget_global_" + widgetId + "_cur", "") : currentCurrency);
		if (selectedCurrencyPos >= 0) {
			currencySpinner.setSelection(selectedCurrencyPos);
		}
	}

	private void refreshBackgroundSwatch() {
		Drawable drawableBackground = ((ImageView)backgroundContainer.findViewById(R.id.background_selection_view)).getDrawable();
		DrawableCompat.setTint(drawableBackground, backgroundColor);
	}

	private void refreshSparklineSwatch() {
		Drawable drawableSparkline = ((ImageView)sparklineContainer.findViewById(R.id.sparkline_selection_view)).getDrawable();
		DrawableCompat.setTint(drawableSparkline, sparklineColor);
	}

	private void refreshTextColorSwatch() {
		Drawable drawableTextColor = ((ImageView)textColorContainer.findViewById(R.id.text_color_selection_view)).getDrawable();
		DrawableCompat.setTint(drawableTextColor, textColor);
	}

	/**
	 * The selector's view id doubles as the dialog id, so onColorSelected can tell which colour
	 * was picked.
	 */
	private void showColorPicker(int dialogId, int currentColor) {
		ColorPickerDialog.newBuilder()
				.setColor(currentColor)
				.setShowAlphaSlider(true)
				.setDialogId(dialogId)
				.show(this);
	}

	@Override
	public void onDialogDismissed(int dialogId) {
	}

	@Override
	public void onColorSelected(int dialogId, int color) {
		// Colours are stored at once, so leaving with back still keeps any colour already picked.
		switch (dialogId) {
			case R.id.widget_color_selector_background:
				backgroundColor = color;
				refreshBackgroundSwatch();
				Prefs.putInt("widget_global_" + widgetId + "_bg", backgroundColor);
				break;
			case R.id.widget_color_selector_text:
				textColor = color;
				refreshTextColorSwatch();
				Prefs.putInt("widget_global_" + widgetId + "_textcolor", textColor);
				break;
			case R.id.widget_color_selector_sparkline:
				sparklineColor = color;
				refreshSparklineSwatch();
				Prefs.putInt("widget_global_" + widgetId + "_sparklinecolor", sparklineColor);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Night mode is read before setup, and the same value is used for the default colours and
		// later passed to onOkClick.
		boolean isNightMode = ((getResources().getConfiguration().uiMode &
				Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_global_config);

		// Retrieve the Intent's extras to get the widget ID
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// Only the presence of "edit" matters. In edit mode the id comes from
			// "widget_id_to_edit" rather than the host's extra.
			editMode = extras.containsKey("edit");
			if (editMode) {
				widgetId = extras.getInt("widget_id_to_edit");
			}
		}
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// default result to RESULT_CANCELED. This will ensure that a canceled configuration
		// doesn't add the widget to the host
		setResult(RESULT_CANCELED, resultValue);

		currencySpinner = (Spinner) findViewById(R.id.spinner_currency);
		timescaleSpinner = (Spinner) findViewById(R.id.spinner_timescale);
		globalStyleSwitch = (SwitchCompat) findViewById(R.id.switch_widgetGlobalStyle);
		sparklineContainer = findViewById(R.id.sparkline_selection_container);
		backgroundContainer = findViewById(R.id.background_selection_container);
		textColorContainer = findViewById(R.id.text_color_selection_container);

		sparklineColor = Prefs.getInt("widget_global_" + widgetId + "_sparklinecolor", ColorUtils.getColor(this, R.color.accent_royal_blue));
		// A stored 0 counts as "no text colour", so the fallbacks below replace it.
		textColor = Prefs.getInt("widget_global_" + widgetId + "_textcolor", 0);
		// With a saved background, an unset text colour falls back to colorText. Without one,
		// system night mode yes or no picks a dark or white background with white or black text.
		// Any other mode follows the night mode of the current configuration.
		if (Prefs.contains("widget_global_" + widgetId + "_bg")) {
			backgroundColor = Prefs.getInt("widget_global_" + widgetId + "_bg", ColorUtils.getColor(this, R.color.colorDefaultWidgetBackground));
			if (textColor == 0) {
			    textColor = ColorUtils.getColor(this, R.color.colorText);
			}
		} else {
			UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
			if(uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES
					|| (uiModeManager.getNightMode() != UiModeManager.MODE_NIGHT_NO && isNightMode)) {
				backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundDark);
				if (textColor == 0) {
					textColor = Color.WHITE;
				}
			} else {
				backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundWhite);
				if (textColor == 0) {
					textColor = Color.BLACK;
				}
			}
		}

		sparklineContainer.setOnClickListener(this::onSparklineSelectorClick);
		backgroundContainer.setOnClickListener(this::onBackgroundSelectorClick);
		textColorContainer.setOnClickListener(this::onTextColorSelectorClick);

		refreshSparklineSwatch();
		refreshBackgroundSwatch();
		refreshTextColorSwatch();

		textSizeSeekBar = (SeekBar) findViewById(R.id.seekBar_textsize);
		textSizeLabel = (TextView) findViewById(R.id.textsize_lbl);

		// The label shows progress plus 9, so the default stored 0 appears as 12.
		textSizeSeekBar.setProgress(3 + Prefs.getInt("widget_global_" + widgetId + "_textsize", 0));
		textSizeLabel.setText(String.valueOf(textSizeSeekBar.getProgress() + 9));

		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSizeLabel.setText(String.valueOf(progress + 9));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Only the first three timescales from the resource array are offered. A new widget
		// selects the second one, position 1.
		List<String> allTimescales = Arrays.asList(getResources().getStringArray(R.array.globaldata_timescale_array));
		List<String> timescales = new ArrayList<>();
		timescales.add(allTimescales.get(0));
		timescales.add(allTimescales.get(1));
		timescales.add(allTimescales.get(2));
		ArrayAdapter adapterTimeScales = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, timescales);
		timescaleSpinner.setAdapter(adapterTimeScales);
		timescaleSpinner.setSelection(Prefs.getInt("widget_global_" + widgetId + "_timescale", 1));

		populateCurrencies();
		currencySpinner.setOnTouchListener(this::onCurrencyTouch);

		findViewById(R.id.action_back).setOnClickListener(this::onBackClick);
		((ImageButton) findViewById(R.id.action_ok)).setOnClickListener(v -> onOkClick(isNightMode, v));
		// Logged on every open, whether the widget is new or being edited.
		Analytics.logEvent(AnalyticsEventType.SetupGlobal);
	}
}
