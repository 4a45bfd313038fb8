/*
 * A portfolio screen fragment that shows the current portfolio's total value and change figures, a
 * list of holdings merged per coin, and either a pie chart or a stacked line/area chart of those
 * holdings. Most refreshes go through updateHeader, which asks the portfolio model to refresh and
 * then, via onPortfolioChanged and refreshPortfolioValue, redraws the header, rebuilds the adapter
 * rows (which in turn rebuilds the pie chart) and reloads line-chart data. Line-chart series are
 * fetched per coin for the selected timescale, cached in chartCache under "slug_timescale" keys
 * for five minutes, and merged in refreshChartData, with small holdings folded into an "other"
 * series. One Realm instance is opened lazily by getRealm and closed in onPause, and
 * currentPortfolio re-resolves the portfolio whenever the cached object is no longer valid.
 * Dialogs for manual balances, wallets and exchanges, and popup menus on list rows, write to Realm
 * and then call updateHeader.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.shimmer.ShimmerDrawable;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.dialog.alerts.alert_dialogs.CancelableAlertDialog;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.StackedChart;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.robinhood.ticker.TickerView;

import common.views.chart.pie.CustomPieChart;
import common.views.chart.pie.model.CustomPieChartData;
import common.views.chart.pie.model.CustomPieChartDataEntry;
import common.views.tabs.CustomTabLayout;

import androidx.appcompat.widget.PopupMenu;

import com.robinhood.ticker.TickerUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import okhttp3.HttpUrl;
import retrofit2.Response;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Retained across configuration changes (setRetainInstance in onCreate), so fields such as
 * selectedTimescale, chartCache and valueMode survive while the views are bound again in
 * onViewCreated.
 */
public class PortfolioFragment extends BaseFragment {

    /**
     * Holds the pie-chart logo subscriptions; cleared in onDestroyView so logo results stop
     * arriving once the views are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private PortfolioAdapter adapter;
    private ListView entriesList;
    private RelativeLayout changesContainer;
    private TextView last1hText;
    private TextView last24hText;
    private TextView last7dText;
    private TickerView portfolioValueView;
    private CancelableAlertDialog alertDialog;
    private TextView emptyStateText;
    /**
     * Opened lazily by getRealm and closed in onPause; Realm objects read from it, including
     * portfolio, become invalid once it is closed.
     */
    private Realm realm;
    /**
     * Every formatted amount and the chart request currency derive from this code.
     */
    private String currencyCode;
    private View rootView;

    /**
     * Cached current portfolio; read it through currentPortfolio, which reloads it when it is null
     * or no longer valid.
     */
    private PortfolioModel portfolio;
    /**
     * Network coin-list subscription created in onScreenShown and completed in onPause.
     */
    private Callback2<List<CoinInfo>> coinsSubscriber;

    private View emptyLayout;

    private RelativeLayout priceContainer;
    private ImageView portfolioVisibilityIcon;
    /**
     * Mirrors the isPortfolioVisible preference; when false every amount on the screen is shown as
     * three dashes.
     */
    private boolean portfolioVisible;

    /**
     * Index of the chosen chart timescale, 0 to 7, matching the cases in loadChartData; it is part
     * of every chartCache key and the key of the highlighted timescale button.
     */
    private int selectedTimescale;
    private TextView aboutChartText;

    // chart
    private ProgressBar chartLoadingIndicator;
    private TextView currentValueText;
    private TextView currentTimeText;
    // Y axis labels
    private TextView[] yAxisLabels = new TextView[5];
    // timescale labels
    private TextView[] timescaleLabels = new TextView[7];
    /**
     * Both label arrays are filled in reverse order in bindChartViews, so index 0 holds the newest
     * time, as updateTimescaleLabels walks backwards in time from index 0.
     */
    private TextView[] timescaleSubLabels = new TextView[7];
    /**
     * Timescale index to button; only keys 0 to 6 are bound, so a stored timescale of 7 leaves no
     * button highlighted.
     */
    Map<Integer, TextView> timescaleButtons = new HashMap<>();
    private RelativeLayout valueContainer;
    private StackedChart chart;
    /**
     * Left margin of the chart view, added to the touch x so the marker labels line up with the
     * chart inside its parent.
     */
    private int chartLeftMargin;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Screen width in pixels, halved in landscape; the right bound used to keep the marker labels
     * on screen.
     */
    private int chartWidth;
    private ProgressBar progressBar;

    //Chart tabs
    private CustomTabLayout chartTabs;
    private ViewGroup lineChartLayout;
    private ViewGroup pieChartLayout;

    private CustomPieChart pieChart;
    /**
     * Whether the header change labels show percentages or fiat amounts; toggled by tapping
     * changesContainer.
     */
    private PortfolioFragment.ValueMode valueMode = PortfolioFragment.ValueMode.PERCENT;
    /**
     * Per-coin chart series keyed "<slug>_<timescale>"; entries are reused for five minutes by
     * loadChartData and the map is cleared when the portfolio is reloaded.
     */
    private HashMap<String, CachedChart> chartCache = new HashMap<>();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        setScreenName(ScreenName.Portfolio);
        // The currency is read only here, so a currency change in settings takes effect only when
        // the fragment is created again.
        currencyCode = Prefs.getCurrency();
    }

    // handle wallet alert
    void handleWalletAlert() {
        // Returns early unless the arguments carry a walletAddress; that key is removed only once
        // a matching wallet is found, so an unmatched address is searched again on the next view
        // creation.
        if (getArguments() == null || getArguments().getString("walletAddress") == null) return;

        String walletAddress = getArguments().getString("walletAddress");
        // get the portfolio that has this wallet and make it default
        for (PortfolioModel portfolioModel : getRealm().where(PortfolioModel.class).findAll()) {
            for (Wallet wallet : portfolioModel.getWalletList()) {
                // Only the stored address is lower-cased, so the argument must already be
                // lower-case to match.
                if (wallet.getAddress().toLowerCase().equals(walletAddress)) {

                    // show alert
                    if (getArguments().getString("alertTrigger") != null) {
                        // The alert text comes straight from the alertTrigger argument and stays
                        // until the user taps OK; the key is removed afterwards so the snackbar is
                        // not shown again.
                        Snackbar snackbar = Snackbar.make(rootView, getArguments().getString("alertTrigger"), BaseTransientBottomBar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.ok, v -> snackbar.dismiss());
                        snackbar.setActionTextColor(ColorUtils.getColor(getActivity(), R.color.accent_royal_blue));
                        snackbar.setTextColor(ColorUtils.getColor(getActivity(), R.color.colorSnackbarText));
                        snackbar.setTextMaxLines(5);
                        snackbar.show();

                        getArguments().remove("alertTrigger");
                    }

                    // Making this portfolio the default means the next currentPortfolio resolution
                    // picks it, as long as the cached portfolio is null or invalid at that point.
                    Prefs.putString("default_portfolio", portfolioModel.getDisplayName());
                    getArguments().remove("walletAddress");
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first avoids duplicate items when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_portfoliofragment, menu);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A density of 240 dpi or less selects the compact layout; both layouts must provide every
        // view id looked up later.
        if (getActivity() != null && getActivity().getResources().getDisplayMetrics().densityDpi <= 240) {
            // small density device, use the smaller layout
            view = inflater.inflate(R.layout.fragment_portfolio_small, container, false);
        } else {
            // normal density device
            view = inflater.inflate(R.layout.fragment_portfolio, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending pie-chart logo work so its callbacks don't reach views of a destroyed
        // layout.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                // Items with id 0 carry a portfolio name as title, possibly prefixed with the "▸ "
                // marker that is stripped here before the lookup.
                String newPortfolioName = item.getTitle().toString().replace("▸ ", "");
                if (!newPortfolioName.equals(currentPortfolio().getDisplayName())) { // changed portfolio
                    Prefs.putString("default_portfolio", newPortfolioName);
                    // Looked up directly by name; if nothing matches, portfolio becomes null and
                    // currentPortfolio falls back through its normal resolution.
                    portfolio = getRealm().where(PortfolioModel.class).equalTo("name", newPortfolioName).findFirst();
                    // Shows the new total without ticker animation before the refresh started by
                    // updateHeader replaces it.
                    setTotalValue(ChainUiUtils.formatCurrencyValue(currentPortfolio().getCurrentInvested(), currencyCode, false, false, false, true), false);
                    adapter.refresh();
                    updateHeader();
                }
                break;
            case R.id.action_manage_portfolios:

                Intent portfolioSettings = new Intent(getActivity(), FlowActivity.class);
                // Request code 100 is shared with the overview button; onActivityResult reacts to
                // result codes 101 and 102 for it.
                portfolioSettings.putExtra("type", 6);
                startActivityForResult(portfolioSettings, 100);

                logEvent(AnalyticsEvent2.ManageOptions);
                break;
            case R.id.action_create_new_portfolio:
                logEvent(AnalyticsEvent2.CreateNewPortfolio);
                // After the dialog's name callback, reloadPortfolio re-reads the default portfolio
                // from Prefs, clears the chart cache and refreshes.
                PortfolioSettingsFragment.showCreatePortfolioDialog(getActivity(), true, new PortfolioSettingsFragment.NameCallback() {
                    @Override
                    public void onNameChosen(String string) {
                        logEvent(AnalyticsEvent2.CreateNewPortfolioOK);
                        reloadPortfolio();
                    }
                });
                break;
        }
        // Returns true for every item, including unknown ids, so selection is always treated as
        // consumed here.
        return true;
    }

    @Override
    public void onPause() {
        // Completing the coin subscription and closing Realm pairs with onScreenShown and
        // getRealm; Realm objects held in fields turn invalid after close, which currentPortfolio
        // detects.
        if (coinsSubscriber != null) coinsSubscriber.onComplete();
        if (realm != null && !realm.isClosed()) realm.close();
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        handleWalletAlert();

        // On a fresh start, or when the retained value is below 1, the timescale comes from the
        // defaultChartTimescale preference and a stored 0 is raised to 1, so timescale 0 is not
        // kept across view recreation.
        if (savedInstanceState == null || selectedTimescale < 1) {
            selectedTimescale = Prefs.getInt("defaultChartTimescale", 1);
            if (selectedTimescale == 0) selectedTimescale = 1;
        }

        aboutChartText = rootView.findViewById(R.id.about_chart_tv);
        emptyLayout = view.findViewById(R.id.dataLayoutEmpty);

        // Tab selection work is posted to a later main-thread message, so it runs after
        // bindChartViews has set the chart views that it uses.
        setupChartTabs(view);

        // initialize list
        entriesList = view.findViewById(R.id.list_portfolio_entries);
        adapter = new PortfolioAdapter(getActivity());
        entriesList.setAdapter(adapter);
        entriesList.setOnItemClickListener(this::onCoinClick);
        entriesList.setOnItemLongClickListener(this::onCoinLongClick);

        // add the "add" button to footer of list
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.add_button_no_border, null, false);
        entriesList.addFooterView(footerView);

        priceContainer = rootView.findViewById(R.id.price_container);
        priceContainer.setOnClickListener(this::onPriceClick);

        Button button = footerView.findViewById(R.id.button_add);
        button.setOnClickListener(this::onAddButtonClick);

        View button2 = view.findViewById(R.id.button_portfolios_overview);
        button2.setOnClickListener(this::onPortfoliosClick);

        alertDialog = rootView.findViewById(R.id.cancelable_alert_dialog_rss);
        alertDialog.bindAlertDialog(AlertScreen.PortfolioScreen, 0);

        // bindChartViews reads portfolioVisible, which setupVisibilityToggle needs, and
        // setupTotalValueView must run before it so setTotalValue finds changesContainer.
        bindChartViews();

        setupTotalValueView();

        // Needs portfolioVisible from bindChartViews and the value view from setupTotalValueView,
        // because it may overwrite the total with dashes.
        setupVisibilityToggle();

        // update info label and time label
        ((TextView) rootView.findViewById(R.id.info_label)).setText(currentPortfolio().getDisplayName());

        // The time label uses the device time zone and a fixed 12-hour pattern.
        DateFormat df = new SimpleDateFormat("h:mm a");
        ((TextView) rootView.findViewById(R.id.time_label)).setText(" • " + df.format(new Date()));

        progressBar = rootView.findViewById(R.id.pr_portfolio);

        View add0Button = rootView.findViewById(R.id.button_add_first_connection);
        add0Button.setOnClickListener(this::onAddConnectionClick);

        // Only the empty case is handled here; switching to the non-empty layout happens in
        // refreshPortfolioValue after a refresh.
        if (currentPortfolio().isEmpty()) showEmptyState(true);
    }

    /**
     * Looks up the chart views, wires timescale buttons and touch handling, and derives the
     * formats and sizes that updateChartMarker uses.
     */
    private void bindChartViews() {
        valueContainer = rootView.findViewById(R.id.graph_portfolio_value_container);
        emptyStateText = rootView.findViewById(R.id.chart_empty_state_text);
        currentValueText = rootView.findViewById(R.id.current_value);
        currentTimeText = rootView.findViewById(R.id.current_time);
        chartLoadingIndicator = rootView.findViewById(R.id.loadingIndicatorChart);

        yAxisLabels[0] = rootView.findViewById(R.id.tv_chart_y_axis_lbl1_min);
        yAxisLabels[1] = rootView.findViewById(R.id.tv_chart_y_axis_lbl2);
        yAxisLabels[2] = rootView.findViewById(R.id.tv_chart_y_axis_lbl3);
        yAxisLabels[3] = rootView.findViewById(R.id.tv_chart_y_axis_lbl4);
        yAxisLabels[4] = rootView.findViewById(R.id.tv_chart_y_axis_lbl5_max);

        // Index 6 is bound to label1 and index 0 to label7, so the label written first (the
        // current time) goes to the label7 views.
        timescaleLabels[6] = rootView.findViewById(R.id.tv_timescale_label1);
        timescaleLabels[5] = rootView.findViewById(R.id.tv_timescale_label2);
        timescaleLabels[4] = rootView.findViewById(R.id.tv_timescale_label3);
        timescaleLabels[3] = rootView.findViewById(R.id.tv_timescale_label4);
        timescaleLabels[2] = rootView.findViewById(R.id.tv_timescale_label5);
        timescaleLabels[1] = rootView.findViewById(R.id.tv_timescale_label6);
        timescaleLabels[0] = rootView.findViewById(R.id.tv_timescale_label7);

        timescaleSubLabels[6] = rootView.findViewById(R.id.tv_timescale_label11);
        timescaleSubLabels[5] = rootView.findViewById(R.id.tv_timescale_label22);
        timescaleSubLabels[4] = rootView.findViewById(R.id.tv_timescale_label33);
        timescaleSubLabels[3] = rootView.findViewById(R.id.tv_timescale_label44);
        timescaleSubLabels[2] = rootView.findViewById(R.id.tv_timescale_label55);
        timescaleSubLabels[1] = rootView.findViewById(R.id.tv_timescale_label66);
        timescaleSubLabels[0] = rootView.findViewById(R.id.tv_timescale_label77);

        // Called before the buttons are bound; it only needs the label arrays filled above.
        updateTimescaleLabels(selectedTimescale);

        timescaleButtons.put(0, rootView.findViewById(R.id.btn_timescale_1h));
        timescaleButtons.put(1, rootView.findViewById(R.id.btn_timescale_1d));
        timescaleButtons.put(2, rootView.findViewById(R.id.btn_timescale_7d));
        timescaleButtons.put(3, rootView.findViewById(R.id.btn_timescale_1m));
        timescaleButtons.put(4, rootView.findViewById(R.id.btn_timescale_6m));
        timescaleButtons.put(5, rootView.findViewById(R.id.btn_timescale_1y));
        timescaleButtons.put(6, rootView.findViewById(R.id.btn_timescale_3y));

        // Highlights the restored timescale; a missing button for that index is skipped.
        if (timescaleButtons.get(selectedTimescale) != null)
            timescaleButtons.get(selectedTimescale).setTextColor(ColorUtils.getColor(requireContext(), R.color.timescale_text_selected));

        for (Map.Entry<Integer, TextView> entry : timescaleButtons.entrySet()) {
            if (entry.getValue() == null) continue;
            // Each lambda captures its own map entry, so the clicked key is the button's timescale
            // index.
            entry.getValue().setOnClickListener(v -> onTimescaleClick(entry, v));
        }

        portfolioVisibilityIcon = rootView.findViewById(R.id.portfolioVisibility);
        portfolioVisible = Prefs.getBoolean("isPortfolioVisible", true);

        // The container listener only logs analytics and returns false, leaving the touch to the
        // chart.
        valueContainer.setOnTouchListener(this::onChartTouch);

        // chart
        chart = rootView.findViewById(R.id.graph_portfolio_value);
        // ChartTouchListener feeds touch x positions to updateChartMarker.
        chart.setOnTouchListener(new ChartTouchListener(chart, this::updateChartMarker));

        lineChartLayout = rootView.findViewById(R.id.line_chart_layout);
        pieChartLayout = rootView.findViewById(R.id.pie_chart_layout);
        pieChart = rootView.findViewById(R.id.pie_chart);

        // Read once; later changes to the chart's layout params are not picked up.
        chartLeftMargin = ((ViewGroup.MarginLayoutParams) chart.getLayoutParams()).leftMargin;
        // Scales 6 and above include the year in the marker date; updateTimescaleLabels may
        // replace this format again for scales 5 to 7.
        dateFormat = new SimpleDateFormat(selectedTimescale >= 6 ? "dd MMM yy" : "MMM dd", Locale.getDefault());

        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        // Uses the default display size; in landscape the chart is taken to fill half the width,
        // so for example 2400 px becomes 1200.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        chartWidth = size.x;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chartWidth = (int) (size.x / 2.0);
        }
    }

    /**
     * Applies the hidden state at start, leaving the visible icon as laid out; the pie chart value
     * text follows portfolioVisible either way.
     */
    private void setupVisibilityToggle() {
        if (!portfolioVisible) {
            portfolioVisibilityIcon.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ic_visibility_off, requireContext().getTheme()));
            setTotalValue("---", false);
        }
        pieChart.setValueTextVisibility(portfolioVisible);
        portfolioVisibilityIcon.setOnClickListener(this::onVisibilityClick);
    }

    /**
     * Creates the animated total view with digit character lists so setText can roll numbers, then
     * shows the current total without animation.
     */
    private void setupTotalValueView() {
        portfolioValueView = rootView.findViewById(R.id.portfolioValue);
        portfolioValueView.setCharacterLists(TickerUtils.provideNumberList());
        portfolioValueView.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.asap));

        changesContainer = rootView.findViewById(R.id.portfolio_changes_container);
        // setTotalValue needs changesContainer, so it is looked up on the line before.
        setTotalValue(ChainUiUtils.formatCurrencyValue(currentPortfolio().getCurrentInvested(), currencyCode, false, false, false, true), false);
        last1hText = rootView.findViewById(R.id.last1h);
        last24hText = rootView.findViewById(R.id.last24h);
        last7dText = rootView.findViewById(R.id.last7d);
        changesContainer.setOnClickListener(this::onValueModeClick);
    }

    private void createDefaultPortfolio(Realm realm) {
        // Must run inside a Realm transaction; currentPortfolio passes it through
        // executeTransaction.
        portfolio = realm.copyToRealm(new PortfolioModel(getString(R.string.default_portfolio_name)));
    }

    /**
     * Animates, restyles and reloads only on a real change; the analytics event is logged on every
     * tap.
     */
    private void onTimescaleClick(Map.Entry<Integer, TextView> entry, View v) {
        // we do animation only if user chose a different timescale
        if (selectedTimescale != entry.getKey()) {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));

            // update the style of the old timescale button
            if (timescaleButtons.get(selectedTimescale) != null)
                timescaleButtons.get(selectedTimescale).setTextColor(ColorUtils.getColor(requireContext(), R.color.timescale_text));

            // update the style of the new timescale button
            entry.getValue().setTextColor(ColorUtils.getColor(requireContext(), R.color.timescale_text_selected));

            selectedTimescale = entry.getKey();

            // Chart data is fetched or taken from chartCache for the new scale; the old series
            // stay visible until refreshChartData runs.
            loadCoinsForChart();
        }

        AnalyticsEvent event = new AnalyticsEvent();
        event.putEvent(AnalyticsParam.FirebaseScreenName, getScreenName());
        // TimeScale.fromValue may return null, in which case an empty string is logged.
        TimeScale timeScale = TimeScale.fromValue(entry.getKey());
        String value = timeScale != null ? timeScale.getValue() : "";
        event.putString(AnalyticsParam.TimeScale, value);
        Analytics.logEvent(AnalyticsEvent2.ChartTimeScale, event);
    }

    /**
     * Returns false so the event is not consumed.
     */
    private boolean onChartTouch(View view, MotionEvent motionEvent) {
        logEvent(AnalyticsEvent2.Chart);
        return false;
    }

    /**
     * Persists the negated flag first, then flips the field, so preference and field end up equal.
     */
    private void onVisibilityClick(View view) {
        Prefs.putBoolean("isPortfolioVisible", !portfolioVisible);
        portfolioVisible = !portfolioVisible;

        portfolioVisibilityIcon.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), portfolioVisible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off, requireContext().getTheme()));

        pieChart.setValueTextVisibility(portfolioVisible);

        // updateHeader triggers a full refresh, which redraws the total, list rows and pie chart
        // with or without amounts.
        updateHeader();
        updateYAxisLabels();
        logEvent(AnalyticsEvent2.PriceVisibility);
    }

    /**
     * Switches between the two modes and redraws only the change labels.
     */
    private void onValueModeClick(View view) {

        if (valueMode == PortfolioFragment.ValueMode.PERCENT) {
            valueMode = PortfolioFragment.ValueMode.FIAT;
        } else {
            valueMode = PortfolioFragment.ValueMode.PERCENT;
        }
        updateChangeLabels();
    }

    private void onAddConnectionClick(View view) {
        showAddConnectionDialog();
    }

    /**
     * Details open only for coins where CurrencyRate.existsCrypto(slug, false) is false; the
     * analytics event is logged either way.
     */
    private void onCoinClick(AdapterView<?> a, View v, int position, long id) {
        if (getActivity() == null) return;

        PortfolioAdapter.CoinRow row = adapter.getItem(position);
        if (row != null) {
            if (!CurrencyRate.existsCrypto(row.slug, false)) {
                Intent coinDetailsIntent = new Intent(getActivity(), FlowActivity.class);
                coinDetailsIntent.putExtra("coinSlug", row.slug);
                coinDetailsIntent.putExtra("type", 1);
                getActivity().startActivity(coinDetailsIntent);
            }
        }

        logEvent(AnalyticsEvent2.CoinContainer);
    }

    /**
     * Ignores late callbacks once the fragment is detached.
     */
    private void onPortfolioChanged(double prevValue, List<?> connections) {
        if (getActivity() == null || !isAdded()) return;
        refreshPortfolioValue(prevValue);
    }

    /**
     * Runs inside the transaction opened in onEditMenuItem; the removal goes through the current
     * portfolio.
     */
    private void removePortfolioCoin(PortfolioAdapter.CoinRow row, Realm realm) {
        currentPortfolio().removeCoin(row.slug);
    }

    /**
     * Handles the manual-holding popup: 1 edits the balance, 2 deletes it, 3 toggles hidden; 2 and
     * 3 then refresh through updateHeader.
     */
    private boolean onEditMenuItem(PortfolioAdapter.CoinRow row, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showCoinBalanceDialog(row.slug);
                break;
            case 2:
                // removeCoin writes to Realm, so it is wrapped in a transaction.
                getRealm().executeTransaction(realm -> removePortfolioCoin(row, realm));

                updateHeader();
                break;
            case 3:
                // The selected-slug set is what marks a row hidden in PortfolioAdapter.refresh and
                // leaves the coin out of both charts.
                currentPortfolio().toggleSelectedSlug(row.slug);
                updateHeader();
                break;
        }

        return true;
    }

    /**
     * Popup for coins without a manual entry, which only offers the show/hide toggle under id 1.
     */
    private boolean onShowHideMenuItem(PortfolioAdapter.CoinRow row, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                currentPortfolio().toggleSelectedSlug(row.slug);
                updateHeader();
                break;
        }
        return true;
    }

    /**
     * Always returns true so a long press never also fires the item click.
     */
    private boolean onCoinLongClick(AdapterView<?> a, View v, int position, long id) {
        if (getActivity() == null) return true;

        PortfolioAdapter.CoinRow row = adapter.getItem(position);

        PopupMenu popup;

        if (row == null) return true;
        // Coins with a manual holding in the portfolio's coin list get edit and delete items
        // besides show/hide.
        if (currentPortfolio().getCoinList().where().equalTo("coinSlug", row.slug).count() > 0) {
            popup = new PopupMenu(getActivity(), v);
            popup.getMenu().add(0, 1, 0, R.string.edit_manual_input);
            popup.getMenu().add(0, 2, 1, R.string.delete_manual_input);

            // The label reflects the current state: hidden rows offer Show, others Hide; both map
            // to the same toggle.
            if (row.hidden)
                popup.getMenu().add(0, 3, 2, R.string.show);
            else
                popup.getMenu().add(0, 3, 2, R.string.hide);
            popup.setOnMenuItemClickListener(item -> onEditMenuItem(row, item));
            popup.show();
        } else {
            popup = new PopupMenu(getActivity(), v);
            if (row.hidden)
                popup.getMenu().add(0, 1, 0, R.string.show);
            else
                popup.getMenu().add(0, 1, 0, R.string.hide);
            popup.setOnMenuItemClickListener(item -> onShowHideMenuItem(row, item));
            popup.show();
        }

        return true;
    }

    private void onPriceClick(View view) {
        logEvent(AnalyticsEvent2.PriceContainer);
    }

    private void onAddButtonClick(View view) {
        showAddConnectionDialog();
    }

    /**
     * Opens a flow screen under the same request code 100 as portfolio management.
     */
    private void onPortfoliosClick(View view) {
        Intent portfolioSettings = new Intent(getActivity(), FlowActivity.class);
        portfolioSettings.putExtra("type", 12);
        startActivityForResult(portfolioSettings, 100);
    }

    /**
     * Writes seven axis time labels, starting with now at index 0 and stepping back one interval
     * per label. The span comes from SettingsFragment.hoursPerTimescale; for most scales it is
     * split into six gaps, so a 24-hour span gives a 4-hour step and the last label lands 24 hours
     * back.
     */
    private void updateTimescaleLabels(int timescale) {
        // update timescale labels
        Date date = new Date();

        long intervalInMs = TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescale]) / (timescaleLabels.length - 1);
        DateFormat labelFormat;
        switch (timescale) {
            case 2:
                labelFormat = new SimpleDateFormat("d EEE", Locale.getDefault());
                // Scale 2 divides by seven instead, so the oldest label sits six sevenths of the
                // span back.
                intervalInMs = TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescale]) / timescaleLabels.length;
                break;
            case 3:
                labelFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                break;
            case 4:
                labelFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
                break;
            case 5:
                // Scales 5 to 7 also reset the marker date format; only 6 and 7 add the year.
                dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                labelFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
                break;
            case 6:
            case 7:
                dateFormat = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                labelFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
                break;
            default:
                labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                break;
        }
        long dateComponent = date.getTime();

        for (int i = 0; i < timescaleLabels.length; i++) {
            TextView label = timescaleLabels[i];
            TextView subLabel = timescaleSubLabels[i];
            String timeLabel = labelFormat.format(date);

            // The formatted text is split at spaces: with two or more parts the first goes to the
            // main label and the second, upper-cased, to the sub-label; a single token such as an
            // HH:mm time goes to the sub-label for scales 0 and 1 and to the main label otherwise.
            String[] splitLabel = timeLabel.split(" ");
            if (splitLabel.length > 1) {
                label.setVisibility(View.VISIBLE);
                subLabel.setVisibility(View.VISIBLE);
                label.setText(splitLabel[0]);
                subLabel.setText(splitLabel[1].toUpperCase());
            } else {
                if (timescale <= 1) {
                    label.setVisibility(View.GONE);
                    subLabel.setVisibility(View.VISIBLE);
                    subLabel.setText(splitLabel[0]);
                } else {
                    label.setVisibility(View.VISIBLE);
                    subLabel.setVisibility(View.GONE);
                    label.setText(splitLabel[0]);
                }

            }
            // Moves the date one interval back for the next label.
            dateComponent -= intervalInMs;
            date.setTime(dateComponent);
        }
    }

    /**
     * Splits the chart's min-max range into four equal bands; with min 100 and max 200 the labels
     * read 100, 125, 150, 175 and 200, or dashes while amounts are hidden.
     */
    private void updateYAxisLabels() {
        float minPrice = chart.getMin();
        float maxPrice = chart.getMax();
        float range = maxPrice - minPrice;
        float quarterPrice = 0.25f * range + minPrice;
        float halfPrice = 0.5f * range + minPrice;
        float threeQuarterPrice = range * 0.75f + minPrice;
        yAxisLabels[0].setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(minPrice, currencyCode, true, false, false, true) : "---");
        yAxisLabels[1].setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(quarterPrice, currencyCode, true, false, false, true) : "---");
        yAxisLabels[2].setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(halfPrice, currencyCode, true, false, false, true) : "---");
        yAxisLabels[3].setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(threeQuarterPrice, currencyCode, true, false, false, true) : "---");
        yAxisLabels[4].setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(maxPrice, currencyCode, true, false, false, true) : "---");
    }

    /**
     * Maps a touch x to a data index, highlights that point and positions the value and time
     * labels above it.
     */
    private void updateChartMarker(float x) {
        if (chart.getSize() == 0) return;

        int touchedPointIndex;

        // Touches left of the chart's skip offset, or below 1 px, snap to the first point and x
        // moves to the offset so the labels follow; touches at or past the width pick the last
        // point.
        if (x <= chart.getSkipPx() || x < 1) {
            x = chart.getSkipPx();
            touchedPointIndex = 0;
        } else if (x >= chart.getWidth()) {
            touchedPointIndex = chart.getSize() - 1;
        } else {
            touchedPointIndex = chart.getIndexAt(x);
        }

        chart.highlight(touchedPointIndex);

        if (touchedPointIndex >= 0 && touchedPointIndex < chart.getSize()) {
            if (currentValueText.getVisibility() != View.VISIBLE) {
                currentValueText.setVisibility(View.VISIBLE);
                currentTimeText.setVisibility(View.VISIBLE);
            }
            // The index becomes a fraction of the span back from the last update: with 11 points,
            // index 5 is 50 %, so the time is lastUpdated minus half the actual timespan; the last
            // index maps to lastUpdated itself.
            double percentage = touchedPointIndex * 100.0 / (chart.getSize() - 1);
            Date date = new Date();
            date.setTime(chart.getLastUpdatedMs() - (long) (chart.getActualTimespanMs() * (100.0 - percentage) / 100.0));
            String markerText;
            // Scales 0 to 4 show date and time, 5 to 7 only the date; any other value leaves the
            // time label empty.
            switch (selectedTimescale) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    markerText = dateFormat.format(date) + " " + timeFormat.format(date);
                    break;
                case 5:
                case 6:
                case 7:
                    markerText = dateFormat.format(date);
                    break;
                default:
                    markerText = "";
                    break;
            }
            String currentText;
            // A single series shows one total; stacked series list each entry as "name value"
            // joined by bullets, and the trailing separator is removed with the regex.
            if (chart.isUnstacked()) {
                double valueAt = chart.getValueAt(touchedPointIndex);

                currentText = ChainUiUtils.formatCurrencyValue(valueAt, currencyCode, false, false, false, true);
            } else {
                currentText = "";

                for (Map.Entry<String, Float> entry : chart.getEntriesAt(touchedPointIndex)) {
                    currentText += entry.getKey() + " " + ChainUiUtils.formatCurrencyValue(entry.getValue(), currencyCode, true, false, false, true) + " • ";
                }

                currentText = currentText.replaceAll(" • $", "");
            }
            currentValueText.setText(currentText);
            currentTimeText.setText(markerText);
        }

        // Each label is centred on the touch x but kept between 0 and chartWidth: with a 200 px
        // label and x plus margin of 40, the centre moves to 100 so the label starts at 0.
        float textPosX = x + chartLeftMargin;
        if (textPosX - currentValueText.getWidth() / 2.0f < 0)
            textPosX = currentValueText.getWidth() / 2.0f;
        else if (textPosX + currentValueText.getWidth() / 2.0f > chartWidth)
            textPosX = chartWidth - currentValueText.getWidth() / 2.0f;

        currentValueText.setX(textPosX - currentValueText.getWidth() / 2.0f);

        // Same clamping for the time label, computed from its own width.
        textPosX = x + chartLeftMargin;
        if (textPosX - currentTimeText.getWidth() / 2.0f < 0)
            textPosX = currentTimeText.getWidth() / 2.0f;
        else if (textPosX + currentTimeText.getWidth() / 2.0f > chartWidth)
            textPosX = chartWidth - currentTimeText.getWidth() / 2.0f;

        currentTimeText.setX(textPosX - currentTimeText.getWidth() / 2.0f);
    }

    /**
     * Both labels are shown and hidden together, so checking one is enough.
     */
    private void hideCurrentValue() {
        if (currentValueText.getVisibility() != View.GONE) {
            currentValueText.setVisibility(View.GONE);
            currentTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Without a connection the loading indicator is hidden and a toast shown; the chart keeps its
     * current contents.
     */
    private void loadCoinsForChart() {
        if (NetworkStatus.isConnected()) {
            chartLoadingIndicator.setVisibility(View.VISIBLE);
            loadChartData();
        } else {
            if (getActivity() != null) {
                chartLoadingIndicator.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // loads chart data
    private void loadChartData() {
        // Maps the timescale index to the API period string; an unknown index returns without
        // touching the loading indicator.
        String timescale;
        switch (selectedTimescale) {
            case 0:
                timescale = "1h";
                break;
            case 1:
                timescale = "1d";
                break;
            case 2:
                timescale = "7d";
                break;
            case 3:
                timescale = "1m";
                break;
            case 4:
                timescale = "6m";
                break;
            case 5:
                timescale = "1y";
                break;
            case 6:
                timescale = "3y";
                break;
            case 7:
                timescale = "5y";
                break;
            default:
                // unknown timescale
                return;
        }

        List<Observable<Response<ChartResponse>>> requests = new ArrayList<>();
        // At most five chart requests go out per call.
        int maxChartRequests = 5;

        // load the chart for the entries
        RealmList<CoinEntity> holdings = currentPortfolio().getAllCoins();

        // Largest holdings first, so the request cap of five goes to the most valuable coins.
        holdings.sort((tk1, tk2) -> Double.compare(tk2.getValue(), tk1.getValue()));

        for (CoinEntity holding : holdings) {
            String slugKey = holding.getCoinSlug() + "_" + selectedTimescale;

            boolean chartOutdated = false;
            // A missing or older-than-five-minutes entry is replaced right away with an empty
            // CachedChart stamped now, so a second call within five minutes does not request the
            // same coin again even before the response arrives.
            if (!chartCache.containsKey(slugKey) || chartCache.get(slugKey).isExpired(TimeUnit.MINUTES.toMillis(5))) {
                chartOutdated = true;
                CachedChart ch = new CachedChart();
                ch.setUpdatedAt(System.currentTimeMillis());
                chartCache.put(slugKey, ch);
            }
            if (!chartOutdated) continue;
            // Requests go out only while under the cap, for holdings of at least 3 % of the
            // invested total (with 1,000 invested, 30 or more) and for slugs where
            // CurrencyRate.existsCrypto is false; refreshChartData applies a similar threshold
            // when drawing.
            if (requests.size() < maxChartRequests &&
                    !(holding.getValue() < currentPortfolio().getCurrentInvested() * 0.03) &&
                    !CurrencyRate.existsCrypto(holding.getCoinSlug(), false))
                requests.add(App.appRoot.getApi().getChartsResponse(ApiKeys.getApiKey(), timescale, ChainUiUtils.toSupportedCurrency(currencyCode), holding.getCoinSlug()));
        }

        // With nothing to fetch, the chart is redrawn from cache at once, which also hides the
        // loading indicator.
        if (requests.isEmpty()) {
            refreshChartData();
            return;
        }

        // Captured so responses are stored under the scale they were requested for, even if the
        // user switches scale meanwhile.
        final int requestedTimescale = selectedTimescale;
        Callback2<HashMap<String, ChartResponse>> chartSubscriber = new Callback2<HashMap<String, ChartResponse>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(HashMap<String, ChartResponse> result) {
                // Results arriving after the fragment is detached are not applied.
                if (isAdded()) {
                    for (Map.Entry<String, ChartResponse> entry : result.entrySet()) {
                        List<ChartEntry> entries = new ArrayList<>();
                        List<ChartResponse.PricePoint> points = entry.getValue().getPrices();

                        // convert prices when the currency isn't served directly
                        float rate = 1f;
                        // When the chosen currency is not one the API serves, prices in the
                        // supported currency are multiplied by
                        // CurrencyRate.getRateFor(currencyCode).
                        String supportedCurrency = ChainUiUtils.toSupportedCurrency(currencyCode);

                        if (!supportedCurrency.equals(currencyCode.toUpperCase())) {
                            rate = (float) CurrencyRate.getRateFor(currencyCode);
                        }

                        int startIndex = 0;

                        // For the 1h scale only the tail of the series is kept: with 288 points,
                        // ceil(288 / 24) is 12 and startIndex is 288 - 2 - 12 = 274, leaving 14
                        // points.
                        if (requestedTimescale == 0)
                            startIndex = points.size() - 2 - (int) Math.ceil(points.size() / 24.0);

                        for (int i = startIndex; i < points.size(); i++) {
                            ChartEntry ce = new ChartEntry();
                            ce.setClose((float) (points.get(i).value * rate));
                            entries.add(ce);
                        }

                        // Start and end times come from the first kept point and the last point.
                        long start = points.get(startIndex).time;
                        long end = points.get(points.size() - 1).time;

                        CachedChart cachedChart = new CachedChart();
                        cachedChart.setEntries(entries);
                        cachedChart.setStartTime(start);
                        cachedChart.setEndTime(end);
                        cachedChart.setUpdatedAt(System.currentTimeMillis());
                        // The key is rebuilt from the coinslugs query parameter and the captured
                        // scale, replacing the placeholder stored before the request.
                        chartCache.put(entry.getKey() + "_" + requestedTimescale, cachedChart);
                    }

                    refreshChartData();
                }

                onComplete();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                // Drops the empty placeholders for this scale so the next load requests those
                // coins again, then redraws from whatever cache remains.
                chartCache.entrySet().removeIf(e -> e.getKey().endsWith("_" + requestedTimescale) && e.getValue().isEmpty());
                if (isAdded()) refreshChartData();
            }
        };

        // zip waits for every request and combines the responses; an error in any of them goes to
        // onError instead.
        Observable.zip(requests, responses -> {
            HashMap<String, ChartResponse> responseHashMap = new HashMap<>();
            for (Object item : responses) {
                Response<ChartResponse> response = (Response<ChartResponse>) item;
                // Responses are kept only if successful with more than two price points, keyed by
                // the coinslugs query parameter of the request URL so each maps back to its coin;
                // others stay out of the map and their placeholders remain in the cache.
                if (response != null && response.isSuccessful() && response.body() != null &&
                        response.body().getPrices() != null && response.body().getPrices().size() > 2) {
                    HttpUrl url = response.raw().request().url();
                    String slugs = (url.queryParameter("coinslugs") != null ? url.queryParameter("coinslugs") : "");

                    if (!slugs.isEmpty()) {
                        responseHashMap.put(slugs, response.body());
                    }
                }
            }

            return responseHashMap;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chartSubscriber);
    }

    /**
     * Builds the series shown by the line chart from the cache and current holdings and hands them
     * to the chart.
     */
    private void refreshChartData() {
        Map<String, Double> groupedHoldings = new HashMap<>();
        List<CoinEntity> allHoldings = currentPortfolio().getAllCoins();
        // regroup the data
        for (CoinEntity holding : allHoldings) {
            // Hidden coins (those in the selected-slug set) are left out; several holdings of one
            // coin are summed.
            if (currentPortfolio().getSelectedSlugs().contains(holding.getCoinSlug())) {
                continue;
            }
            if (groupedHoldings.containsKey(holding.getCoinSlug())) {
                groupedHoldings.put(holding.getCoinSlug(), groupedHoldings.get(holding.getCoinSlug()) + holding.getValue());
            } else {
                groupedHoldings.put(holding.getCoinSlug(), holding.getValue());
            }
        }

        Map<String, CachedChart> result = new HashMap<>();
        float othersRawValueSum = 0;
        LinkedHashMap<String, Double> valueData = new LinkedHashMap<>();
        // replace the last entry of each cached chart with the current price
        for (Map.Entry<String, Double> holding : groupedHoldings.entrySet()) {
            String slugKey = holding.getKey() + "_" + selectedTimescale;
            // Coins above 3 % of the invested total with a non-empty cached series use it; with
            // 1,000 invested a 40 holding qualifies and a 25 one does not.
            if (chartCache.containsKey(slugKey) && !chartCache.get(slugKey).isEmpty() &&
                    holding.getValue() > currentPortfolio().getCurrentInvested() * 0.03) {

                if (!result.containsKey(slugKey)) {
                    CoinInfo coinInfo = getRealm().where(CoinInfo.class).equalTo("slug", holding.getKey()).findFirst();
                    if (coinInfo != null) {
                        // The cached series' last close is overwritten with the current CoinInfo
                        // price so the chart ends at the current price; this changes the cached
                        // object itself.
                        chartCache.get(slugKey).getEntries().get(chartCache.get(slugKey).getEntries().size() - 1).setClose((float) (coinInfo.getPrice(ChainUiUtils.toSupportedCurrency(currencyCode), currencyCode)));
                    }
                    result.put(holding.getKey(), chartCache.get(slugKey));
                    valueData.put(holding.getKey(), holding.getValue());
                }
            } else if (!result.containsKey(slugKey) && CurrencyRate.existsCrypto(holding.getKey(), false)) {

                // Slugs where CurrencyRate.existsCrypto holds get a flat ten-point series at
                // getRateFor(currencyCode) / getRateFor(slug).
                CachedChart chartV = new CachedChart();
                List<ChartEntry> entries = new ArrayList<>();
                float averagePrice = (float) (CurrencyRate.getRateFor(currencyCode) / CurrencyRate.getRateFor(holding.getKey()));
                for (int i = 0; i < 10; i++) {
                    entries.add(new ChartEntry(
                            averagePrice, averagePrice, averagePrice, averagePrice, 1));
                }
                chartV.setEntries(entries);

                result.put(holding.getKey(), chartV);
                valueData.put(holding.getKey(), holding.getValue());
            } else {
                // Everything else is summed into a single flat "other" series.
                othersRawValueSum += holding.getValue();
            }
        }

        if (othersRawValueSum > 0) {
            CachedChart other = new CachedChart();
            List<ChartEntry> entries = new ArrayList<>();
            // The other series holds the summed fiat value itself, while the cached coin series
            // hold price closes; the chart receives both together with the invested total.
            float othersValue = othersRawValueSum;
            for (int i = 0; i < 10; i++) {
                entries.add(new ChartEntry(
                        othersValue, othersValue, othersValue, othersValue, 1));
            }
            other.setEntries(entries);
            result.put(getString(R.string.other), other);
            valueData.put(getString(R.string.other), (double) othersRawValueSum);
        }


        // updateSeries returns whether the chart is shown; axis labels are refreshed only then,
        // and the marker is hidden because its index may no longer match the new data.
        boolean chartVisible = chart.updateSeries(result,
                (float) currentPortfolio().getCurrentInvested(),
                selectedTimescale,
                currentPortfolio().getDisplayName());

        if (chartVisible) {
            updateYAxisLabels();
            hideCurrentValue();
        }


        // Labels are rewritten on every redraw so they move with the current time.
        updateTimescaleLabels(selectedTimescale);

        chartLoadingIndicator.setVisibility(View.GONE);

    }

    /**
     * Opens the default Realm on first use or after onPause closed it; Realm instances are
     * confined to their thread, so this serves main-thread callers.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        return realm;
    }

    /**
     * Resolution order: the cached object if still valid, then the portfolio named in the
     * default_portfolio preference, then the first stored portfolio, and finally a newly created
     * default one; the chosen name is written back to the preference.
     */
    private PortfolioModel currentPortfolio() {
        if (portfolio == null || !portfolio.isValid()) { // need recheck or loading first time
            String portfolioName = Prefs.getString("default_portfolio", getString(R.string.default_portfolio_name));
            portfolio = getRealm().where(PortfolioModel.class).equalTo("name", portfolioName).findFirst();
            if (portfolio == null) { // if portfolio not found, we have to get new
                if (getRealm().where(PortfolioModel.class).count() > 0) {
                    portfolio = getRealm().where(PortfolioModel.class).findFirst();
                }

                if (portfolio == null) { // really, really not found, so we have to create new
                    getRealm().executeTransaction(this::createDefaultPortfolio);
                }

                Prefs.putString("default_portfolio", portfolio.getDisplayName());
            }
        }
        return portfolio;
    }

    /**
     * The literal "$0.00" is treated as a zero total: the change figures are hidden and the value
     * shortened to "$0". The flag tells the ticker view whether to animate.
     */
    private void setTotalValue(String value, Boolean updateText) {
        if (value.equals("$0.00")) {
            changesContainer.setVisibility(View.GONE);
            value = "$0";
        } else changesContainer.setVisibility(View.VISIBLE);
        portfolioValueView.setText(value, updateText);
    }

    /**
     * Toggles between the empty layout and the portfolio views; when not empty only the chart
     * layout of the selected tab is shown, tab 0 being the pie chart.
     */
    private void showEmptyState(boolean isEmpty) {
        if (!isEmpty) {
            if (chartTabs.getSelectedTabPosition() == 0)
                pieChartLayout.setVisibility(View.VISIBLE);
            else lineChartLayout.setVisibility(View.VISIBLE);
            chartTabs.setVisibility(View.VISIBLE);
            entriesList.setVisibility(View.VISIBLE);
            changesContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            pieChartLayout.setVisibility(View.GONE);
            lineChartLayout.setVisibility(View.GONE);
            chartTabs.setVisibility(View.GONE);
            entriesList.setVisibility(View.GONE);
            changesContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    private void updateChangeLabels() {
        if (valueMode == PortfolioFragment.ValueMode.FIAT) {
            // Fiat mode turns each percentage into an amount of the invested total: 5 % of 2,000
            // gives 100.
            double valueFiat = currentPortfolio().getCurrentValue() * currentPortfolio().getCurrentInvested() / 100;
            double change24h = currentPortfolio().getCurrentChange() * currentPortfolio().getCurrentInvested() / 100;
            double profit = currentPortfolio().getCurrentProfit() * currentPortfolio().getCurrentInvested() / 100;

            // The three labels show getCurrentValue, getCurrentChange and getCurrentProfit in that
            // order, with an arrow for the sign.
            last1hText.setText(ChainUiUtils.formatCurrencyValue(valueFiat * 1, currencyCode, true, false, false, true) + ((valueFiat > 0) ? " ↑" : (valueFiat < 0) ? " ↓" : ""));
            last24hText.setText(ChainUiUtils.formatCurrencyValue(change24h * 1, currencyCode, true, false, false, true) + ((change24h > 0) ? " ↑" : (change24h < 0) ? " ↓" : ""));
            last7dText.setText(ChainUiUtils.formatCurrencyValue(profit * 1, currencyCode, true, false, false, true) + ((profit > 0) ? " ↑" : (profit < 0) ? " ↓" : ""));
        } else {
            // Percent mode prints two decimals in the device locale, with a plus sign and up arrow
            // for gains and a down arrow for losses; zero gets neither.
            last1hText.setText(String.format(Locale.getDefault(), (currentPortfolio().getCurrentValue() > 0) ? "+%.2f%% ↑" : (currentPortfolio().getCurrentValue() < 0) ? "%.2f%% ↓" : "%.2f%%", currentPortfolio().getCurrentValue()));
            last24hText.setText(String.format(Locale.getDefault(), (currentPortfolio().getCurrentChange() > 0) ? "+%.2f%% ↑" : (currentPortfolio().getCurrentChange() < 0) ? "%.2f%% ↓" : "%.2f%%", currentPortfolio().getCurrentChange()));
            last7dText.setText(String.format(Locale.getDefault(), (currentPortfolio().getCurrentProfit() > 0) ? "+%.2f%% ↑" : (currentPortfolio().getCurrentProfit() < 0) ? "%.2f%% ↓" : "%.2f%%", currentPortfolio().getCurrentProfit()));
        }

        if (getActivity() != null) {
            int defaultColor = ColorUtils.getColor(getContext(), R.color.percentage_base);
            int greenColor = ColorUtils.getColor(getContext(), R.color.percentage_gain);
            int redColor = ColorUtils.getColor(getContext(), R.color.percentage_loss);
            // Adaptive colors blend from the base color toward gain or loss by a factor from
            // ChainUiUtils.getScaleFactor; without them zero and gains are plain green and losses
            // red.
            if (Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true)) {
                float scaleFactor = ChainUiUtils.getScaleFactor(currentPortfolio().getCurrentValue());
                last1hText.setTextColor(ColorBlender.blend(defaultColor, (currentPortfolio().getCurrentValue() >= 0) ? greenColor : redColor, scaleFactor));

                scaleFactor = ChainUiUtils.getScaleFactor(currentPortfolio().getCurrentChange());
                last24hText.setTextColor(ColorBlender.blend(defaultColor, (currentPortfolio().getCurrentChange() >= 0) ? greenColor : redColor, scaleFactor));

                scaleFactor = ChainUiUtils.getScaleFactor(currentPortfolio().getCurrentProfit());
                last7dText.setTextColor(ColorBlender.blend(defaultColor, (currentPortfolio().getCurrentProfit() >= 0) ? greenColor : redColor, scaleFactor));
            } else {
                last1hText.setTextColor((currentPortfolio().getCurrentValue() >= 0) ? greenColor : redColor);
                last24hText.setTextColor((currentPortfolio().getCurrentChange() >= 0) ? greenColor : redColor);
                last7dText.setTextColor((currentPortfolio().getCurrentProfit() >= 0) ? greenColor : redColor);
            }
        }
    }

    /**
     * Called after every portfolio refresh: redraws the total, updates the labels, then shows
     * either the empty state or the change labels, list and line chart.
     */
    private void refreshPortfolioValue(double prevValue) {
        if (portfolioVisible) {
            String portfolioValueText = ChainUiUtils.formatCurrencyValue(currentPortfolio().getCurrentInvested(), currencyCode, false, false, false, true);
            // Animation needs the text to change, the total to move and a nonzero previous value,
            // so the 0 passed from onActivityResult never animates.
            if (portfolioValueView.getText().equals(portfolioValueText) || currentPortfolio().getCurrentInvested() == prevValue || prevValue == 0)
                setTotalValue(portfolioValueText, false);
            else {
                setTotalValue(portfolioValueText, true);
                // Flashes the gain or loss color and fades to the normal text color over 2
                // seconds; the sign of the difference picks the start color.
                animateValueColor(portfolioValueView, 2000, R.color.colorText, true, currentPortfolio().getCurrentInvested() - prevValue);
            }
        } else setTotalValue("---", false);

        String infoLabel;
        String info = currentPortfolio().getDisplayName();
        // Names longer than 25 characters are cut to 25 and given two dots, so a 30-character name
        // shows 27 characters.
        if (info.length() > 25) info = info.substring(0, 25) + "..";
        infoLabel = info;

        ((TextView) rootView.findViewById(R.id.info_label)).setText(infoLabel);

        DateFormat df = new SimpleDateFormat("h:mm a");
        ((TextView) rootView.findViewById(R.id.time_label)).setText(" • " + df.format(new Date()));

        // Ends the progress state started in updateHeader.
        progressBar.setVisibility(View.GONE);

        if (currentPortfolio().isEmpty()) showEmptyState(true);
        else {
            showEmptyState(false);
            updateChangeLabels();
            adapter.refresh();
            // adapter.refresh also rebuilds the pie chart; loadCoinsForChart updates the line
            // chart.
            loadCoinsForChart();
        }
    }

    /**
     * Used after a portfolio is created or the manage screen returns 101; the cache is cleared
     * because chart keys do not include the portfolio.
     */
    private void reloadPortfolio() {
        portfolio = getRealm().where(PortfolioModel.class).equalTo("name", Prefs.getString("default_portfolio", getString(R.string.default_portfolio_name))).findFirst();
        chartCache.clear();
        adapter.refresh();
        updateHeader();
    }

    /**
     * Animates the view's textColor from a gain, loss or base color, picked by the sign of change,
     * to toColor over the given duration.
     */
    private void animateValueColor(TickerView view, long duration, int toColor, boolean isPriceUpdate, double change) {
        if (getActivity() != null) {
            int fromColor;
            if (change > 0)
                fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_gain);
            else if (change < 0)
                fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_loss);
            else
                fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_base);

            ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "textColor", new ArgbEvaluator(),
                    fromColor, ColorUtils.getColor(getActivity(), toColor));
            objectAnimator.setDuration(duration);
            objectAnimator.start();
        }
    }

    /**
     * Entry point for a full refresh: shows the updating state, remembers the current total and
     * asks the portfolio model to refresh; the callback hands that total to refreshPortfolioValue
     * for the change animation.
     */
    private void updateHeader() {
        if (getActivity() == null || !isAdded()) return;

        String infoLabel;
        String info = currentPortfolio().getDisplayName();
        if (info.length() > 25) info = info.substring(0, 25) + "..";
        infoLabel = info;

        ((TextView) rootView.findViewById(R.id.info_label)).setText(infoLabel);
        ((TextView) rootView.findViewById(R.id.time_label)).setText(" • " + getString(R.string.msg_updating));
        progressBar.setVisibility(View.VISIBLE);

        // Captured before refreshAll so the callback can compare old and new totals.
        final double prevValue = currentPortfolio().getCurrentInvested();

        currentPortfolio().refreshAll(list -> onPortfolioChanged(prevValue, list));
    }

    /**
     * Runs on the io scheduler: emits a transparent drawable for the "other" slice at once and
     * starts a Glide load for each coin logo, whose listener emits its result later, one emission
     * per key position.
     */
    private void loadCoinLogos(List<String> keys, ObservableEmitter<Pair<Integer, Drawable>> emitter) throws Exception {
        for (int position = 0; position < keys.size(); position++) {
            if (keys.get(position).equals(getResources().getString(R.string.other))) {
                emitter.onNext(new Pair<>(position, new ColorDrawable(Color.TRANSPARENT)));
                continue;
            }
            // Loads start only while ImageLoader.isContextAlive reports the activity alive.
            if (ImageLoader.isContextAlive(requireActivity()))
                Glide.with(requireActivity()).load(ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + keys.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new LogoLoadListener(emitter, position))
                        .submit();
        }
    }

    // reports the loaded logo (or none on failure) of the slice at the given position
    private class LogoLoadListener implements RequestListener<Drawable> {
        /**
         * Emits the drawable, or null on failure, with the slice position, so a failed load still
         * reports its slice.
         */
        private final ObservableEmitter<Pair<Integer, Drawable>> emitter;
        private final int position;

        LogoLoadListener(ObservableEmitter<Pair<Integer, Drawable>> emitter, int position) {
            this.emitter = emitter;
            this.position = position;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            emitter.onNext(new Pair<>(position, null));
            // Returning false lets Glide carry on with its usual handling of the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            emitter.onNext(new Pair<>(position, resource));
            return false;
        }
    }

    /**
     * Runs inside an async Realm transaction on a background thread, using the transaction's own
     * realm for name lookups. Each slice's share is its value over the total times 100: 250 of
     * 1,000 gives 25; the name falls back to the key when no CoinInfo exists.
     */
    private void buildPieEntries(List<String> keys, List<CustomPieChartDataEntry> entries, LinkedHashMap<String, Double> data, double totalValue, Map<Integer, Integer> colors, Map<Integer, String> labels, Realm realm) {
        for (int position = 0; position < keys.size(); position++) {

            CoinInfo info = realm.where(CoinInfo.class).equalTo("slug", keys.get(position)).findFirst();
            entries.add(new CustomPieChartDataEntry((float) (data.get(keys.get(position)) / totalValue * 100),
                    colors.get(position),
                    labels.get(position),
                    info == null ? keys.get(position) : info.getName(),
                    ChainUiUtils.formatCurrencyValue(data.get(keys.get(position)), currencyCode, false, false, false, true)));
        }
    }

    private void setPieData(List<CustomPieChartDataEntry> entries) {
        // The async transaction may finish after the fragment is gone, in which case the data is
        // dropped.
        if (!isAdded() || isDetached()) return;
        CustomPieChartData data = new CustomPieChartData(entries);
        pieChart.setChartData(data);
    }

    /**
     * Called on the main thread for each logo result: picks a slice color from the logo, stores
     * the slice's icon label, and once every key has a color builds the entries and hands them to
     * the pie chart.
     */
    private void extractLogoColor(Map<Integer, Integer> colors, List<String> keys, Map<Integer, String> labels, LinkedHashMap<String, Double> data, double totalValue, Pair<Integer, Drawable> drawable) throws Exception {

        Bitmap bitmap = ChainUiUtils.drawableToBitmap(drawable.second);

        if (bitmap != null) {
            int c = ChainUiUtils.extractDominantColor(bitmap);
            // A dominant color of 0, or one with contrast of 1.5 or less against the primary
            // color, falls back to royal blue; a drawable that yields no bitmap uses the other
            // accent color resource.
            if (c == 0 || ColorBlender.calculateContrast(c, getResources().getColor(R.color.colorPrimary, requireActivity().getTheme())) <= 1.5)
                colors.put(drawable.first, getResources().getColor(R.color.accent_royal_blue, requireActivity().getTheme()));
            else colors.put(drawable.first, c);
        } else
            colors.put(drawable.first, getResources().getColor(R.color.colorAccentRoyalBlue, requireActivity().getTheme()));
        // the "other" slice has no icon url
        if (keys.get(drawable.first).equals(getResources().getString(R.string.other)))
            labels.put(drawable.first, "");
        else
            labels.put(drawable.first, ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + keys.get(drawable.first));

        // Colors are keyed by position, so the size reaches the key count only after every
        // position has reported once.
        if (colors.size() != keys.size()) return;

        List<CustomPieChartDataEntry> entrieslist = new ArrayList<>();

        // Entries are built in the background transaction and applied in the success callback on
        // the calling thread.
        getRealm().executeTransactionAsync(realm -> buildPieEntries(keys, entrieslist, data, totalValue, colors, labels, realm), () -> setPieData(entrieslist));
    }

    /**
     * Groups visible holdings by coin, keeps coins above 3 % of the invested total (or where
     * CurrencyRate.existsCrypto holds) as slices and folds the rest into one "other" slice.
     */
    private void updatePieChart() {
        Map<String, Double> holdings = new HashMap<>();

        for (CoinEntity h : currentPortfolio().getAllCoins()) {
            if (currentPortfolio().getSelectedSlugs().contains(h.getCoinSlug())) continue;
            double valueFiat = holdings.containsKey(h.getCoinSlug()) ? holdings.get(h.getCoinSlug()) : 0;
            holdings.put(h.getCoinSlug(), valueFiat + h.getValue());
        }

        LinkedHashMap<String, Double> data = new LinkedHashMap<>();

        float otherRawValue = 0;

        for (Map.Entry<String, Double> entry : holdings.entrySet()) {
            String coinTimescaleSlug = entry.getKey() + "_" + selectedTimescale;

            if (entry.getValue() > currentPortfolio().getCurrentInvested() * 0.03) {
                if (!data.containsKey(coinTimescaleSlug))
                    data.put(entry.getKey(), entry.getValue());
            } else if (!data.containsKey(coinTimescaleSlug) && CurrencyRate.existsCrypto(entry.getKey(), false)) {
                data.put(entry.getKey(), entry.getValue());
            } else {
                otherRawValue += entry.getValue();
            }
        }
        if (otherRawValue > 0)
            data.put(getString(R.string.other), (double) otherRawValue);

        showPieChart(data, currentPortfolio().getCurrentInvested());
    }

    private void showPieChart(LinkedHashMap<String, Double> data, double totalValue) {
        // An empty map clears the chart instead of starting logo loads.
        if (data.isEmpty()) {
            pieChart.clear();
            return;
        }
        List<String> keys = new ArrayList<>(data.keySet());
        Map<Integer, Integer> colors = new HashMap<>();
        Map<Integer, String> labels = new HashMap<>();
        // Logo loading runs on io and each emitted pair is handled on the main thread; errors are
        // recorded to Crashlytics, and the subscription is held in disposables until
        // onDestroyView.
        Observable<Pair<Integer, Drawable>> request = Observable.create(emitter -> loadCoinLogos(keys, emitter));
        disposables.add(request.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(pair ->
                extractLogoColor(colors, keys, labels, data, totalValue, pair), error -> FirebaseCrashlytics.getInstance().recordException(error)));
    }

    /**
     * Builds four tabs in insertion order: pie, line and two area charts; positions 0 to 3 are
     * used by the listener, showEmptyState and showChartInfo.
     */
    private void setupChartTabs(View view) {
        Map<String, Integer> tabs = new LinkedHashMap<>();
        tabs.put("Pie chart", R.drawable.ic_chart_pie);
        tabs.put("Line chart", R.drawable.ic_chart_line);
        tabs.put("Area chart I", R.drawable.ic_chart_bar_square);
        tabs.put("Area chart II", R.drawable.ic_chart_bar_alt_square);

        chartTabs = view.findViewById(R.id.charts_tabs);
        chartTabs.setTabs(tabs);

        chartTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Does nothing while the portfolio is empty, leaving the empty layout in place;
            // positions 1 to 3 share the line chart view with modes 0, 2 and 1.
            private void applyTabSelection(TabLayout.Tab tab) {
                if (currentPortfolio().isEmpty()) return;
                String type;
                switch (tab.getPosition()) {
                    case 0:
                        type = AnalyticsParam.PieChart.getValue();
                        pieChartLayout.setVisibility(View.VISIBLE);
                        lineChartLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        type = AnalyticsParam.LineChart.getValue();
                        pieChartLayout.setVisibility(View.GONE);
                        lineChartLayout.setVisibility(View.VISIBLE);
                        chart.setMode(0);
                        break;
                    case 2:
                        type = AnalyticsParam.AreaChart1.getValue();
                        pieChartLayout.setVisibility(View.GONE);
                        lineChartLayout.setVisibility(View.VISIBLE);
                        chart.setMode(2);
                        break;
                    case 3:
                        type = AnalyticsParam.AreaChart2.getValue();
                        pieChartLayout.setVisibility(View.GONE);
                        lineChartLayout.setVisibility(View.VISIBLE);
                        chart.setMode(1);
                        break;
                    default:
                        type = "";
                        break;
                }
                // Switching to a line or area view clears any highlight and marker and recomputes
                // the axis labels for the new mode.
                if (tab.getPosition() != 0) {
                    chart.clearHighlight();
                    hideCurrentValue();
                    updateYAxisLabels();
                }

                // The chosen tab is saved and restored by selectTab at the end of setupChartTabs.
                Prefs.setChartTab(tab.getPosition());

                AnalyticsEvent event = createEvent();
                event.putString(AnalyticsParam.PortfolioChartType, type);
                Analytics.logEvent(AnalyticsEvent2.ChartSwitcher, event);
            }

            private void postTabSelection(TabLayout.Tab tab) {
                // Posting runs the work on a later main-thread message, by which time
                // bindChartViews has set the chart views.
                requireView().post(() -> applyTabSelection(tab));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                requireActivity().runOnUiThread(() -> postTabSelection(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Restores the saved tab; the listener acts only through onTabSelected, so a reselection
        // does nothing.
        chartTabs.selectTab(chartTabs.getTabAt(Prefs.getChartTab()));

        aboutChartText.setOnClickListener(this::showChartInfo);
    }


    /**
     * Shows a fixed explanation for the selected tab; any other position shows nothing.
     */
    private void showChartInfo(View v) {

        switch (chartTabs.getSelectedTabPosition()) {
            case 0:
                new InfoDialog2().show(requireContext(), "Pie Chart", "The pie chart shows the weight each crypto holding has to the whole portfolio.\nEach crypto is represented by a slice of the piece relative to its size in the portfolio, along with the percentage of the whole.", () -> null);
                break;
            case 1:
                new InfoDialog2().show(requireContext(), "Line Chart", "The line chart tracks the value of the portfolio over a period of time, where each data point is plotted on the graph and connected by a line.", () -> null);
                break;
            case 2:
                new InfoDialog2().show(requireContext(), "Area chart I", "The area chart I merges a line and bar chart to show the evolution of each crypto holding's value over time and stacked up in the same graph.\nThe height of each area is determined by the weight the crypto holding value has in the portfolio.", () -> null);
                break;
            case 3:
                new InfoDialog2().show(requireContext(), "Area chart II", "The area chart II shows the changes in value of each crypto holding, with the data points plotted as a line graph and the area filled in.\nAll values can be visualized in the same graph.", () -> null);
                break;
        }
    }


    /**
     * One dialog for adding and editing manual balances. A null slug preselects bitcoin and lets
     * the user pick a coin; a given slug dims the coin button and locks it. info[0] holds the
     * chosen slug so the lambdas can update it.
     */
    private void showCoinBalanceDialog(String slug) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.popup_portfolio_set_coin_balance, null);
        builder.setView(dialogView);
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Grouping is off so amounts are written and parsed without thousands separators.
        numberFormat.setGroupingUsed(false);
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        TextView title = dialogView.findViewById(R.id.dialog_title);
        View coinBtn = dialogView.findViewById(R.id.btn_crypto);
        ImageView arrowIcon = dialogView.findViewById(R.id.arrow_icon);
        ImageView icon = coinBtn.findViewById(R.id.iw_icon);
        TextView symbol = coinBtn.findViewById(R.id.tv_crypto);
        TextView suffix = dialogView.findViewById(R.id.textFieldSuffix);

        TextInputEditText textFieldValue = dialogView.findViewById(R.id.textFieldValue);

        Button cancelButton = dialogView.findViewById(R.id.button_cancel);
        Button doneButton = dialogView.findViewById(R.id.button_done);

        AlertDialog dialog = builder.create();

        final String[] info = {""};
        info[0] = slug == null ? "bitcoin" : slug;

        CurrencyPicker.ItemSelectionListener itemSelectionListener = (c, position) ->
                fillCoinDialog(info, icon, symbol, suffix, textFieldValue, numberFormat, c, position);

        CoinInfo coinInfo = getRealm().where(CoinInfo.class).equalTo("slug", info[0]).findFirst();
        // Prefills through the same listener as the picker, so icon, symbol and current amount
        // appear; without CoinInfo the fields stay empty.
        if (coinInfo != null) {
            itemSelectionListener.onItemSelected(new CoinRegistry(coinInfo.getSlug(), coinInfo.getSymbol(), coinInfo.getName(), 0, ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + coinInfo.getSlug()), 0);
        }

        if (slug == null) {
            coinBtn.setOnClickListener(v -> pickCoin(itemSelectionListener, v));
        } else {
            title.setText(R.string.edit_manual_input);
            coinBtn.setForeground(new ColorDrawable(ColorUtils.getColor(requireContext(), R.color.colorBackgroundDisabled)));
            arrowIcon.setVisibility(View.INVISIBLE);
        }

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        doneButton.setOnClickListener(v -> onManualInputOk(numberFormat, textFieldValue, separator, info, dialog, v));

        dialog.show();
    }

    /**
     * Saves in a transaction, refreshes through updateHeader and closes the dialog; the event logs
     * the chosen slug.
     */
    private void onManualInputOk(NumberFormat numberFormat, TextInputEditText textFieldValue, char separator, String[] info, AlertDialog dialog, View v) {
        getRealm().executeTransaction(r -> saveManualHolding(numberFormat, textFieldValue, separator, info, r));
        updateHeader();
        dialog.dismiss();

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.CoinSlug, info[0]);
        event.putEvent(AnalyticsParam.FirebaseScreenName, getScreenName());
        Analytics.logEvent(AnalyticsEvent2.AddConnectionManualInputOK, event);
    }

    /**
     * Both '.' and ',' become the locale's decimal separator before parsing: in a locale using ','
     * the input "2.5" becomes "2,5" and parses to 2.5. A parse failure leaves 0, and 0 removes the
     * coin instead of storing a zero balance.
     */
    private void saveManualHolding(NumberFormat numberFormat, TextInputEditText textFieldValue, char separator, String[] info, Realm r) {
        double value = 0;
        try {
            String valueStr = textFieldValue.getText().toString().replace('.', separator).replace(',', separator).trim();
            Number number = numberFormat.parse(valueStr);
            value = number.doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (value == 0) currentPortfolio().removeCoin(info[0]);
        else currentPortfolio().updateCoinBalance(info[0], value);
    }

    /**
     * Applies a picked coin: stores its id in info[0], loads the icon only when it has a URL, and
     * prefills the amount of an existing manual holding or clears the field.
     */
    private void fillCoinDialog(String[] info, ImageView icon, TextView symbol, TextView suffix, TextInputEditText textFieldValue, NumberFormat numberFormat, CoinRegistry c, int position) {
        info[0] = c.getId();
        if (!c.getIconUrl().isEmpty()) {
            ShimmerDrawable placeholder = MyGlideModule.createDefaultShimmer(getActivity());
            ImageLoader.loadWithPlaceholder(icon, c.getIconUrl(), CacheDuration.Days3, placeholder);
        }
        symbol.setText(c.getSymbol() + " - " + c.getName());
        suffix.setText(c.getSymbol());
        CoinEntity holding = currentPortfolio().getCoinList().where().equalTo("coinSlug", info[0]).findFirst();
        if (holding != null) textFieldValue.setText(ChainUiUtils.formatDecimal(numberFormat, holding.getAmount()));
        else textFieldValue.setText(null);
    }

    private void pickCoin(CurrencyPicker.ItemSelectionListener itemSelectionListener, View v) {
        CurrencyPicker.showCoinPicker(getChildFragmentManager(), itemSelectionListener);
    }

    /**
     * Three-way chooser: manual input opens the balance dialog, while wallet and exchange open
     * PortfolioSettingsFragment dialogs that call updateHeader when done.
     */
    private void showAddConnectionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        final View view = getLayoutInflater().inflate(R.layout.popup_portfolio_add, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        final Button manualInputButton = view.findViewById(R.id.button_manual);
        final Button walletButton = view.findViewById(R.id.button_wallet);
        final Button exchangeButton = view.findViewById(R.id.button_exchange);
        final Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        manualInputButton.setOnClickListener(v -> onManualInputClick(dialog, v));

        walletButton.setOnClickListener(v -> onWalletClick(dialog, v));

        exchangeButton.setOnClickListener(v -> onExchangeClick(dialog, v));

        dialog.show();

        logEvent(AnalyticsEvent2.AddConnection);
    }

    private void onManualInputClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        showCoinBalanceDialog(null);
        logEvent(AnalyticsEvent2.AddConnectionManualInput);
    }

    private void onWalletClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        PortfolioSettingsFragment.showAddWalletDialog(currentPortfolio().getDisplayName(), getActivity(), getChildFragmentManager(), rootView, this::updateHeader);
        logEvent(AnalyticsEvent2.AddConnectionWallet);
    }

    private void onExchangeClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        PortfolioSettingsFragment.showAddExchangeDialog(currentPortfolio().getDisplayName(), getActivity(), getChildFragmentManager(), rootView, this::updateHeader);
        logEvent(AnalyticsEvent2.AddConnectionExchange);
    }

    /**
     * Maps a connection type to its analytics value, falling back to an empty string for unknown
     * types.
     */
    private void logConnectionClick(int connectionType) {
        ConnectionType type = ConnectionType.fromValue(connectionType);
        String value = type != null ? type.getValue() : "";

        AnalyticsEvent event = new AnalyticsEvent();
        event.putEvent(AnalyticsParam.FirebaseScreenName, getScreenName());
        event.putString(AnalyticsParam.ConnectionType, value);
        Analytics.logEvent(AnalyticsEvent2.CoinContainerConnection, event);
    }

    /**
     * Refreshes when the screen becomes visible and resubscribes to the coin list, passing the
     * previous subscriber to NetworkStatus.observe.
     */
    @Override
    public void onScreenShown() {
        if (!currentPortfolio().isEmpty()) {
            adapter.refresh();
            updateHeader();
        }

        coinsSubscriber = NetworkStatus.observe(coinsSubscriber, this::saveCoins);
    }

    /**
     * Writes on Realm's background thread, so saveCoins(coins, realm) must only use the
     * transaction's realm.
     */
    private void saveCoins(List<CoinInfo> coins) {
        getRealm().executeTransactionAsync(realm -> saveCoins(coins, realm));
    }

    /**
     * Replaces the whole CoinInfo table, then deletes any holding whose slug no longer has a
     * CoinInfo and for which CurrencyRate.existsCrypto is false.
     */
    private void saveCoins(List<CoinInfo> coins, Realm realm) {
        realm.delete(CoinInfo.class);
        realm.copyToRealmOrUpdate(coins);

        for (CoinEntity holding : realm.where(CoinEntity.class).findAll()) {
            if (realm.where(CoinInfo.class).equalTo("slug", holding.getCoinSlug()).findFirst() == null && !CurrencyRate.existsCrypto(holding.getCoinSlug(), false))
                holding.deleteFromRealm();
        }

        // This runs on the background thread, so the refresh is sent to the UI thread.
        if (isAdded()) {
            requireActivity().runOnUiThread(this::updateHeader);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launches use request code 100: 101 reloads the default portfolio, 102 rereads
        // visibility and refreshes with prevValue 0 so nothing animates; other results go to the
        // superclass.
        if (requestCode == 100) {
            if (resultCode == 101) {
                reloadPortfolio();
                return;
            }
            if (resultCode == 102) {
                portfolioVisible = Prefs.getBoolean("isPortfolioVisible", true);
                refreshPortfolioValue(0);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private enum ValueMode { PERCENT, FIAT }

    /**
     * Row adapter built from the current portfolio's holdings; refresh replaces all rows, and
     * getView resolves coin info, connection labels and the animated fiat value per row.
     */
    private class PortfolioAdapter extends ArrayAdapter<PortfolioAdapter.CoinRow> {

        /**
         * Rows keep previousValue only while the same portfolio stays shown, checked by this name.
         */
        private String lastPortfolioName = "";
        /**
         * Time of the last refresh; getView animates value changes only within 2 seconds of it.
         */
        private long lastUpdateMs = 0;

        /**
         * Read at creation and again on every refresh.
         */
        private boolean adaptiveColors = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true);

        private PortfolioAdapter(Context context) {
            super(context, R.layout.item_portfolio_coin);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoinRow coin = getItem(position);
            View row;
            if (convertView == null) {
                // New rows cache their child views in a RowHolder tag and recycled rows reuse it,
                // so each branch below must reset the views it touches.
                row = LayoutInflater.from(getContext()).inflate(R.layout.item_portfolio_coin, null);
                RowHolder holder = new RowHolder();
                holder.setCoinLayout((LinearLayout) row.findViewById(R.id.coin_layout));
                holder.setSymbol((TextView) row.findViewById(R.id.symbol));
                holder.setPrice((TextView) row.findViewById(R.id.price));
                holder.setValue((TextView) row.findViewById(R.id.value));
                holder.setValueFiat((TickerView) row.findViewById(R.id.valueFiat));
                holder.getValueFiat().setCharacterLists(TickerUtils.provideNumberList());
                holder.getValueFiat().setTypeface(ResourcesCompat.getFont(requireContext(), R.font.asap));
                holder.setPercentageContainer((RelativeLayout) row.findViewById(R.id.percentageContainer));
                holder.setLast1h((TextView) row.findViewById(R.id.last1h));
                holder.setLast24h((TextView) row.findViewById(R.id.last24h));
                holder.setLast7d((TextView) row.findViewById(R.id.last7d));
                holder.setLogo((ImageView) row.findViewById(R.id.logo));

                holder.setSingleLayout(row.findViewById(R.id.single_connection_layout));
                holder.setSingleIcon((ImageView) row.findViewById(R.id.single_connection_icon));
                holder.setSingleLabel((TextView) row.findViewById(R.id.single_connection_label));
                holder.setMultiConnections((FlexboxLayout) row.findViewById(R.id.multi_connections_layout));
                row.setTag(holder);
            } else {
                row = convertView;
            }

            RowHolder holder = (RowHolder) row.getTag();


            holder.getPercentageContainer().setVisibility(View.VISIBLE);

            // Hidden rows get a dimming foreground; the else branch clears it on recycled rows.
            if (coin.hidden)
                row.setForeground(new ColorDrawable(ColorUtils.getColor(getContext(), R.color.colorBackgroundDisabled)));
            else
                row.setForeground(null);


            CoinInfo coinInfo = getRealm().where(CoinInfo.class).equalTo("slug", coin.slug).findFirst();
            // Without CoinInfo the slug is looked up in CoinRegistry; a match shows the slug, the
            // rate from CurrencyRate and a bundled icon, and hides the percentages.
            if (coinInfo == null) {

                for (CoinRegistry currencyInfo : CoinRegistry.getAllCoins()) {

                    if (currencyInfo.getId().equals(coin.slug)) {
                        holder.getSymbol().setText(coin.slug);

                        float rate = (float) CurrencyRate.getRateFor(currencyCode);
                        holder.getPrice().setText(ChainUiUtils.formatCurrencyValue(rate, currencyCode, false, false, false, false));

                        holder.getLogo().setImageResource(currencyInfo.getIconRes());
                        holder.getPercentageContainer().setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            } else {
                holder.getSymbol().setText(coinInfo.getSymbol());
                holder.getPrice().setText(ChainUiUtils.formatCurrencyValue(coinInfo.getPrice(ChainUiUtils.toSupportedCurrency(currencyCode), currencyCode), currencyCode, false, false, false, false));

                // The cache signature is the count of 3-day periods since the epoch, so logos are
                // refetched at most once per 3-day window.
                Glide.with(getContext())
                        .load(ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + coinInfo.getSlug())
                        .signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (TimeUnit.DAYS.toMillis(3)))))
                        .placeholder(MyGlideModule.createDefaultShimmer(getContext()))
                        .into(holder.getLogo());

                setPercentText(holder.getLast1h(), coinInfo.getChange1h());
                setPercentText(holder.getLast24h(), coinInfo.getChange24h());
                setPercentText(holder.getLast7d(), coinInfo.getChange7d());
            }

            NumberFormat numberFormat = NumberFormat.getInstance();
            // Amounts use a default NumberFormat and show dashes while the portfolio is hidden.
            holder.getValue().setText(portfolioVisible ? ChainUiUtils.formatDecimal(numberFormat, coin.amount) : "---");

            if (portfolioVisible) {
                String currValue = ChainUiUtils.formatCurrencyValue(coin.valueFiat, currencyCode, false, false, false, true);
                // Animates only within 2 seconds of a refresh, when the text differs, a previous
                // value exists and the value moved; the ticker rolls to the new text and flashes
                // the gain or loss color.
                if (lastUpdateMs > System.currentTimeMillis() - 2000 && !holder.getValueFiat().getText().equals(currValue) && coin.previousValue > 0 && coin.valueFiat != coin.previousValue) {
                    holder.getValueFiat().setText(currValue, true);
                    animateValueColor(holder.getValueFiat(), 2000, R.color.colorDetailsText, false, coin.valueFiat - coin.previousValue);
                } else
                    holder.getValueFiat().setText(currValue, false);
            } else {
                holder.getValueFiat().setText("---", false);
            }

            // count is the number of non-manual holdings of this coin (connection type other than
            // 0) and ifCoinInHolding tells whether the manual list has it; together they pick
            // nothing, a manual-input badge, a single connection label, or chips for every
            // connection.
            long count = currentPortfolio().getAllCoins().stream().filter(tk1 -> tk1.getCoinSlug().equals(coin.slug) && tk1.getConnectionType() != 0).count();

            boolean ifCoinInHolding = currentPortfolio().getCoinList().stream().anyMatch(tk1 -> tk1.getCoinSlug().equals(coin.slug));

            if (count == 0 && !ifCoinInHolding) {
                holder.getSingleLayout().setVisibility(View.GONE);
                holder.getMultiConnections().setVisibility(View.GONE);
                return row;
            }

            if (count == 0 && ifCoinInHolding) {
                holder.getSingleIcon().setImageResource(R.drawable.ic_keyboard);
                holder.getSingleIcon().setImageTintList(ColorStateList.valueOf(ColorUtils.getColor(getContext(), R.color.coin_layout_detail_link_icon)));
                holder.getSingleLabel().setText(PortfolioFragment.this.getString(R.string.manual_input));
                holder.getSingleLayout().setVisibility(View.VISIBLE);
                holder.getMultiConnections().setVisibility(View.GONE);
                return row;
            }


            // The row's key, label and connectionType used here come from the first holding seen
            // for the coin in refresh.
            if (count == 1 && !ifCoinInHolding) {


                String label = "";
                String chainLogoUrl = "";
                String slug = "";
                switch (coin.connectionType) {

                    case 1:

                        // Type 1 is a wallet: the wallet with this address holding at least the
                        // row amount supplies the chain coin's slug and symbol for logo and label.
                        List<Wallet> allWallets = portfolio.getWalletList().where().equalTo("address", coin.key).findAll();
                        for (Wallet wallet : allWallets) {
                            if (wallet.getCoins().where().equalTo("coinSlug", coin.slug).and().greaterThanOrEqualTo("amount", coin.amount).findFirst() != null) {
                                CoinInfo coinInfo1 = getRealm().where(CoinInfo.class).equalTo("slug", wallet.getCoinSlug()).findFirst();
                                if (coinInfo1 == null) {
                                    continue;
                                }
                                slug = coinInfo1.getSlug();
                                label = coinInfo1.getSymbol();
                                break;
                            }
                        }

                        // If no wallet matches, slug stays empty and the logo address ends without
                        // a coin.
                        chainLogoUrl = ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + slug;
                        break;
                    case 2:
                        label = "";
                        // Type 2 is an exchange, keyed by its id for the logo.
                        chainLogoUrl = ApiHosts.url("https://media.portfolio-data.example/api/exchange-logo?exchange=") + coin.key;
                        break;
                }

                holder.getSingleIcon().setImageTintList(null);

                Glide.with(getContext())
                        .load(chainLogoUrl)
                        .signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (TimeUnit.DAYS.toMillis(3)))))
                        .placeholder(MyGlideModule.createDefaultShimmer(getContext()))
                        .centerCrop()
                        .into(holder.getSingleIcon());

                // With no wallet name the label is built from the key; a name is used as is,
                // except a wallet named after its own address gets the shortened address with the
                // chain symbol.
                if (coin.label.isEmpty()) {
                    if (coin.connectionType == 1) {
                        // it's a wallet
                        String info;
                        if (coin.key.length() > 20) {
                            // Long keys keep the first and last four characters: a 42-character
                            // address shows as 11 characters, 4 + "..." + 4.
                            info = coin.key.substring(0, 4) + "..." + coin.key.substring(coin.key.length() - 4);
                        } else {
                            info = coin.key;
                        }
                        if (!label.isEmpty()) {
                            info = label.toLowerCase() + ":" + info;

                        }
                        label = info;
                    } else { // it's an exchange
                        // Exchange keys are cut to at most 20 characters.
                        label = coin.key.substring(0, Math.min(coin.key.length(), 20));
                    }
                } else {
                    if (coin.connectionType == 1) {
                        // it's a wallet
                        if (!coin.label.equals(coin.key)) {
                            label = coin.label.substring(0, Math.min(coin.label.length(), 20));
                        } else {
                            String info;
                            if (coin.label.length() > 20) {
                                info = coin.label.substring(0, 4) + "..." + coin.label.substring(coin.label.length() - 4);
                            } else {
                                info = coin.label;
                            }

                            List<Wallet> allWallets2 = portfolio.getWalletList().where().equalTo("address", coin.key).findAll();
                            label = info;

                            for (Wallet wallet : allWallets2) {
                                if (wallet.getCoins().where().equalTo("coinSlug", coin.slug).and().greaterThanOrEqualTo("amount", coin.amount).findFirst() != null) {
                                    CoinInfo coinInfo1 = getRealm().where(CoinInfo.class).equalTo("slug", wallet.getCoinSlug()).findFirst();
                                    if (coinInfo1 == null) {
                                        continue;
                                    }
                                    label = coinInfo1.getSymbol().toLowerCase() + ":" + info;
                                    break;
                                }
                            }
                        }
                    } else { // it's an exchange
                        // The exchange with this id holding at least the row amount supplies its
                        // name; otherwise the wallet name from the row is used.
                        List<Connection> all = portfolio.getExchangeList().where().equalTo("exchangeID", coin.key).findAll();
                        for (Connection exchange : all) {
                            if (exchange.getCoins().where().equalTo("coinSlug", coin.slug).and().greaterThanOrEqualTo("amount", coin.amount).findFirst() != null) {
                                label = exchange.getName();
                                label = label.substring(0, Math.min(label.length(), 20));
                                break;
                            }
                        }

                        if (label.isEmpty())
                            label = coin.label.substring(0, Math.min(coin.label.length(), 20));
                    }
                }

                // An empty label hides the single-connection area.
                if (label.isEmpty()) {
                    holder.getSingleLayout().setVisibility(View.GONE);
                } else {
                    holder.getSingleLabel().setText(label + " ");
                    holder.getSingleLayout().setVisibility(View.VISIBLE);
                }

                holder.getMultiConnections().setVisibility(View.GONE);
                return row;
            }

            // Recycled rows keep old chips, so they are removed before adding one per wallet coin,
            // exchange coin and manual holding.
            holder.getMultiConnections().removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                for (Wallet wallet : currentPortfolio().getWalletList()) {

                    for (CoinEntity w : wallet.getCoins().where().equalTo("coinSlug", coin.slug).findAll()) {

                        // Only coin entries whose key is in this row's per-connection maps get a
                        // chip.
                        if (!coin.valueByConnection.containsKey(w.getKey()) || !coin.amountByConnection.containsKey(w.getKey()))
                            continue;

                        String key;
                        // A custom label different from the address wins; otherwise the address is
                        // shortened to 4 + ".." + 4 when over 20 characters and prefixed with the
                        // chain coin symbol.
                        if (!wallet.getLabel().isEmpty() && !wallet.getLabel().equals(wallet.getAddress())) {
                            key = wallet.getLabel();
                        } else {
                            if (wallet.getAddress().length() > 20)
                                key = wallet.getAddress().substring(0, 4) + ".." + wallet.getAddress().substring(wallet.getAddress().length() - 4);
                            else
                                key = wallet.getAddress();

                            CoinInfo coinInfo1 = getRealm().where(CoinInfo.class).equalTo("slug", wallet.getCoinSlug()).findFirst();
                            if (coinInfo1 != null) {
                                key = coinInfo1.getSymbol().toLowerCase() + ":" + key;
                            }
                        }

                        View layout = inflateConnectionView(inflater, numberFormat, key, wallet.getBlockchain(), w.getAmount(), w.getValue(), 1);
                        attachConnectionView(holder, layout);
                    }

                }

                for (Connection exchange : currentPortfolio().getExchangeList()) {
                    for (CoinEntity w : exchange.getCoins().where().equalTo("coinSlug", coin.slug).findAll()) {

                        if (!coin.valueByConnection.containsKey(w.getKey()) || !coin.amountByConnection.containsKey(w.getKey()))
                            continue;

                        View layout = inflateConnectionView(inflater, numberFormat, exchange.getName(), exchange.getExchangeId(), w.getAmount(), w.getValue(), 2);
                        attachConnectionView(holder, layout);
                    }
                }

                // The manual chip appears only when some holding's key is "manual" and the
                // coin-list entry has a positive amount.
                if (coin.valueByConnection.containsKey("manual")) {
                    CoinEntity holding = currentPortfolio().getCoinList().where().equalTo("coinSlug", coin.slug).findFirst();
                    if (holding != null && holding.getAmount() > 0) {
                        View layout = inflateConnectionView(inflater, numberFormat, getString(R.string.manual_input), "", holding.getAmount(), coin.valueByConnection.get("manual"), 0);
                        attachConnectionView(holder, layout);
                    }
                }
            }

            holder.getMultiConnections().setVisibility(View.VISIBLE);
            holder.getSingleLayout().setVisibility(View.GONE);
            return row;
        }

        /**
         * Builds one chip: connection type 1 loads a coin logo for the url argument, 2 an exchange
         * logo, anything else shows the tinted keyboard icon; amounts show dashes while hidden.
         */
        private View inflateConnectionView(LayoutInflater inflater, NumberFormat numberFormat, String key, String url, double amount, double fiatValue, int connectionType) {
            View layout = inflater.inflate(R.layout.item_portfolio_coin_connection, null);

            Log.e("inflateConnectionView", "inflateConnectionView: " + numberFormat + " " + amount);
            String chainLogoUrl = "";
            switch (connectionType) {

                case 1:
                    chainLogoUrl = ApiHosts.url("https://media.portfolio-data.example/api/coin-logo?coinslug=") + url;
                    break;
                case 2:
                    chainLogoUrl = ApiHosts.url("https://media.portfolio-data.example/api/exchange-logo?exchange=") + url;
                    break;
            }

            ImageView icon = layout.findViewById(R.id.connectionIcon);
            if (!chainLogoUrl.isEmpty()) {
                icon.setImageTintList(null);
                Glide.with(getContext())
                        .load(chainLogoUrl)
                        .signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (TimeUnit.DAYS.toMillis(3)))))
                        .placeholder(MyGlideModule.createDefaultShimmer(getContext()))
                        .centerCrop()
                        .into(icon);
            } else {
                icon.setImageResource(R.drawable.ic_keyboard);
                icon.setImageTintList(ColorStateList.valueOf(ColorUtils.getColor(getContext(), R.color.coin_layout_detail_link_icon)));
            }


            ((TextView) layout.findViewById(R.id.connectionName)).setText(key + " ");
            TextView valuePrice = layout.findViewById(R.id.valueFiat);
            valuePrice.setText(portfolioVisible ? ChainUiUtils.formatCurrencyValue(fiatValue, currencyCode, false, false, false, false) : "---");
            TextView value = layout.findViewById(R.id.value);
            value.setText(portfolioVisible ? ChainUiUtils.formatDecimal(numberFormat, amount) : "---");

            // The touch is only logged; returning false in onConnectionTouch leaves the event
            // unconsumed.
            layout.setOnTouchListener((v, event) -> onConnectionTouch(connectionType, v, event));

            return layout;
        }

        private boolean onConnectionTouch(int connectionType, View v, MotionEvent event) {
            logConnectionClick(connectionType);
            return false;
        }

        /**
         * Flex params are set after addView on the last child, which is the view just added; the
         * margins are in pixels.
         */
        private void attachConnectionView(RowHolder holder, View layout) {
            holder.getMultiConnections().addView(layout);
            int viewPos = holder.getMultiConnections().getChildCount();
            FlexboxLayout.LayoutParams lp = ((FlexboxLayout.LayoutParams) holder.getMultiConnections().getChildAt(viewPos - 1).getLayoutParams());
            lp.setFlexGrow(1.0f);
            lp.setMarginEnd(10);
            lp.setMarginStart(10);
        }

        /**
         * Gains blend toward green with a plus sign and up arrow, losses toward red with a down
         * arrow, and zero uses the base color without arrow.
         */
        private void setPercentText(TextView textView, double change) {
            int defaultColor = ColorUtils.getColor(getContext(), R.color.percentage_base);
            int greenColor = ColorUtils.getColor(getContext(), R.color.percentage_gain);
            int redColor = ColorUtils.getColor(getContext(), R.color.percentage_loss);

            float scaleFactor = ChainUiUtils.getScaleFactor(change);
            if (change > 0) {
                textView.setTextColor(adaptiveColors ? ColorBlender.blend(defaultColor, greenColor, scaleFactor) : greenColor);
                textView.setText(String.format(Locale.getDefault(), "+%.2f%% ↑", change));
            } else if (change < 0) {
                textView.setTextColor(adaptiveColors ? ColorBlender.blend(defaultColor, redColor, scaleFactor) : redColor);
                textView.setText(String.format(Locale.getDefault(), "%.2f%% ↓", change));
            } else {
                textView.setTextColor(defaultColor);
                textView.setText(String.format(Locale.getDefault(), "%.2f%%", change));
            }
        }

        /**
         * Rebuilds all rows from the current portfolio: holdings of one coin merge into one row,
         * sorted with visible rows first and each group by fiat value descending, and ends by
         * redrawing the pie chart.
         */
        public void refresh() {
            adaptiveColors = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true);
            // Notifications are off while clearing and refilling, then sent once with
            // notifyDataSetChanged.
            setNotifyOnChange(false);
            Map<String, CoinRow> rows = new HashMap<>();
            for (CoinEntity holding : currentPortfolio().getAllCoins()) {

                if (rows.containsKey(holding.getCoinSlug())) {
                    // Later holdings overwrite the label, but key and connectionType stay from the
                    // first holding; amount and value are summed.
                    rows.get(holding.getCoinSlug()).label = holding.getWalletName();
                    rows.get(holding.getCoinSlug()).amount += holding.getAmount();
                    rows.get(holding.getCoinSlug()).valueFiat += holding.getValue();
                } else {
                    CoinRow coinRow = new CoinRow();
                    coinRow.slug = holding.getCoinSlug();
                    coinRow.key = holding.getKey();
                    coinRow.label = holding.getWalletName();
                    coinRow.connectionType = holding.getConnectionType();
                    coinRow.amount = holding.getAmount();
                    coinRow.valueFiat = holding.getValue();
                    coinRow.previousValue = 0;
                    coinRow.hidden = currentPortfolio().getSelectedSlugs().contains(coinRow.slug);
                    rows.put(holding.getCoinSlug(), coinRow);
                }

                // Both maps are keyed by the holding key, so two holdings of one coin with the
                // same key overwrite each other. amountByConnection stores the amount and
                // valueByConnection stores the fiat value.
                rows.get(holding.getCoinSlug()).amountByConnection.put(holding.getKey(), holding.getAmount());
                rows.get(holding.getCoinSlug()).valueByConnection.put(holding.getKey(), holding.getValue());
            }
            List<CoinRow> sortedList = new ArrayList<>(rows.values());
            // The second sort is stable, so visible rows come first and each part keeps the
            // descending order of the first sort: values 50 hidden, 300 and 100 end as 300, 100,
            // 50.
            Collections.sort(sortedList, (a2, a1) -> Double.compare(a1.valueFiat, a2.valueFiat));
            Collections.sort(sortedList, (a1, a2) -> Boolean.compare(a1.hidden, a2.hidden));

            // Previous values are copied only for the same portfolio, so switching portfolio never
            // animates.
            if (lastPortfolioName.equals(currentPortfolio().getDisplayName())) {
                for (int i = 0; i < getCount(); i++)
                    for (CoinRow coinRow : sortedList)
                        if (coinRow.slug.equals(getItem(i).slug)) {
                            coinRow.previousValue = getItem(i).valueFiat;
                            break;
                        }
            }
            lastPortfolioName = currentPortfolio().getDisplayName();
            // Stamped before notifyDataSetChanged so the getView calls that follow fall within the
            // 2-second animation window.
            lastUpdateMs = System.currentTimeMillis();

            clear();
            addAll(sortedList);
            notifyDataSetChanged();
            updatePieChart();
        }

        /**
         * View holder for one list row, stored as the row's tag; plain getters and setters.
         */
        private class RowHolder {
            private LinearLayout coinLayout;
            private TextView symbolText;
            private TextView priceText;
            private TextView valueText;
            private TickerView valueFiatTicker;
            private RelativeLayout percentageContainer;
            private TextView last1hView;
            private TextView last24hView;
            private TextView last7dView;
            private ImageView logoImage;

            private View singleConnectionLayout;
            private ImageView singleConnectionIcon;
            private TextView singleConnectionLabel;
            private FlexboxLayout multiConnectionsLayout;

            public LinearLayout getCoinLayout() {
                return coinLayout;
            }

            public void setCoinLayout(LinearLayout coinLayout) {
                this.coinLayout = coinLayout;
            }

            public TextView getSymbol() {
                return symbolText;
            }

            public void setSymbol(TextView symbolText) {
                this.symbolText = symbolText;
            }

            public TextView getPrice() {
                return priceText;
            }

            public void setPrice(TextView priceText) {
                this.priceText = priceText;
            }

            public TextView getValue() {
                return valueText;
            }

            public void setValue(TextView valueText) {
                this.valueText = valueText;
            }

            public TickerView getValueFiat() {
                return valueFiatTicker;
            }

            public void setValueFiat(TickerView valueFiatTicker) {
                this.valueFiatTicker = valueFiatTicker;
            }

            public RelativeLayout getPercentageContainer() {
                return percentageContainer;
            }

            public void setPercentageContainer(RelativeLayout percentageContainer) {
                this.percentageContainer = percentageContainer;
            }

            public TextView getLast1h() {
                return last1hView;
            }

            public void setLast1h(TextView last1hView) {
                this.last1hView = last1hView;
            }

            public TextView getLast24h() {
                return last24hView;
            }

            public void setLast24h(TextView last24hView) {
                this.last24hView = last24hView;
            }

            public TextView getLast7d() {
                return last7dView;
            }

            public void setLast7d(TextView last7dView) {
                this.last7dView = last7dView;
            }

            public ImageView getLogo() {
                return logoImage;
            }

            public void setLogo(ImageView logoImage) {
                this.logoImage = logoImage;
            }

            public View getSingleLayout() {
                return singleConnectionLayout;
            }

            public void setSingleLayout(View singleConnectionLayout) {
                this.singleConnectionLayout = singleConnectionLayout;
            }

            public ImageView getSingleIcon() {
                return singleConnectionIcon;
            }

            public void setSingleIcon(ImageView icon) {
                this.singleConnectionIcon = icon;
            }

            public TextView getSingleLabel() {
                return singleConnectionLabel;
            }

            public void setSingleLabel(TextView label) {
                this.singleConnectionLabel = label;
            }

            public FlexboxLayout getMultiConnections() {
                return multiConnectionsLayout;
            }

            public void setMultiConnections(FlexboxLayout layout) {
                multiConnectionsLayout = layout;
            }
        }

        /**
         * Aggregated data for one coin across all its holdings.
         */
        private class CoinRow {
            public String slug = "";
            /**
             * key and connectionType come from the first holding of the coin.
             */
            public String key = "";
            public String label = "";
            public int connectionType = 0;
            public double amount = 0;
            public double valueFiat = 0;
            /**
             * Fiat value from the previous refresh of the same portfolio, 0 when none; a nonzero
             * value enables the change animation.
             */
            public double previousValue = 0;
            /**
             * True when the coin is in the portfolio's selected-slug set.
             */
            public boolean hidden = false;

            /**
             * Per-holding amount and fiat value keyed by holding key; the chip list in getView
             * reads them.
             */
            public Map<String, Double> amountByConnection = new HashMap<>();
            public Map<String, Double> valueByConnection = new HashMap<>();

            public CoinRow() {
            }
        }
    }


}
