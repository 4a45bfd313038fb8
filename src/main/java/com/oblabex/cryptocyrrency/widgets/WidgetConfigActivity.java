/*
 * Configures one home-screen widget. It reads the widget id, or the id to edit, from the launching
 * intent and fills spinners for the exchange, coin, quote currency, chart options and update
 * interval. On save it writes every choice to Prefs under keys prefixed with "widget_" plus the
 * id, then asks the matching provider to redraw. When Realm holds no CoinInfo rows, loading runs
 * as a chain: CurrencyRate.fetchFiatRates, then CurrencyRate.fetchCryptoRates, then the API price
 * list, whose WidgetUpdateCallback calls loadExchangeList; otherwise the exchange list loads at
 * once. The exchange choice rebuilds the coin list, and the coin choice rebuilds the currency
 * list, so the three spinners depend on each other in that order.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.Dialog;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;
import com.oblabex.cryptocyrrency.MyWidgetProvider;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.CustomSearchableSpinner;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.BillingUtils;
import unnamed.BaseActivity;
import unnamed.ApiKeys;
import unnamed.CurrencyRate;
import unnamed.KeyedSpinnerAdapter;
import unnamed.AutoStartHelper;
import unnamed.Prefs;
import unnamed.CryptoSpinnerAdapter;
import unnamed.CoinItem;
import unnamed.ChainUiUtils;
import unnamed.NetworkStatus;
import unnamed.WidgetRefresher;
import unnamed.WidgetStyleUtils;
import unnamed.ColorUtils;
import unnamed.CurrencyUtils;
import unnamed.CoinInfo;
import unnamed.CurrencyPicker;
import unnamed.CoinMarket;
import unnamed.Analytics;
import unnamed.CoinRegistry;

/**
 * Acts as its own ColorPickerDialogListener; the dialog id passed to the picker tells
 * onColorSelected which of the three colors was picked.
 */
public class WidgetConfigActivity extends BaseActivity implements ColorPickerDialogListener
{
	/**
	 * Package-private so WidgetUpdateCallback can disable it when the price list fails to load.
	 */
	CustomSearchableSpinner cryptoSpinner;
	private CustomSearchableSpinner exchangeSpinner;
	private Spinner currencySpinner;
	private LinearLayout timescaleContainer;
	private Spinner chartTimescaleSpinner;
	private Spinner chartTypeSpinner;
	private SwitchCompat showLhSwitch;
	private LinearLayout lhSwitchContainer;
	private SwitchCompat globalStyleSwitch;
	private View sparklineContainer;
	private View backgroundContainer;
	private View textColorContainer;
	private SeekBar textSizeSeekBar;
	private TextView textSizeLabel;
	/**
	 * Package-private, like okButton below, so WidgetUpdateCallback can hide it once the request
	 * finishes.
	 */
	ProgressBar loadingProgressBar;
	ImageButton okButton;
	private View updateIntervalWarning;
	private Spinner updateIntervalSpinner;
	/**
	 * Interval in milliseconds read in onCreate; on save the update schedule is rebuilt only if
	 * the new choice differs from this value.
	 */
	private int updateInterval;

	/**
	 * Stays invalid unless the launching intent carries an id; every per-widget Prefs key is built
	 * from it.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	// 0 = standard, 1 = compact, 2 = extended
	private int widgetType;
	/**
	 * True when the intent has an "edit" extra; saved Prefs values are then used to preselect the
	 * exchange, coin and currency.
	 */
	private boolean editMode;
	/**
	 * These three colors start from Prefs or theme defaults in onCreate, change in
	 * onColorSelected, and are written to Prefs at once on each pick.
	 */
	private int sparklineColor;
	private int backgroundColor;
	private int textColor;

	/**
	 * Opened lazily by getRealm and closed in onPause, so it can be closed whenever the activity
	 * is not in the foreground.
	 */
	private Realm realm;

	/**
	 * Reopens the default Realm if it was never opened or was closed by onPause;
	 * WidgetUpdateCallback also writes through this instance.
	 */
	Realm getRealm()
	{
		if (realm == null || realm.isClosed())
			realm = Realm.getDefaultInstance();

		return realm;
	}

	private void onWidgetsNotUpdatingClick(View view)
	{
		showFixUpdatingDialog();
	}

	private void onSparklineColorClick(View view)
	{
		openColorPicker(R.id.widget_color_selector_sparkline, sparklineColor);
	}

	private void onBackgroundColorClick(View view)
	{
		openColorPicker(R.id.widget_color_selector_background, backgroundColor);
	}

	private void onTextColorClick(View view)
	{
		openColorPicker(R.id.widget_color_selector_text, textColor);
	}

	private void onBackClick(View view)
	{
		finish();
	}

	private void selectCurrency(CoinRegistry currency, int position)
	{
		// Selects the row whose text equals the picked symbol in the plain ArrayAdapter used for
		// the average (position 0) exchange.
		currencySpinner.setSelection(((ArrayAdapter<String>)currencySpinner.getAdapter()).getPosition(currency.getSymbol()));
	}

	private boolean onCurrencyTouch(View view, MotionEvent motionEvent)
	{
		// With a real exchange chosen, returning false lets the spinner show its own dropdown of
		// pairs; for the average index the touch is consumed and a category picker is shown
		// instead, opened on ACTION_UP so one tap opens it only once.
		if (exchangeSpinner.getSelectedItemPosition() > 0)
			return false;
		if (motionEvent.getAction() == MotionEvent.ACTION_UP && cryptoSpinner.getSelectedItemPosition() >= 0)
			CurrencyPicker.showCategoryPicker(getSupportFragmentManager(), ((CryptoSpinnerAdapter)cryptoSpinner.getAdapter()).getCoinKey(cryptoSpinner.getSelectedItemPosition()), this::selectCurrency);
		return true;
	}

	private void onTutorialOkClicked(Dialog popup, View view)
	{
		popup.dismiss();
		// finish is handed over as a callback instead of being called here, so closing is left to
		// checkManufacturerRestriction.
		ChainUiUtils.checkManufacturerRestriction(this, "asked_app_whitelist_widgets", this::finish);
	}

	/**
	 * dark is the night-mode state captured once in onCreate, not read again at save time.
	 */
	private void onSaveClicked(boolean dark, View view)
	{
		// Both Pro checks return before any Prefs key is written, so a blocked save leaves the
		// stored configuration untouched.
		if (!BillingUtils.isPro() && widgetType != 0)
		{
			ChainUiUtils.showSnackbar(this, findViewById(android.R.id.content), getString(R.string.msg_pro_widget), getString(R.string.upgrade_now), Snackbar.LENGTH_INDEFINITE);
			return;
		}
		if (!BillingUtils.isPro() && exchangeSpinner.getSelectedItemPosition() > 0)
		{
			ChainUiUtils.showSnackbar(this, findViewById(android.R.id.content), getString(R.string.msg_pro_feature), getString(R.string.upgrade_now), Snackbar.LENGTH_LONG);
			return;
		}

		// The seek bar is offset by 3 so its middle stores 0: progress 3 saves 0 (label 12),
		// progress 0 saves -3 (label 9).
		int textSize = textSizeSeekBar.getProgress() - 3;

		final CoinItem selection = ((CryptoSpinnerAdapter)cryptoSpinner.getAdapter()).getCoin(cryptoSpinner.getSelectedItemPosition());

		Prefs.putString("widget_" + widgetId + "_id", selection.id);

		Prefs.putString("widget_" + widgetId + "_crypto", selection.crypto);
		// The currency adapter type depends on which branch of loadCurrencies filled it: a
		// KeyedSpinnerAdapter for exchange pairs, whose key is stored, or a plain ArrayAdapter for
		// the average list, whose item text is stored.
		if (currencySpinner.getAdapter() instanceof KeyedSpinnerAdapter)
			Prefs.putString("widget_" + widgetId + "_cur", ((KeyedSpinnerAdapter)currencySpinner.getAdapter()).getKey(currencySpinner.getSelectedItemPosition()));
		else
			Prefs.putString("widget_" + widgetId + "_cur", ((ArrayAdapter<String>)currencySpinner.getAdapter()).getItem(currencySpinner.getSelectedItemPosition()));
		// The exchange is saved only for Pro users; position 0 is stored as "AVG", the same
		// default loadExchangeList falls back to when reading it.
		if (BillingUtils.isPro())
			Prefs.putString("widget_" + widgetId + "_exchange", exchangeSpinner.getSelectedItemPosition() == 0 ? "AVG" : ((KeyedSpinnerAdapter)exchangeSpinner.getAdapter()).getKey(exchangeSpinner.getSelectedItemPosition()));

		Prefs.putInt("widget_" + widgetId + "_textsize", textSize);

		// quickchart is stored as the string "true" whenever any timescale other than position 0
		// is chosen, while charttype keeps the raw position.
		Prefs.putString("widget_" + widgetId + "_quickchart", String.valueOf(chartTimescaleSpinner.getSelectedItemPosition() != 0));
		Prefs.putInt("widget_" + widgetId + "_charttype", chartTimescaleSpinner.getSelectedItemPosition());
		Prefs.putInt("widget_" + widgetId + "_charttype2", chartTypeSpinner.getSelectedItemPosition());
		Prefs.putBoolean("widget_" + widgetId + "_showLH", showLhSwitch.isChecked());

		Prefs.putInt("widget_" + widgetId + "_widgettype", widgetType);
		Prefs.putInt("widget_" + widgetId + "_widgettype", widgetType);
		// Records whether the system was in night mode when the screen opened, as 1 or 0.
		Prefs.putInt("widget_" + widgetId + "_night_mode", dark ? 1 : 0);

		// Maps spinner positions to milliseconds: 0 gives 120000, 1 and any unexpected position
		// give 300000, 2 gives 1800000.
		int newWidgetsUpdateInterval = 5 * 60 * 1000;
		switch (updateIntervalSpinner.getSelectedItemPosition())
		{
		case 0:
			newWidgetsUpdateInterval = 2 * 60 * 1000;
			break;
		case 1:
		default:
			newWidgetsUpdateInterval = 5 * 60 * 1000;
			break;
		case 2:
			newWidgetsUpdateInterval = 30 * 60 * 1000;
			break;
		}

		// widgetsUpdateInterval is one key shared by all widgets, so changing it here reschedules
		// updates for every widget.
		if (updateInterval != newWidgetsUpdateInterval)
		{
			Prefs.putInt("widgetsUpdateInterval", newWidgetsUpdateInterval);
			WidgetRefresher.scheduleWidgetUpdate(getApplicationContext().getApplicationContext(), false);
		}

		// With the global switch on, the colors and text size go to
		// WidgetStyleUtils.applyGlobalStyle; otherwise only this widget id is sent an update
		// broadcast.
		if (globalStyleSwitch.isChecked())
			WidgetStyleUtils.applyGlobalStyle(getApplicationContext(), AppWidgetManager.getInstance(this), sparklineColor, backgroundColor, textColor, textSize);
		else
		{
			Intent intent = null;

			switch (widgetType)
			{
			// Sharing the default with case 0 means intent is set on every path before putExtra.
			default:
			case 0:
				intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), MyWidgetProvider.class);
				break;

			case 2:
				intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), ExtendedWidgetProvider.class);
				break;

			case 1:
				intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), CompactWidgetProvider.class);
				break;
			}

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
			sendBroadcast(intent);
		}

		// Replaces the RESULT_CANCELED set in onCreate, telling the widget host that configuration
		// succeeded for this id.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);

		// Show the usage tutorial popup only once
		if (Prefs.getBoolean("widget_tut", false) == false)
		{
			// The flag is set before the popup appears, so the tutorial shows once even if it is
			// closed with the close icon.
			Prefs.putBoolean("widget_tut", true);

			RelativeLayout popupLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.popup_widget_usage, null);

			final Dialog popup = new Dialog(this);
			// A transparent window background leaves only the inflated layout visible.
			popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			popup.setContentView(popupLayout);
			popup.setCancelable(false);

			Button okayButton = (Button)popupLayout.findViewById(R.id.okay_button);
			okayButton.setOnClickListener((v) -> onTutorialOkClicked(popup, v));

			ImageView closeIcon = (ImageView)popupLayout.findViewById(R.id.close_icon);
			// Unlike the OK button, the close icon only dismisses; the activity stays open and the
			// restriction check is skipped.
			closeIcon.setOnClickListener((v) -> popup.dismiss());

			popup.show();
		}
		else
		{
			ChainUiUtils.checkManufacturerRestriction(this, "asked_app_whitelist_widgets", this::finish);
		}
	}

	private void onWhitelistClicked(View view)
	{
		AutoStartHelper.getInstance().requestAutoStart(this);
	}

	private void fetchGlobalListings()
	{
		// Asks for the price list in the display currency; WidgetUpdateCallback stores the result
		// and continues with loadExchangeList.
		App.appRoot.getApi().getPriceList(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency()).enqueue(new WidgetUpdateCallback(this));
	}

	private void loadInBackground()
	{
		// Second step of the load chain: after the crypto rates, the price list is requested.
		CurrencyRate.fetchCryptoRates(this::fetchGlobalListings);
	}

	private void populateCryptoSpinner()
	{
		// Position 0 (average) builds the coin list synchronously; any other position requests
		// that exchange's pairs, and the list arrives later in the callback.
		if (exchangeSpinner.getSelectedItemPosition() == 0)
		{
			CryptoSpinnerAdapter adapter = new CryptoSpinnerAdapter(WidgetConfigActivity.this, R.layout.custom_spinner_item);

			cryptoSpinner.setAdapter(adapter);

			if (editMode)
				for (int i = 0; i < adapter.getCount(); i++)
				{
					// In edit mode the coin saved under the widget's "_id" key is preselected by
					// matching ids.
					if (adapter.getCoin(i).id.equals(Prefs.getString("widget_" + widgetId + "_id", "")))
					{
						cryptoSpinner.setSelection(i);
						break;
					}
				}
		}
		else
		{
			CoinMarket.loadPairsForExchange(exchangeSpinner.getSelectedItemPosition() == 0 ? "AVG" : ((KeyedSpinnerAdapter)exchangeSpinner.getAdapter()).getKey(exchangeSpinner.getSelectedItemPosition()), new CoinMarket.ResultCallback()
			{
				@Override
				public void onResult(List<String> coinIdList)
				{
					// CoinMarket answers on its background thread; the list is shown on the main thread.
					if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> onResult(coinIdList)); return; }
					CryptoSpinnerAdapter adapter = new CryptoSpinnerAdapter(WidgetConfigActivity.this, R.layout.custom_spinner_item, coinIdList);

					cryptoSpinner.setAdapter(adapter);

					if (editMode)
						for (int i = 0; i < adapter.getCount(); i++)
						{
							if (adapter.getCoin(i).id.equals(Prefs.getString("widget_" + widgetId + "_id", "")))
							{
								cryptoSpinner.setSelection(i);
								break;
							}
						}
				}
			});
		}

		// Runs right after the request is made, so in the exchange branch OK is enabled before the
		// coin list arrives.
		okButton.setEnabled(true);
	}

	void loadExchangeList()
	{
		// Shown until the exchange names arrive; the callback hides it.
		loadingProgressBar.setVisibility(View.VISIBLE);

		CoinMarket.loadExchangeNames(new CoinMarket.ResultCallback()
		{
			@Override
			public void onResult(List<String> exchangeList)
			{
				if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> onResult(exchangeList)); return; }
				String selectedExchange = Prefs.getString("widget_" + widgetId + "_exchange", "AVG");
				// The average entry is inserted at index 0, so position 0 always means the
				// composite index and every position above 0 is a real exchange, which the other
				// handlers rely on.
				exchangeList.add(0, getString(R.string.composite_index) + " - AVG");
				KeyedSpinnerAdapter adapter = new KeyedSpinnerAdapter(WidgetConfigActivity.this, R.layout.custom_spinner_item, exchangeList);

				exchangeSpinner.setAdapter(adapter);
				// The exchange spinner's selection listener, not this method, fills the coin
				// spinner.
				exchangeSpinner.setEnabled(true);
				okButton.setEnabled(true);

				// A saved exchange is looked up only when editing and not "AVG"; otherwise the
				// spinner stays on position 0.
				if (editMode && !selectedExchange.equals("AVG"))
					for (int i = 0; i < exchangeList.size(); i++)
					{
						if (adapter.getKey(i).equals(selectedExchange))
						{
							exchangeSpinner.setSelection(i);
							break;
						}
					}

				loadingProgressBar.setVisibility(View.GONE);
			}
		});
	}

	private void loadCurrencies()
	{
		// Runs on every coin selection, so the currency list always matches the coin currently
		// shown.
		CoinItem selection = ((CryptoSpinnerAdapter)cryptoSpinner.getAdapter()).getCoin(cryptoSpinner.getSelectedItemPosition());

		if (exchangeSpinner.getSelectedItemPosition() == 0)
		{
			// The symbol list comes from CoinRegistry.getSymbolsExcept with the coin's own crypto
			// symbol.
			List<String> currencyList = CoinRegistry.getSymbolsExcept(selection.crypto);
			ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(WidgetConfigActivity.this, R.layout.custom_spinner_item, currencyList);

			currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencySpinner.setAdapter(currencyAdapter);

			String defaultCurrency = Prefs.getCurrency();
			// A new widget starts on the user's default currency and an edited one on its saved
			// currency; indexOf gives -1 when absent, and the selection is then left alone.
			int currencyIndex = currencyList.indexOf(editMode ? Prefs.getString("widget_" + widgetId + "_cur", "") : defaultCurrency);

			if (currencyIndex >= 0)
				currencySpinner.setSelection(currencyIndex);
		}
		else
		{
			// The coin symbol is normalized with CurrencyUtils before pairs are requested for the
			// chosen exchange.
			CoinMarket.loadPairsForBase(((KeyedSpinnerAdapter)exchangeSpinner.getAdapter()).getKey(exchangeSpinner.getSelectedItemPosition()), CurrencyUtils.normalizeSymbol(selection.crypto), new CoinMarket.ResultCallback()
			{
				@Override
				public void onResult(List<String> tickerList)
				{
					if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> onResult(tickerList)); return; }
					ArrayAdapter<String> currencyAdapter = new KeyedSpinnerAdapter(WidgetConfigActivity.this, R.layout.custom_spinner_item, tickerList);
					currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					currencySpinner.setAdapter(currencyAdapter);

					if (editMode)
					{
						int currencyIndex = tickerList.indexOf(Prefs.getString("widget_" + widgetId + "_cur", ""));

						// Only an index above 0 changes the selection; a fresh adapter already
						// shows row 0.
						if (currencyIndex > 0)
							currencySpinner.setSelection(currencyIndex);
					}
				}
			});
		}
	}

	private void loadDataIfConnected()
	{
		// loadDataIfConnected is called only from onCreate, so after the no-internet toast OK
		// stays disabled.
		if (NetworkStatus.isConnected())
		{
			loadingProgressBar.setVisibility(View.VISIBLE);

			// First step of the load chain: fiat rates, then loadInBackground.
			CurrencyRate.fetchFiatRates(this::loadInBackground);
		}
		else
		{
			Toast.makeText(getApplication(), getResources().getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
			okButton.setEnabled(false);
		}
	}

	private void updateBackgroundPreview()
	{
		ImageView imgBackground = (ImageView)backgroundContainer.findViewById(R.id.background_selection_view);
		// Tints the preview image's drawable; the sparkline and text-color previews below work the
		// same way.
		DrawableCompat.setTint(imgBackground.getDrawable(), backgroundColor);
	}

	private void updateSparklinePreview()
	{
		ImageView imgSparkline = (ImageView)sparklineContainer.findViewById(R.id.sparkline_selection_view);
		DrawableCompat.setTint(imgSparkline.getDrawable(), sparklineColor);
	}

	private void updateTextColorPreview()
	{
		ImageView imgTextColor = (ImageView)textColorContainer.findViewById(R.id.text_color_selection_view);
		DrawableCompat.setTint(imgTextColor.getDrawable(), textColor);
	}

	private void openColorPicker(int dialogId, int currentColor)
	{
		// The view id doubles as the dialog id so onColorSelected can tell which color was edited.
		ColorPickerDialog.newBuilder().setColor(currentColor).setShowAlphaSlider(true).setDialogId(dialogId).show(this);
	}

	@Override
	public void onDialogDismissed(int dialogId)
	{
	}

	@Override
	public void onColorSelected(int dialogId, int color)
	{
		// Each pick is stored in Prefs at once, so it persists even if the user leaves without
		// pressing OK.
		switch (dialogId)
		{
		case R.id.widget_color_selector_background:
			backgroundColor = color;
			updateBackgroundPreview();
			Prefs.putInt("widget_" + widgetId + "_bg", backgroundColor);
			break;

		case R.id.widget_color_selector_sparkline:
			sparklineColor = color;
			updateSparklinePreview();
			Prefs.putInt("widget_" + widgetId + "_sparklinecolor", sparklineColor);
			break;

		case R.id.widget_color_selector_text:
			textColor = color;
			updateTextColorPreview();
			Prefs.putInt("widget_" + widgetId + "_textcolor", textColor);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_config);

		// Without extras, widgetId stays invalid and editMode stays false.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// get the widget id from the intent.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			// When editing, the id comes from "widget_id_to_edit" instead of the standard
			// app-widget extra.
			editMode = extras.containsKey("edit");
			if (editMode)
				widgetId = extras.getInt("widget_id_to_edit");
		}

		// if they clicked back, cancel the whole thing.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Cancelled is the default result, so leaving by back or finish before a successful save
		// reports a cancel to the host.
		setResult(RESULT_CANCELED, resultValue);

		findViewById(R.id.layout_widgets_not_updating).setOnClickListener(this::onWidgetsNotUpdatingClick);

		cryptoSpinner = (CustomSearchableSpinner)findViewById(R.id.spinner_cryptocurrency);
		exchangeSpinner = (CustomSearchableSpinner)findViewById(R.id.spinner_exchange);
		currencySpinner = (Spinner)findViewById(R.id.spinner_currency);
		timescaleContainer = (LinearLayout)findViewById(R.id.timescale_spinner_container);
		chartTimescaleSpinner = (Spinner)findViewById(R.id.spinner_charttimescale);
		chartTypeSpinner = (Spinner)findViewById(R.id.spinner_charttype);
		showLhSwitch = (SwitchCompat)findViewById(R.id.widget_config_showLH_switch);
		lhSwitchContainer = (LinearLayout)findViewById(R.id.lh_switch_container);
		globalStyleSwitch = (SwitchCompat)findViewById(R.id.switch_widgetGlobalStyle);
		sparklineContainer = findViewById(R.id.sparkline_selection_container);
		backgroundContainer = findViewById(R.id.background_selection_container);
		textColorContainer = findViewById(R.id.text_color_selection_container);

		// Saved colors are used when present; otherwise the accent color is used for the sparkline
		// and 0 for the text, which is resolved below.
		sparklineColor = Prefs.getInt("widget_" + widgetId + "_sparklinecolor", ColorUtils.getColor(this, R.color.accent_royal_blue));
		textColor = Prefs.getInt("widget_" + widgetId + "_textcolor", 0);

		// A saved background marks a widget that has already been styled; a stored text color of 0
		// (fully transparent) is treated as no color and replaced.
		if (Prefs.contains("widget_" + widgetId + "_bg"))
		{
			backgroundColor = Prefs.getInt("widget_" + widgetId + "_bg", ColorUtils.getColor(this, R.color.colorDefaultWidgetBackground));

			if (textColor == 0)
				textColor = ColorUtils.getColor(this, R.color.colorText);
		}
		else
		{
			// With no saved background, the defaults follow the night mode from UiModeManager,
			// falling back to the current configuration.
			UiModeManager uiManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
			int nightMode = uiManager.getNightMode();

			// Night modes other than YES and NO follow the night mode of the current configuration.
			if (nightMode == UiModeManager.MODE_NIGHT_YES || (nightMode != UiModeManager.MODE_NIGHT_NO
					&& (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
			{
				backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundDark);

				if (textColor == 0)
					textColor = Color.WHITE;
			}
			else
			{
				backgroundColor = ColorUtils.getColor(this, R.color.colorDefaultWidgetBackgroundWhite);

				if (textColor == 0)
					textColor = Color.BLACK;
			}
		}

		sparklineContainer.setOnClickListener(this::onSparklineColorClick);
		backgroundContainer.setOnClickListener(this::onBackgroundColorClick);
		textColorContainer.setOnClickListener(this::onTextColorClick);

		updateSparklinePreview();
		updateBackgroundPreview();
		updateTextColorPreview();

		showLhSwitch.setChecked(Prefs.getBoolean("widget_" + widgetId + "_showLH", false));

		textSizeSeekBar = (SeekBar)findViewById(R.id.seekBar_textsize);
		textSizeLabel = (TextView)findViewById(R.id.textsize_lbl);
		loadingProgressBar = (ProgressBar)findViewById(R.id.pb_loading);

		// Reverses the save offset: a stored -2 gives progress 1 and label 10.
		textSizeSeekBar.setProgress(Prefs.getInt("widget_" + widgetId + "_textsize", 0) + 3);
		textSizeLabel.setText(String.valueOf(textSizeSeekBar.getProgress() + 9));

		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				textSizeLabel.setText(String.valueOf(progress + 9));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// Only the first five entries of the timescale array are offered, so the array must hold
		// at least five or get throws.
		String[] timescaleArray = getResources().getStringArray(R.array.sparkline_timescale_array);
		List<String> timescaleString = Arrays.asList(timescaleArray);
		List<String> twentyFourHoursVersion = new ArrayList<>();
		twentyFourHoursVersion.add(timescaleString.get(0));
		twentyFourHoursVersion.add(timescaleString.get(1));
		twentyFourHoursVersion.add(timescaleString.get(2));
		twentyFourHoursVersion.add(timescaleString.get(3));
		twentyFourHoursVersion.add(timescaleString.get(4));

		// Captured once here and passed to onSaveClicked through the OK listener.
		final boolean darkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, twentyFourHoursVersion);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chartTimescaleSpinner.setAdapter(adapter);

		String[] sparklineTypeArray = getResources().getStringArray(R.array.sparkline_type_array);
		List<String> list = Arrays.asList(sparklineTypeArray);
		ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, list);
		list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chartTypeSpinner.setAdapter(list_adapter);

		// get the appwidget info.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// The id must belong to a bound widget, since getAppWidgetInfo returns null otherwise; the
		// provider's label decides widgetType below.
		AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetId);

		// Compact widgets hide every chart option, and the timescale is forced to position 0,
		// which saves quickchart as false.
		if (appWidgetProviderInfo.loadLabel(getPackageManager()).equals(getString(R.string.widget_compact)))
		{
			widgetType = 1;
			// then we are looking at the small widget setup screen.  and we should hide items.
			findViewById(R.id.widget_config_charttimescale_label).setVisibility(View.GONE);

			timescaleContainer.setVisibility(View.GONE);

			findViewById(R.id.widget_config_charttype_label).setVisibility(View.GONE);
			findViewById(R.id.sparkline_selection_container).setVisibility(View.GONE);
			chartTimescaleSpinner.setSelection(0);
			chartTypeSpinner.setVisibility(View.GONE);
			lhSwitchContainer.setVisibility(View.GONE);

			Analytics.logEvent(AnalyticsEventType.SetupCompact);
		}
		else if (appWidgetProviderInfo.loadLabel(getPackageManager()).equals(getString(R.string.widget_extended)))
		{
			// Extended widgets hide the timescale, keep the chart-type spinner, and restore its
			// saved position.
			widgetType = 2;

			findViewById(R.id.widget_config_charttimescale_label).setVisibility(View.GONE);

			timescaleContainer.setVisibility(View.GONE);
			chartTimescaleSpinner.setSelection(0);

			chartTypeSpinner.setSelection(Prefs.getInt("widget_" + widgetId + "_charttype2", 0));

			lhSwitchContainer.setVisibility(View.GONE);

			Analytics.logEvent(AnalyticsEventType.SetupExtended);
		}
		else
		{
			widgetType = 0;

			// Standard widgets restore both chart spinners; the timescale defaults to position 3
			// when nothing is saved.
			chartTimescaleSpinner.setSelection(Prefs.getInt("widget_" + widgetId + "_charttype", 3));
			chartTypeSpinner.setSelection(Prefs.getInt("widget_" + widgetId + "_charttype2", 0));

			Analytics.logEvent(AnalyticsEventType.SetupStandard);
		}

		findViewById(R.id.action_back).setOnClickListener(this::onBackClick);

		okButton = (ImageButton)findViewById(R.id.action_ok);
		// Disabled until the exchange list or coin list has loaded.
		okButton.setEnabled(false);

		cryptoSpinner.setTitle("");
		ViewCompat.setBackgroundTintList(cryptoSpinner, ColorStateList.valueOf(getResources().getColor(R.color.white)));
		// Each coin selection rebuilds the currency list through loadCurrencies.
		cryptoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> ad, View view, int position, long l)
			{
				loadCurrencies();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		exchangeSpinner.setTitle("");
		ViewCompat.setBackgroundTintList(exchangeSpinner, ColorStateList.valueOf(getResources().getColor(R.color.white)));
		exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> ad, View view, int position, long id)
			{
				// For non-Pro users a real exchange snaps back to position 0, which reaches this
				// listener again with position 0 and loads the average coin list.
				if (position > 0 && BillingUtils.isPro() == false)
				{
					exchangeSpinner.setSelection(0);
					ChainUiUtils.showProFeatureMessage(WidgetConfigActivity.this, findViewById(android.R.id.content));
				}
				else
				{
					// The average index hides chart type and the LH switch; with an exchange,
					// chart type shows for every widget but compact, and the LH switch only for
					// the standard label.
					if (position == 0)
					{
						findViewById(R.id.widget_config_charttype_label).setVisibility(View.GONE);
						chartTypeSpinner.setVisibility(View.GONE);
						lhSwitchContainer.setVisibility(View.GONE);
					}
					else
					{
						if (!appWidgetProviderInfo.loadLabel(getPackageManager()).equals(getString(R.string.widget_compact)))
						{
							findViewById(R.id.widget_config_charttype_label).setVisibility(View.VISIBLE);
							chartTypeSpinner.setVisibility(View.VISIBLE);
						}

						if (appWidgetProviderInfo.loadLabel(getPackageManager()).equals(getString(R.string.widget_standard)))
							lhSwitchContainer.setVisibility(View.VISIBLE);
					}

					populateCryptoSpinner();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		updateIntervalWarning = findViewById(R.id.widget_config_updateinterval_warning);
		updateIntervalSpinner = (Spinner)findViewById(R.id.widget_update_spinner);
		List<String> updateIntervalsList = new ArrayList<>();
		updateIntervalsList.add(getString(R.string._2_minute));
		updateIntervalsList.add(getString(R.string._5_minute));
		updateIntervalsList.add(getString(R.string._30_minute));
		ArrayAdapter<String> updateIntervalsAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, updateIntervalsList);
		updateIntervalsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		updateIntervalSpinner.setAdapter(updateIntervalsAdapter);

		// The stored value is in milliseconds. Any value other than the three known ones shows as
		// position 2, the 30-minute entry.
		int intervalMs = Prefs.getInt("widgetsUpdateInterval", 5 * 60 * 1000);
		updateInterval = intervalMs;

		switch (intervalMs)
		{
		case 2 * 60 * 1000:
			updateIntervalSpinner.setSelection(0);
			updateIntervalWarning.setVisibility(View.VISIBLE);
			break;
		case 5 * 60 * 1000:
			updateIntervalSpinner.setSelection(1);
			break;
		case 30 * 60 * 1000:
		default:
			updateIntervalSpinner.setSelection(2);
			break;
		}

		// A one-element array lets the anonymous listener change the flag; it skips the first
		// callback, the spinner reporting its initial selection, so the warning set by the switch
		// above is kept.
		final boolean[] isfirstUpdateIntervalSelection = {true};
		updateIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (isfirstUpdateIntervalSelection[0])
				{
					isfirstUpdateIntervalSelection[0] = false;
					return;
				}

				// The warning is shown only for position 0, the 2-minute option.
				updateIntervalWarning.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		ViewCompat.setBackgroundTintList(currencySpinner, ColorStateList.valueOf(getResources().getColor(R.color.white)));
		ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(WidgetConfigActivity.this, R.layout.custom_spinner_item);
		currencySpinner.setAdapter(currencyAdapter);
		currencySpinner.setOnTouchListener(this::onCurrencyTouch);

		okButton.setOnClickListener((v) -> onSaveClicked(darkMode, v));

		if (!BillingUtils.isPro())
		{
			if (widgetType != 0)
				ChainUiUtils.showSnackbar(this, findViewById(android.R.id.content), getString(R.string.msg_pro_widget), getString(R.string.upgrade_now), Snackbar.LENGTH_INDEFINITE);
			else
			{
				// For free standard widgets, timescale position 1 is Pro-only; choosing it shows
				// the message and returns to the position captured here, once, at setup.
				final int current = chartTimescaleSpinner.getSelectedItemPosition();
				chartTimescaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
					{
						if (position == 1)
						{
							ChainUiUtils.showProFeatureMessage(WidgetConfigActivity.this, findViewById(android.R.id.content));
							chartTimescaleSpinner.setSelection(current);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView)
					{
					}
				});
			}
		}

		// An empty CoinInfo table starts the network chain; otherwise the stored data is enough to
		// load the exchange list directly.
		if (getRealm().where(CoinInfo.class).count() == 0L)
			loadDataIfConnected();
		else
		{
			loadExchangeList();
		}
	}

	/**
	 * A new configure intent restarts the activity, so onCreate reads the new widget id from
	 * scratch.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		finish();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		// Closed on every pause; getRealm reopens it on the next use.
		if (realm != null && !realm.isClosed())
			realm.close();

		super.onPause();
	}

	/**
	 * The whitelist button is wired only when AutoStartHelper reports auto-start support;
	 * otherwise its section is hidden. The spinner chooses between two update mechanisms by
	 * position.
	 */
	public void showFixUpdatingDialog()
	{
		final AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		final View view = getLayoutInflater().inflate(R.layout.popup_fix_widget_updating, null);

		adb.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
		adb.setView(view);

		final View selfHelpLayout = view.findViewById(R.id.layout_selfhelp1);
		if (AutoStartHelper.getInstance().isAutoStartAvailable(this))
			view.findViewById(R.id.button_whitelist).setOnClickListener(this::onWhitelistClicked);
		else
			selfHelpLayout.setVisibility(View.GONE);

		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner_widget_updating_mechanism);
		List<String> mechanismList = new ArrayList<>();
		mechanismList.add("AlarmManager");
		mechanismList.add("WorkManager");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, mechanismList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(Prefs.getInt("widgetsUpdatingMechanism", WidgetRefresher.getDefaultMechanism()));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int selection, long id)
			{
				// Only a non-default choice is stored; picking the default removes the key, so
				// later reads fall back to WidgetRefresher.getDefaultMechanism.
				if (selection != WidgetRefresher.getDefaultMechanism())
					Prefs.putInt("widgetsUpdatingMechanism", selection);
				else
					Prefs.remove("widgetsUpdatingMechanism");
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		final AlertDialog ad = adb.create();

		ad.show();
	}
}
