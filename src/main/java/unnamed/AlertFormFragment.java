/*
 * Runs the screen that creates or edits one price alert. It builds the alert from the fragment
 * arguments, either as a detached copy of a stored alert or as a new one. It shows the coin's
 * current value and lets the user set upper and lower thresholds by price or by percent, along
 * with frequency, options and a note. The current value comes first from the CoinInfo cached in
 * Realm, then from network loads repeated every 30000 ms while the fragment is attached: an
 * exchange price lookup, or for the AVG mode a chain of rate fetches ending in CoinAlertCallback.
 * The shared state is alert, originalAlert and currentValue; saving validates in onSaveClick,
 * writes fields in saveAlert, then hands the alert to the view model.
 */
package unnamed;

import android.graphics.Typeface;
import com.bumptech.glide.signature.ObjectKey;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.robinhood.ticker.TickerView;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class AlertFormFragment extends BaseViewModelFragment<AlertViewModel> {
    /**
     * Fetched through KoinUtils when the fragment is constructed; getViewModel returns this same
     * instance to the base class.
     */
    private final AlertViewModel viewModel = KoinUtils.get(AlertViewModel.class);
    private final CompositeDisposable subscriptionBag = new CompositeDisposable();
    /**
     * Opened lazily by getRealmInstance and closed in onPause, so always read it through
     * getRealmInstance, since after a pause this field may hold a closed instance.
     */
    private Realm realm;

    private AlertProcess alertProcess;
    /**
     * alert is the working copy the form edits. originalAlert is a detached snapshot of the stored
     * alert, null when creating. saveAlert uses it to skip unchanged saves, and selectTab uses it
     * to restore saved thresholds.
     */
    private PriceAlert alert, originalAlert;
    /**
     * The value thresholds are checked against, in the alert's currency: price, volume or market
     * cap by colorLevel. Zero means nothing is loaded yet. It also picks the unit suffix shown for
     * volume and market cap on the price tab.
     */
    private double currentValue;
    private Handler handler;
    private Runnable refreshRunnable;
    /**
     * Set in onSaveClick from a Realm count just before the plan limit check, and read only there.
     */
    private int enabledAlertCount = 0;

    private TextView subtitleText, currentValueLabel;
    private TickerView currentValueText;
    private ProgressBar progressBar;
    private SwitchCompat aboveSwitch, belowSwitch;
    private TextView exchangePairButton, frequencyText, optionsText, tabByPrice, tabByPercent;
    private TextView upperPrefix, upperPostfix, lowerPrefix, lowerPostfix;
    private EditText upperLimitEdit, lowerLimitEdit, noteEdit;
    private TextView upperLimitLabel, lowerLimitLabel;
    /**
     * Each watcher parses its field; onSaveClick and saveAlert read getValue from these, not the
     * raw text.
     */
    private PriceTextWatcher upperWatcher, lowerWatcher;

    /**
     * Every value goes into the arguments Bundle so loadAlertFromArgs can rebuild the alert. A
     * null guid means a new alert, and a null process is treated as Create.
     */
    public static AlertFormFragment newInstance(
            String process, @Nullable String guid, String slug, String sym,
            String exchange, String currency, String alertType
    ) {
        AlertFormFragment fragment = new AlertFormFragment();
        Bundle args = new Bundle();
        args.putString("alertProcess", process);
        args.putString("alertGuid", guid);
        args.putString("alertSlug", slug);
        args.putString("alertSym", sym);
        args.putString("alertExchange", exchange);
        args.putString("alertPair", currency);
        args.putString("alertType", alertType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These static accessors let CoinAlertCallback, a separate class, read the alert, set
     * currentValue, reach Realm and redraw the value.
     */
    static PriceAlert getAlert(AlertFormFragment fragment) {
        return fragment.alert;
    }

    static void setCurrentValue(AlertFormFragment fragment, double value) {
        fragment.currentValue = value;
    }

    static Realm getRealm(AlertFormFragment fragment) {
        return fragment.getRealmInstance();
    }

    static void refreshCurrentValue(AlertFormFragment fragment, boolean animate) {
        fragment.updateCurrentValueUi(animate);
    }

    /**
     * Returns 0; the layout is inflated directly in onCreateView instead.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @NonNull
    @Override
    public AlertViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.Alert);
        // The fragment instance is kept across configuration changes. onCreateView still runs
        // again then, and it rebuilds alert from the arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because every later step reads alert, including the Realm lookup by slug
        // below.
        loadAlertFromArgs();

        // The cached CoinInfo lets the form show a value before any network load. If the slug is
        // not cached, currentValue stays 0 and onViewCreated shows the spinner.
        CoinInfo coin = getRealmInstance()
                .where(CoinInfo.class)
                .equalTo("slug", alert.getCoinName())
                .findFirst();

        if (coin != null) {
            currentValue = resolveCurrentValue(coin);
            // getView() is still null here, so updateCurrentValueUi returns at once. Only
            // currentValue takes effect, and onViewCreated draws it.
            updateCurrentValueUi(false);
        }

        // A new alert starts with both sides on: aboveEnabled is the upper side and triggered is
        // the lower side, as setSideEnabled maps them.
        if (alertProcess == AlertProcess.Create) {
            alert.setAboveEnabled(true);
            alert.setTriggered(true);
        }

        // new Handler() binds to the looper of the thread running onCreateView. refreshRunnable is
        // kept in a field so the same instance can be reposted and later removed.
        handler = new Handler();
        refreshRunnable = this::periodicRefresh;

        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onDestroy() {
        // Reports the screen as gone to analytics before the base class tears down.
        AnalyticsKt.onScreenDestroyed();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cancels every refresh pending on handler, then closes Realm; getRealmInstance reopens it
        // on next use.
        handler.removeCallbacksAndMessages(null);
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. bindViews fills the view fields that setupClickListeners and
        // setupEditTexts use. setupEditTexts selects a tab, which sets prefixes, postfixes and the
        // alert type from currentValue and colorLevel.
        bindViews(view);
        setupClickListeners(view);
        setupEditTexts();

        // Only the first letter is capitalized: mode "avg" with BTC and USD gives "Avg • BTC/USD".
        // An empty aggregation mode would make substring(0, 1) throw.
        String exchangeName = alert.getAggregationMode();
        String exchangeDisplay = exchangeName.substring(0, 1).toUpperCase() + exchangeName.substring(1);
        exchangePairButton.setText(exchangeDisplay + " \u2022 " + alert.getCoinSymbol() + "/" + alert.getCurrency());

        View cardExchangePair = view.findViewById(R.id.cardExchangePair);
        // The exchange and pair picker is shown only for colorLevel 100, the level whose label is
        // the current price.
        if (alert.getColorLevel() != 100) {
            cardExchangePair.setVisibility(View.GONE);
        }

        if (currentValue != 0) {
            updateCurrentValueUi(false);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            currentValueText.setVisibility(View.GONE);
        }
        // Shows the cached value, or the spinner when none is cached, then starts the refresh loop
        // right away. periodicRefresh loads a
        // value and reposts itself every 30000 ms.
        refreshRunnable.run();

        // These run after setupEditTexts so that the selected tab decides unit scaling and sign in
        // fillThresholds.
        bindHeader(view);
        fillThresholds();
        updateFrequencyText();
        updateOptionsText();

        // Sheets that the system recreated get this form as their listener again.
        Fragment sheet = getChildFragmentManager().findFragmentByTag("BottomSheetExchangePairSelectorFragment");
        if (sheet instanceof ExchangeNavigator) {
            ((ExchangeNavigator) sheet).setOnPairSelectedListener(this::onExchangePairSelected);
        }
        sheet = getChildFragmentManager().findFragmentByTag("BottomSheetAlertFrequencySelectorFragment");
        if (sheet instanceof AlertFrequencyDialog) {
            ((AlertFrequencyDialog) sheet).setListener(this::onFrequencySelected);
        }
        sheet = getChildFragmentManager().findFragmentByTag("BottomSheetAlertOptionsFragment");
        if (sheet instanceof AlertOptionsSheet) {
            ((AlertOptionsSheet) sheet).setListener(this::onOptionsSelected);
        }
    }

    @Override
    public void onViewReady() {
        // Schedules a refresh 30000 ms after the view is ready. Each run of periodicRefresh
        // reposts itself while getActivity() is non-null.
        handler.postDelayed(refreshRunnable, 30000);
        runBaseLifecycleHook();
    }

    private void bindViews(View view) {
        subtitleText = view.findViewById(R.id.screen_subtitle);
        currentValueLabel = view.findViewById(R.id.current_value_label);
        currentValueText = view.findViewById(R.id.current_value_text);
        progressBar = view.findViewById(R.id.pb_alert);

        aboveSwitch = view.findViewById(R.id.check_alertabove);
        belowSwitch = view.findViewById(R.id.check_alertbelow);

        exchangePairButton = view.findViewById(R.id.exchangePairButton);
        frequencyText = view.findViewById(R.id.frequencyText);
        optionsText = view.findViewById(R.id.optionsText);

        tabByPrice = view.findViewById(R.id.tabByPrice);
        tabByPercent = view.findViewById(R.id.tabByPercent);

        upperPrefix = view.findViewById(R.id.edit_text_value_upper_prefix);
        upperPostfix = view.findViewById(R.id.edit_text_value_upper_postfix);
        lowerPrefix = view.findViewById(R.id.edit_text_value_lower_prefix);
        lowerPostfix = view.findViewById(R.id.edit_text_value_lower_postfix);

        upperLimitEdit = view.findViewById(R.id.etPriceUpperLimit);
        lowerLimitEdit = view.findViewById(R.id.etPriceLowerLimit);

        upperLimitLabel = view.findViewById(R.id.tvUpperLimitText);
        lowerLimitLabel = view.findViewById(R.id.tvLowerLimitText);

        noteEdit = view.findViewById(R.id.etNote);
    }

    private void setupClickListeners(View view) {
        view.findViewById(R.id.action_back)
                .setOnClickListener(this::onBackClick);

        view.findViewById(R.id.button_cancel)
                .setOnClickListener(this::onCancelClick);

        exchangePairButton.setSelected(true);
        exchangePairButton.setOnClickListener(this::onExchangePairClick);
        view.findViewById(R.id.layoutFrequencySetting).setOnClickListener(this::onFrequencyClick);
        view.findViewById(R.id.layoutOptionsSetting).setOnClickListener(this::onOptionsClick);

        aboveSwitch.setOnCheckedChangeListener(this::onAboveChecked);
        belowSwitch.setOnCheckedChangeListener(this::onBelowChecked);

        // The root view is passed on because onSaveClick anchors the upgrade message on it; v is
        // the tapped button.
        view.findViewById(R.id.button_save)
                .setOnClickListener(v -> onSaveClick(view, v));

        tabByPrice.setOnClickListener(this::onTabByPriceClick);
        tabByPercent.setOnClickListener(this::onTabByPercentClick);
    }

    private void setupEditTexts() {
        upperLimitEdit.setOnEditorActionListener(this::onUpperEditorAction);
        // Each watcher parses its own field and, through its change listener, posts a width refit
        // so the field follows the typed text.
        upperWatcher = new PriceTextWatcher(upperLimitEdit);
        upperWatcher.setOnChangeListener(this::postResizeUpper);
        upperLimitEdit.addTextChangedListener(upperWatcher);

        lowerLimitEdit.setOnEditorActionListener(this::onLowerEditorAction);
        lowerWatcher = new PriceTextWatcher(lowerLimitEdit);
        lowerWatcher.setOnChangeListener(this::postResizeLower);
        lowerLimitEdit.addTextChangedListener(lowerWatcher);

        // getView() is non-null here only because this runs from onViewCreated; an earlier call
        // would throw.
        TextView noteCounter = getView().findViewById(R.id.note_length_counter);

        noteEdit.setOnEditorActionListener(this::onNoteEditorAction);
        // The watcher is added before setText below, so loading the saved note also sets the
        // counter: a 12 character note shows "12/250".
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteCounter.setText(s.length() + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        noteEdit.setText(alert.getNote());

        // A check interval of 1000 opens the price tab and any other value opens percent.
        // selectTab also sets the alert type and prefixes to match.
        if (alert.getCheckIntervalMs() == 1000) {
            selectTab(tabByPrice, tabByPercent);
        } else {
            selectTab(tabByPercent, tabByPrice);
        }
    }

    private void bindHeader(View view) {
        ImageView logo = view.findViewById(R.id.title_alert_logo);
        String url = ApiHosts.url("https://data.coinlogo-cdn.example/api/coin-logo?coinslug=") + alert.getCoinName();
        // The bucket number rises by one every 2.592E08 ms (72 hours). As the Glide signature, a
        // new bucket makes the logo count as a new image and be fetched again, while within a
        // bucket the cached one is reused.
        int cacheKey = (int) Math.ceil(System.currentTimeMillis() / 2.592E08);
        // getActivity() is null when the fragment is detached, and Glide cannot be started without it.
        if (getActivity() != null)
            Glide.with(getActivity())
                    .load(url)
                    .signature(new ObjectKey(cacheKey))
                    .placeholder(MyGlideModule.createDefaultShimmer(getActivity()))
                    .into(logo);
        ((TextView) view.findViewById(R.id.screen_title)).setText(alert.getCoinSymbol());
    }

    private void onSaveClick(View view, View anchorView) {
        // Errors and focus are cleared first so no leftover error icon remains and the keyboard is
        // hidden before any toast or error appears.
        clearErrorsAndFocus();

        // Without a connection, nothing is validated or saved.
        if (!NetworkStatus.isConnected()) {
            ToastUtils.show(R.string.no_internet_connection);
            return;
        }

        // Counts every stored alert whose belowEnabled flag is set; only the plan limit branch
        // below reads it.
        enabledAlertCount = (int) getRealmInstance()
                .where(PriceAlert.class)
                .equalTo("belowEnabled", true)
                .count();

        // Validation runs only once a current value is shown. While the spinner is visible,
        // tapping save does nothing, not even the tracking call.
        if (currentValueText.getVisibility() == View.VISIBLE) {
            double upperValue = upperWatcher.getValue();
            double lowerValue = lowerWatcher.getValue();

            // On the price tab for volume (200) or market cap (300), typed numbers are in the unit
            // shown in the postfix, so they are scaled to full amounts before being compared with
            // currentValue.
            if (tabByPrice.isSelected()
                    && (alert.getColorLevel() == 300 ||
                    alert.getColorLevel() == 200)) {
                upperValue = adjustForUnit(upperValue);
                lowerValue = adjustForUnit(lowerValue);
            }

            // Checks run in order and only the first failure is reported. A one-time upper price
            // must exceed the current value: with currentValue 100, 95 fails and 105 passes.
            // Repeating alerts skip both price comparisons. Percent values only need to be above
            // 0, and a lower percent may not exceed 100.
            if (!alert.isTriggered() && !alert.isAboveEnabled()) {
                ToastUtils.show(getResources().getString(R.string.msg_alert_conditions_missing), Toast.LENGTH_SHORT);
            } else if (!alert.isRepeating()
                    && alert.isAboveEnabled()
                    && tabByPrice.isSelected()
                    && upperValue <= currentValue) {
                // The error is set and the width refit is posted, so the field widens for the
                // error icon after it is drawn.
                upperLimitEdit.setError(getString(R.string.must_be_more_than, currentValueText.getText()));
                upperLimitEdit.post(this::resizeUpperAfterMinError);
            } else if (alert.isAboveEnabled()
                    && tabByPercent.isSelected()
                    && upperValue <= 0) {
                upperLimitEdit.setError(getString(R.string.must_be_more_than, "0%"));
                upperLimitEdit.post(this::resizeUpperAfterZeroError);
            } else if (!alert.isRepeating()
                    && alert.isTriggered()
                    && tabByPrice.isSelected()
                    && (lowerValue >= currentValue || lowerValue <= 0)) {
                // A one-time lower price must lie strictly between 0 and currentValue: with 100,
                // both 0 and 100 fail and 90 passes.
                lowerLimitEdit.setError(getString(R.string.must_be_less_than, currentValueText.getText()));
                upperLimitEdit.post(this::resizeLowerAfterMinError);
            } else if (alert.isTriggered()
                    && tabByPercent.isSelected()
                    && lowerValue <= 0) {
                lowerLimitEdit.setError(getString(R.string.must_be_less_than, "0%"));
                upperLimitEdit.post(this::resizeLowerAfterZeroError);
            } else if (alert.isTriggered()
                    && tabByPercent.isSelected()
                    && lowerValue > 100) {
                lowerLimitEdit.setError(getString(R.string.must_be_less_than, "-100%"));
                upperLimitEdit.post(this::resizeLowerAfterOver100Error);
            } else if (!BillingUtils.isPremium()
                    && !alert.isBelowEnabled()
                    && enabledAlertCount >= PlanLimits.getAlertLimit()) {
                // On a free plan, when this alert's belowEnabled flag is not yet set and the
                // stored count has reached the limit, an upgrade message naming the limit is shown
                // instead of saving.
                String message =
                        getResources().getString(R.string.msg_too_many_exchange_by_plan_limit_alerts)
                                + " "
                                + PlanLimits.getAlertLimit()
                                + " "
                                + getResources().getString(R.string.msg_too_many_exchange_by_plan_limit2_alerts);

                ChainUiUtils.showUpgradeMessage(requireActivity(), view, message);
            } else {
                saveAlert();
            }

            // Tracked after every branch, including failed checks, as long as the value was
            // visible.
            trackEvent(AlertAction.OK);
        }
    }

    /**
     * True when either side is on; saveAlert stores this as the alert's belowEnabled flag.
     */
    private boolean upperSwitchOrBelowChecked() {
        return aboveSwitch.isChecked() || belowSwitch.isChecked();
    }

    /**
     * Writes the form into alert. A side switched off stores 0 as its threshold, and the unit
     * scaling from onSaveClick is applied again so stored values are full amounts.
     */
    private void saveAlert() {
        alert.setBelowEnabled(upperSwitchOrBelowChecked());

        if (aboveSwitch.isChecked()) {
            double newUp = upperWatcher.getValue();

            if (tabByPrice.isSelected()
                    && (alert.getColorLevel() == 300 ||
                    alert.getColorLevel() == 200)) {
                newUp = adjustForUnit(newUp);
            }

            alert.setUpperThreshold((float) newUp);
        } else {
            alert.setUpperThreshold(0f);
        }

        if (belowSwitch.isChecked()) {
            double newLow = lowerWatcher.getValue();

            // Percent lower thresholds are stored negative: typing 5 on the percent tab stores -5,
            // and fillThresholds flips it back for display. Price lower values stay positive.
            if (tabByPercent.isSelected()) {
                newLow = -1 * newLow;
            } else if (tabByPrice.isSelected()
                    && (alert.getColorLevel() == 300 ||
                    alert.getColorLevel() == 200)) {
                newLow = adjustForUnit(newLow);
            }

            alert.setLowerThreshold((float) newLow);
        } else {
            alert.setLowerThreshold(0f);
        }

        alert.setNote(noteEdit.getText().toString());

        // For check interval 2000, the current value becomes the base price, but only while none
        // is set, so an existing alert keeps its base.
        if (alert.getCheckIntervalMs() == 2000
                && alert.getBasePriceValue() == 0) {
            alert.setBasePrice((float) currentValue);
        }

        // When a one-time alert is switched to repeating, any threshold left on a disabled side is
        // set to 0.
        if (originalAlert != null
                && !originalAlert.isRepeating()
                && alert.isRepeating()) {
            if (!alert.isAboveEnabled() && alert.getUpperThreshold() != 0) {
                alert.setUpperThreshold(0f);
            }
            if (!alert.isTriggered() && alert.getLowerThreshold() != 0) {
                alert.setLowerThreshold(0f);
            }
        }

        // When nothing differs from the stored alert, the screen closes with no network call.
        if (originalAlert != null && originalAlert.equals(alert)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // submitAlert is passed as the continuation, so the save request starts only when
        // checkManufacturerRestriction calls it.
        ChainUiUtils.checkManufacturerRestriction(
                getActivity(),
                "asked_app_whitelist_alerts",
                this::submitAlert
        );
    }

    private void submitAlert() {
        // Covers a null alert, which a clone failure in loadAlertFromArgs can leave behind.
        if (alert == null) {
            ToastUtils.show(R.string.invalid_alert);
            return;
        }

        // Create and Update use different view model calls. Each result callback stores the
        // returned guid as the alert id before the follow-up actions run.
        switch (alertProcess) {
            case Create:
                viewModel.createAlert(alert, this::onCreateResult);
                break;
            case Update:
                viewModel.updateAlert(alert, this::onUpdateResult);
                break;
        }
    }

    private void afterCreate() {
        // AlertActions runs its post-create work and then calls finishScreenAfterCreate, which
        // closes the activity if the fragment is still attached.
        AlertActions.onAlertCreated(alert, this::finishScreenAfterCreate);
    }

    /**
     * Matches the Kotlin function type the callback expects; null is returned as the Unit result.
     */
    private Unit finishScreenAfterCreate() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return null;
    }

    private void afterUpdate() {
        AlertActions.onAlertUpdated(alert, this::finishScreenAfterUpdate);
    }

    private Unit finishScreenAfterUpdate() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return null;
    }

    /**
     * The sheet gets the current pair and the displayed value. Its tag is how onViewCreated and
     * updateCurrentValueUi find it again.
     */
    private void showExchangePairSheet() {
        clearErrorsAndFocus();

        ExchangeNavigator navigator = new ExchangeNavigator(
                alert.getAggregationMode(),
                alert.getCoinSymbol(),
                alert.getCoinName(),
                alert.getCurrency(),
                currentValueText.getText()
        );

        navigator.setOnPairSelectedListener(this::onExchangePairSelected);
        navigator.show(getChildFragmentManager(), "BottomSheetExchangePairSelectorFragment");
    }

    private void showFrequencySheet() {
        clearErrorsAndFocus();

        // Each sheet starts from the alert's current setting and reports the choice through its
        // listener, which updates alert and the summary text.
        AlertFrequencyDialog dialog =
                AlertFrequencyDialog.newInstance(alert.isRepeating());

        dialog.setListener(this::onFrequencySelected);
        dialog.show(getChildFragmentManager(), "BottomSheetAlertFrequencySelectorFragment");
    }

    private void showOptionsSheet() {
        clearErrorsAndFocus();

        AlertOptionsSheet sheet =
                AlertOptionsSheet.newInstance(alert.isPanicMode(), alert.isReadAlerts());

        sheet.setListener(this::onOptionsSelected);
        sheet.show(getChildFragmentManager(), "BottomSheetAlertOptionsFragment");
    }

    /**
     * Applies a picked pair: the alert's exchange, symbol, slug and currency change, the old value
     * is blanked and the spinner shown, and a non-animated load fetches the new pair's value.
     * Prefixes are refreshed only on the price tab, since the percent tab shows + and -.
     */
    private void onExchangePairSelected(
            String exchange,
            String symbol,
            String slug,
            String currency
    ) {
        alert.setAggregationMode(exchange);
        alert.setCoinSymbol(symbol);
        alert.setCoinName(slug);
        alert.setCurrency(currency);

        String exchangeDisplay = exchange.substring(0, 1).toUpperCase() + exchange.substring(1);
        exchangePairButton.setText(exchangeDisplay + " \u2022 " + symbol + "/" + currency);

        currentValueText.setText("", false);
        progressBar.setVisibility(View.VISIBLE);

        if (tabByPrice.isSelected()) {
            upperPrefix.setText(ChainUiUtils.getCurrencySymbol(alert.getCurrency()));
            lowerPrefix.setText(ChainUiUtils.getCurrencySymbol(alert.getCurrency()));
        }

        loadCurrentValue(false);
    }

    private void onFrequencySelected(boolean repeating) {
        alert.setRepeating(repeating);
        updateFrequencyText();
    }

    private void onOptionsSelected(boolean panicMode, boolean readAlerts) {
        alert.setPanicMode(panicMode);
        alert.setReadAlerts(readAlerts);
        updateOptionsText();
    }

    private void onBackClick(View view) {
        requireActivity().finish();
    }

    private void onCancelClick(View view) {
        requireActivity().finish();
    }

    private void onExchangePairClick(View view) {
        showExchangePairSheet();
    }

    private void onFrequencyClick(View view) {
        showFrequencySheet();
    }

    private void onOptionsClick(View view) {
        showOptionsSheet();
    }

    /**
     * The above switch drives the upper field and aboveEnabled; the below switch drives the lower
     * field and triggered.
     */
    private void onAboveChecked(CompoundButton buttonView, boolean isChecked) {
        setSideEnabled(true, isChecked);
    }

    private void onBelowChecked(CompoundButton buttonView, boolean isChecked) {
        setSideEnabled(false, isChecked);
    }

    private void onTabByPriceClick(View view) {
        selectTab(tabByPrice, tabByPercent);
    }

    private void onTabByPercentClick(View view) {
        selectTab(tabByPercent, tabByPrice);
    }

    /**
     * On Done, the fields lose focus and the keyboard closes. Returning false leaves the action
     * unconsumed, so the default handling also runs.
     */
    private boolean onUpperEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearErrorsAndFocus();
        }
        return false;
    }

    private boolean onLowerEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearErrorsAndFocus();
        }
        return false;
    }

    private boolean onNoteEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            noteEdit.clearFocus();
        }
        return false;
    }

    /**
     * A missing process means Create. Any other string must match an AlertProcess name, or valueOf
     * throws IllegalArgumentException.
     */
    private void loadAlertFromArgs() {
        String process = getArguments().getString("alertProcess");
        alertProcess = AlertProcess.valueOf(process == null ? AlertProcess.Create.name() : process);

        // copyFromRealm returns an unmanaged copy, so edits need no Realm transaction and the
        // object stays usable after onPause closes Realm.
        if (getArguments().getString("alertGuid") != null) {
            originalAlert = getRealmInstance()
                    .where(PriceAlert.class)
                    .equalTo("id", getArguments().getString("alertGuid"))
                    .findFirst();

            if (originalAlert != null) {
                originalAlert = getRealmInstance().copyFromRealm(originalAlert);
            }
        }

        // No stored alert was found or requested, so a new one is built from symbol and slug.
        // Exchange and pair are set together only when an exchange was passed. The type string
        // maps to codes 0, 3 or 6, and an unknown string leaves the type unchanged.
        if (originalAlert == null) {
            alert = new PriceAlert(getArguments().getString("alertSym"), getArguments().getString("alertSlug"));

            if (getArguments().getString("alertExchange") != null) {
                alert.setAggregationMode(getArguments().getString("alertExchange"));
                alert.setCurrency(getArguments().getString("alertPair"));
            }

            if (getArguments().getString("alertType") != null) {
                switch (getArguments().getString("alertType")) {
                    case "alertTypePrice":
                        alert.setAlertType(0);
                        break;

                    case "alertTypeVolume":
                        alert.setAlertType(3);
                        break;

                    case "alertTypeMCap":
                        alert.setAlertType(6);
                        break;
                }
            }
            return;
        }

        // The edited alert is a clone, so originalAlert keeps the stored values for the equality
        // check in saveAlert and for restoring in selectTab.
        try {
            alert = (PriceAlert) originalAlert.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the cached coin the figure that matches colorLevel, in the display currency and
     * the alert's currency. Any other level gives 0, which the form treats as no value.
     */
    private double resolveCurrentValue(CoinInfo coin) {
        int colorLevel = alert.getColorLevel();

        if (colorLevel == 100) {
            return coin.getPrice(
                    ChainUiUtils.getDisplayCurrency(),
                    alert.getCurrency()
            );
        }

        if (colorLevel == 200) {
            return coin.getVolume(
                    ChainUiUtils.getDisplayCurrency(),
                    alert.getCurrency()
            );
        }

        if (colorLevel == 300) {
            return coin.getMarketCap(
                    ChainUiUtils.getDisplayCurrency(),
                    alert.getCurrency()
            );
        }

        return 0;
    }

    /**
     * Returns when there is no view: during the call from onCreateView, and for responses that
     * arrive after the view is gone.
     */
    private void updateCurrentValueUi(boolean animate) {
        if (getView() == null) {
            return;
        }

        // animate true marks a background refresh. Once the value is shown, it leaves spinner and
        // text visibility as they are and animates the ticker.
        if (!animate || currentValueText.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            currentValueText.setVisibility(View.VISIBLE);
        }

        // Only levels 100, 200 and 300 set the label and subtitle. Volume and market cap are
        // formatted with isMCapOrVolume true.
        int colorLevel = alert.getColorLevel();
        boolean isMCapOrVolume = false;

        if (colorLevel == 100) {
            currentValueLabel.setText(R.string.current_price);
            subtitleText.setText(R.string.price_alert);
        } else if (colorLevel == 200) {
            currentValueLabel.setText(R.string.current_volume);
            subtitleText.setText(R.string.volume_alert);
            isMCapOrVolume = true;
        } else if (colorLevel == 300) {
            currentValueLabel.setText(R.string.current_market_cap);
            subtitleText.setText(R.string.market_cap_alert);
            isMCapOrVolume = true;
        }

        String formattedCurrentValue = ChainUiUtils.formatCurrencyValue(
                currentValue,
                alert.getCurrency(),
                false,
                false,
                isMCapOrVolume,
                false
        );

        // The animate flag goes to the ticker, so only background refreshes roll the digits.
        currentValueText.setText(formattedCurrentValue, animate);

        // Pushes the new value into the pair sheet when that sheet is present and isAdded() holds.
        Fragment frag = (BottomSheetDialogFragment) getChildFragmentManager()
                .findFragmentByTag("BottomSheetExchangePairSelectorFragment");

        if (frag != null && frag.isAdded() && frag instanceof ExchangeNavigator) {
            ((ExchangeNavigator) frag).updateCurrentValue(formattedCurrentValue);
        }
    }

    /**
     * A non-animated load hides the value and shows the spinner until a response arrives; animated
     * refreshes keep the old value on screen.
     */
    private void loadCurrentValue(boolean animate) {
        if (!animate) {
            progressBar.setVisibility(View.VISIBLE);
            currentValueText.setVisibility(View.GONE);
        }

        // The AVG mode has no single exchange, so the value comes through a chain: fiat rates,
        // then crypto rates, then coin info by slug, which CoinAlertCallback handles.
        if (alert.getAggregationMode().equals("AVG")) {
            CurrencyRate.fetchFiatRates(() -> fetchCryptoRatesThen(animate));
            return;
        }

        String alertExchange = getCleanExchange();

        // Other modes ask the exchange API for one pair, using the normalized symbol and the
        // exchange name without its star marker.
        App.appRoot.getExchangeApi()
                .getExchangePrice(
                        CurrencyUtils.normalizeSymbol(alert.getCoinSymbol()),
                        alert.getCurrency(),
                        alertExchange
                )
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<JsonObject> call,
                            @NonNull Response<JsonObject> response
                    ) {
                        // A failed response, or one without the alert currency, leaves
                        // currentValue and the UI unchanged. On a non-animated load the spinner
                        // then stays until a later load succeeds.
                        if (response.isSuccessful()
                                && response.body() != null
                                && response.body().has(alert.getCurrency())) {

                            // The body is keyed by currency: for USD, {"USD": 123.45} sets
                            // currentValue to 123.45.
                            currentValue = response.body()
                                    .get(alert.getCurrency())
                                    .getAsDouble();

                            updateCurrentValueUi(animate);
                        }
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<JsonObject> call,
                            @NonNull Throwable t
                    ) {
                        // Failures are only logged. After a non-animated load the spinner stays
                        // until a later refresh succeeds.
                        t.printStackTrace();
                    }
                });
    }

    private void fetchCryptoRatesThen(boolean animate) {
        CurrencyRate.fetchCryptoRates(() -> fetchCoinInfo(animate));
    }

    private void fetchCoinInfo(boolean animate) {
        App.appRoot.getCoinApi()
                .getPriceBySlugs(
                        ApiKeys.getApiKey(),
                        alert.getCoinName(),
                        ChainUiUtils.getDisplayCurrency()
                )
                .enqueue(new CoinAlertCallback(this, animate));
    }

    /**
     * Removes a star character and trims: "Foo ★" becomes "Foo". Names without a star are returned
     * unchanged.
     */
    private String getCleanExchange() {
        String alertExchange = alert.getAggregationMode();

        if (alertExchange.contains("\u2605")) {
            alertExchange = alertExchange.replace("\u2605", "").trim();
        }

        return alertExchange;
    }

    /**
     * The unit is the one the postfix shows, not one taken from the input, so the typed number is
     * read in the unit shown beside it.
     */
    private double adjustForUnit(double value) {
        if (tabByPrice.isSelected()
                && (alert.getColorLevel() == 300 ||
                alert.getColorLevel() == 200)) {

            String unit = upperPostfix.getText().toString();

            // An empty postfix, as when currentValue gave no suffix, leaves the value unscaled.
            if (!unit.isEmpty()) {
                return ChainUiUtils.multiplyByUnit(value, unit);
            }
        }

        return value;
    }

    /**
     * Joins the labels of the enabled options with ", "; with neither option on, the summary is
     * empty.
     */
    private void updateOptionsText() {
        List<String> options = new ArrayList<>();

        if (alert.isPanicMode()) {
            options.add(getString(R.string.panic_mode));
        }

        if (alert.isReadAlerts()) {
            options.add(getString(R.string.read_alerts));
        }

        optionsText.setText(TextUtils.join(", ", options));
    }

    /**
     * The reverse of saveAlert. A zero threshold leaves its field untouched. Here the unit is
     * derived from currentValue, matching the postfix and adjustForUnit, and percent lower values
     * are negated back to positive.
     */
    private void fillThresholds() {
        // Uses the default locale, so in an English locale 1234.5 shows with grouping as
        // "1,234.5".
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

        if (alert.getUpperThreshold() != 0) {
            double upperThreshold = alert.getUpperThreshold();

            if (tabByPrice.isSelected()
                    && (alert.getColorLevel() == 300 ||
                    alert.getColorLevel() == 200)) {

                String unit = ChainUiUtils.getAbbreviationSuffix(currentValue);

                if (!unit.isEmpty()) {
                    upperThreshold = ChainUiUtils.divideByUnit(upperThreshold, unit);
                }
            }

            upperLimitEdit.setText(format.format(upperThreshold));
        }

        if (alert.getLowerThreshold() != 0) {
            double lowerThreshold = alert.getLowerThreshold();

            if (tabByPrice.isSelected()
                    && (alert.getColorLevel() == 300 ||
                    alert.getColorLevel() == 200)) {

                String unit = ChainUiUtils.getAbbreviationSuffix(currentValue);

                if (!unit.isEmpty()) {
                    lowerThreshold = ChainUiUtils.divideByUnit(lowerThreshold, unit);
                }
            }

            if (tabByPercent.isSelected()) {
                lowerThreshold = -1 * lowerThreshold;
            }

            lowerLimitEdit.setText(format.format(lowerThreshold));
        }
    }

    private void updateFrequencyText() {
        frequencyText.setText(
                alert.isRepeating()
                        ? R.string.repeating
                        : R.string.one_time
        );
    }

    /**
     * Dims a disabled side to 30% opacity, clears its error and refits its width, enables or
     * disables the field, and records the choice in alert, then clears errors and focus on both
     * fields.
     */
    private void setSideEnabled(boolean isUpper, boolean isEnabled) {
        float alpha = isEnabled ? 1.0f : 0.3f;

        if (isUpper) {
            upperLimitLabel.setAlpha(alpha);
            upperPostfix.setAlpha(alpha);
            upperPrefix.setAlpha(alpha);
            upperLimitEdit.setAlpha(alpha);
            upperLimitEdit.setError(null);
            upperLimitEdit.post(this::resizeUpperAfterEnable);
            upperLimitEdit.setEnabled(isEnabled);
            alert.setAboveEnabled(isEnabled);
        } else {
            lowerLimitLabel.setAlpha(alpha);
            lowerPostfix.setAlpha(alpha);
            lowerPrefix.setAlpha(alpha);
            lowerLimitEdit.setAlpha(alpha);
            lowerLimitEdit.setError(null);
            lowerLimitEdit.post(this::resizeLowerAfterEnable);
            lowerLimitEdit.setEnabled(isEnabled);
            alert.setTriggered(isEnabled);
        }

        clearErrorsAndFocus();
    }

    /**
     * Tapping the tab that is already selected does nothing, so the entered values stay.
     */
    private void selectTab(TextView selectedTab, TextView otherTab) {
        if (selectedTab.isSelected()) {
            return;
        }

        selectedTab.setSelected(true);
        selectedTab.setTypeface(null, Typeface.BOLD);
        selectedTab.setTextColor(getResources().getColor(R.color.white));

        otherTab.setSelected(false);
        otherTab.setTypeface(null, Typeface.NORMAL);
        otherTab.setTextColor(getResources().getColor(R.color.tab_add_alert_disabled_text_color));

        // The percent tab shows + and - prefixes with % postfixes, and sets type 2, 5 or 8 for
        // levels 100, 200 or 300.
        if (selectedTab == tabByPercent) {
            upperPrefix.setText("+");
            lowerPrefix.setText("-");
            upperPostfix.setText("%");
            lowerPostfix.setText("%");

            switch (alert.getColorLevel()) {
                case 100:
                    alert.setAlertType(2);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_price_target_type_range_percent_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_price_target_type_range_percent_below), Html.FROM_HTML_MODE_LEGACY));
                    break;

                case 200:
                    alert.setAlertType(5);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_vol_target_type_range_percent_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_vol_target_type_range_percent_below), Html.FROM_HTML_MODE_LEGACY));
                    break;

                case 300:
                    alert.setAlertType(8);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_mcap_target_type_range_percent_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_mcap_target_type_range_percent_below), Html.FROM_HTML_MODE_LEGACY));
                    break;
            }
        } else {
            // The price tab shows the currency symbol. For volume and market cap, the postfix
            // carries the abbreviation suffix of currentValue, which adjustForUnit later reads
            // back.
            upperPrefix.setText(ChainUiUtils.getCurrencySymbol(alert.getCurrency()));
            lowerPrefix.setText(ChainUiUtils.getCurrencySymbol(alert.getCurrency()));

            switch (alert.getColorLevel()) {
                case 100:
                    alert.setAlertType(0);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_price_target_type_range_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_price_target_type_range_below), Html.FROM_HTML_MODE_LEGACY));
                    upperPostfix.setText("");
                    lowerPostfix.setText("");
                    break;

                case 200: {
                    alert.setAlertType(3);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_vol_target_type_range_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_vol_target_type_range_below), Html.FROM_HTML_MODE_LEGACY));
                    String suffix = ChainUiUtils.getAbbreviationSuffix(currentValue);
                    upperPostfix.setText(suffix);
                    lowerPostfix.setText(suffix);
                    break;
                }

                case 300: {
                    alert.setAlertType(6);
                    upperLimitLabel.setText(Html.fromHtml(getString(R.string.alert_mcap_target_type_range_above), Html.FROM_HTML_MODE_LEGACY));
                    lowerLimitLabel.setText(Html.fromHtml(getString(R.string.alert_mcap_target_type_range_below), Html.FROM_HTML_MODE_LEGACY));
                    String suffix = ChainUiUtils.getAbbreviationSuffix(currentValue);
                    upperPostfix.setText(suffix);
                    lowerPostfix.setText(suffix);
                    break;
                }
            }
        }

        // When the stored alert was made on this tab (interval 1000 for price, 2000 for percent),
        // its thresholds and switch states are restored. Otherwise both fields are cleared and
        // both switches are turned on.
        if (originalAlert != null
                && ((originalAlert.getCheckIntervalMs() == 1000 && tabByPrice.isSelected()) ||
                (originalAlert.getCheckIntervalMs() == 2000 && tabByPercent.isSelected()))) {

            fillThresholds();
            aboveSwitch.setChecked(originalAlert.isAboveEnabled());
            belowSwitch.setChecked(originalAlert.isTriggered());
            // setSideEnabled is called directly because setChecked fires the change listener only
            // when the state actually changes.
            setSideEnabled(true, originalAlert.isAboveEnabled());
            setSideEnabled(false, originalAlert.isTriggered());
        } else {
            upperLimitEdit.setText("");
            lowerLimitEdit.setText("");

            aboveSwitch.setChecked(true);
            belowSwitch.setChecked(true);
        }

        clearErrorsAndFocus();
    }

    /**
     * Clears both errors and focus and posts refits to run after the change. requireActivity
     * throws if the fragment is not attached.
     */
    private void clearErrorsAndFocus() {
        upperLimitEdit.setError(null);
        lowerLimitEdit.setError(null);

        upperLimitEdit.clearFocus();
        lowerLimitEdit.clearFocus();

        upperLimitEdit.post(this::resizeUpperAfterClear);
        lowerLimitEdit.post(this::resizeLowerAfterClear);

        noteEdit.clearFocus();
        KeyboardUtils.hideKeyboard(getView(), requireActivity());
    }

    /**
     * The refit is posted rather than run inside the text callback, so it measures after the field
     * has applied the new text.
     */
    private void postResizeUpper() {
        upperLimitEdit.post(this::resizeUpperDeferred);
    }

    private void postResizeLower() {
        lowerLimitEdit.post(this::resizeLowerDeferred);
    }

    /**
     * Width is the measured text, or the hint when empty, plus start and end padding, plus the
     * error icon and 10 dp when an error is set, clamped to min and max width. With 120 px of text
     * and 16 px padding on each side it is 152 px. Min is applied before max, so max wins if they
     * conflict.
     */
    private void resizeToText(EditText editText) {
        String text = editText.getText().toString();

        if (text.isEmpty() && editText.getHint() != null) {
            text = editText.getHint().toString();
        }

        float textWidth = editText.getPaint().measureText(text);
        int drawableWidth = 0;

        if (editText.getError() != null && editText.getError().length() > 0) {
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
            // right-hand drawable, where the error icon appears.
            Drawable errorDrawable = editText.getCompoundDrawables()[2];

            if (errorDrawable != null) {
                drawableWidth =
                        errorDrawable.getIntrinsicWidth()
                                + ChainUiUtils.dpToPx(10, requireContext());
            }
        }

        int finalWidth = (int) (
                textWidth
                        + editText.getPaddingStart()
                        + editText.getPaddingEnd()
                        + drawableWidth
        );

        int minWidth = editText.getMinWidth();

        if (finalWidth < minWidth) {
            finalWidth = minWidth;
        }

        int maxWidth = editText.getMaxWidth();

        if (finalWidth > maxWidth) {
            finalWidth = maxWidth;
        }

        ViewGroup.LayoutParams params = editText.getLayoutParams();
        params.width = finalWidth;
        editText.setLayoutParams(params);
    }

    /**
     * Each wrapper gives a posted Runnable a named target and only calls resizeToText on one
     * field.
     */
    private void resizeUpperDeferred() {
        resizeToText(upperLimitEdit);
    }

    private void resizeLowerDeferred() {
        resizeToText(lowerLimitEdit);
    }

    private void resizeUpperAfterMinError() {
        resizeToText(upperLimitEdit);
    }

    private void resizeUpperAfterZeroError() {
        resizeToText(upperLimitEdit);
    }

    private void resizeLowerAfterMinError() {
        resizeToText(lowerLimitEdit);
    }

    private void resizeLowerAfterZeroError() {
        resizeToText(lowerLimitEdit);
    }

    private void resizeLowerAfterOver100Error() {
        resizeToText(lowerLimitEdit);
    }

    private void resizeUpperAfterClear() {
        resizeToText(upperLimitEdit);
    }

    private void resizeLowerAfterClear() {
        resizeToText(lowerLimitEdit);
    }

    private void resizeUpperAfterEnable() {
        resizeToText(upperLimitEdit);
    }

    private void resizeLowerAfterEnable() {
        resizeToText(lowerLimitEdit);
    }

    private void periodicRefresh() {
        // The loop stops once the fragment is detached, because it only reposts itself while
        // getActivity() is non-null.
        if (getActivity() != null) {
            loadCurrentValue(true);
            handler.postDelayed(refreshRunnable, 30000);
        }
    }

    /**
     * Stores the guid the server returned as the alert id, then runs the post-create actions that
     * close the screen.
     */
    private Unit onCreateResult(Outcome r) {
        alert.setId(r.getGuid());
        afterCreate();
        return null;
    }

    /**
     * The update path, with the same steps as onCreateResult.
     */
    private Unit onUpdateResult(Outcome r) {
        alert.setId(r.getGuid());
        afterUpdate();
        return null;
    }

    /**
     * Realm is opened on first use and reopened if it has been closed; onPause closes it.
     */
    private Realm getRealmInstance() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }
}
