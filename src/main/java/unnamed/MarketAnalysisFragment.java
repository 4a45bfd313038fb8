/*
 * Builds a market analysis screen with four parts. The first is a total market cap line chart,
 * with optional gold and sp500 comparison series. The second is a total volume chart. Both charts
 * share one time scale and a per-fragment cache of fetched series. The other parts are pie charts
 * of cap and volume shares worked out from Realm in a background task, a bar chart of exchange
 * volumes filtered by grade checkboxes, and network-fed rows of blockchain statistics and gas
 * fees. Call order matters: onCreateView creates the maps, onViewCreated finds the views and
 * starts the loads, and loadData stores currencyRate before its loads run, because the amounts
 * they show are multiplied by that field.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.signature.ObjectKey;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.Chart;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.CompareChart;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import common.views.chart.bar.CustomBarChart;
import common.views.chart.pie.CustomPieChart;
import common.views.chart.pie.PieChartChipsView;
import common.views.chart.pie.model.CustomPieChartData;
import common.views.chart.pie.model.CustomPieChartDataEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.Sort;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.NumberFormat;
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

public class MarketAnalysisFragment extends BaseFragment {
    /**
     * Scales are numbered 1 to 7 in order of growing span. The init loops walk exactly 1..7,
     * setTotalDayLabels compares them with <=, and each one indexes
     * SettingsFragment.hoursPerTimescale.
     */
    private static final int SCALE_1D = 1;
    private static final int SCALE_7D = 2;
    private static final int SCALE_1M = 3;
    private static final int SCALE_6M = 4;
    private static final int SCALE_1Y = 5;
    private static final int SCALE_3Y = 6;
    private static final int SCALE_5Y = 7;

    /**
     * Starts at 1 and is replaced in loadData by CurrencyRate.getRateFor(currency). Every
     * displayed amount is multiplied by this value.
     */
    private double currencyRate = 1;
    private String currency;

    private ProgressBar loadingIndicator;
    private LinearLayout dataLayout;

    private View rootView;
    private SkeletonLoader skeletonLoader;
    /**
     * Whether the gas fee list is expanded. It is kept on the fragment, so each setupGasFees
     * refresh reapplies it to the new adapter.
     */
    boolean showingAll = false;

    /**
     * Written by CoinMarketLoadTask in the background and read in its onPostExecute; onPreExecute
     * resets it to 0 first.
     */
    private double totalMarketCap;
    /**
     * Insertion order carries meaning: coins go in by descending cap and the "other" entry goes in
     * last. setupPieChart turns that key order into the indices used for logos and colors.
     */
    private LinkedHashMap<String, Double> marketShares;
    private CustomPieChart capsChart;
    private PieChartChipsView capsChipsView;

    private double totalVolume;
    private LinkedHashMap<String, Double> volumeShares;
    private CustomPieChart volumesChart;
    private PieChartChipsView volumesChipsView;

    private CheckBox goldCheckBox;
    private CheckBox sp500CheckBox;
    private CompareChart totalCapChart;
    private ProgressBar totalCapProgressBar;

    private Chart totalVolumeChart;
    private ProgressBar totalVolumeProgressBar;

    /**
     * Shared gas fee source used by setupGasFees.
     */
    private final GasFeeDispatcher dispatcher = GasFeeDispatcher.getInstance();

    public MarketAnalysisFragment() {
    }


    /**
     * Maps a bottom navigation position to the first scale: 0 gives one day, 1 gives seven days,
     * and any other value gives one month. Both charts start on the same scale.
     */
    public MarketAnalysisFragment(int bottomNavItem) {
        switch (bottomNavItem) {
            case 0:
                cryptoTimeScale = volumeTimeScale = SCALE_1D;
                break;
            case 1:
                cryptoTimeScale = volumeTimeScale = SCALE_7D;
                break;
            case 2:
            default:
                cryptoTimeScale = volumeTimeScale = SCALE_1M;
        }
    }

    /**
     * Keys have the form "data_" + series + "_" + scale, for example "data_gold_3" for gold at one
     * month. The map is an instance field, so it outlives a recreated view for as long as this
     * fragment instance exists.
     */
    private HashMap<String, MarketData> cachedData = new HashMap<>();
    /**
     * Binds every series that is cached and valid for the scale straight away. It gathers the
     * missing ones into one request whose result is cached and bound per series.
     */
    private void loadMarketData(int scale) {
        totalCapProgressBar.setVisibility(View.VISIBLE);
        totalVolumeProgressBar.setVisibility(View.VISIBLE);

        MarketData cryptoData = cachedData.get("data_crypto_" + scale);
        MarketData goldData = cachedData.get("data_gold_" + scale);
        MarketData sp500Data = cachedData.get("data_sp500_" + scale);

        List<String> itemsToLoad = new ArrayList<>();

        // Crypto data drives both the cap and the volume chart. Only a cached entry that passes
        // isValid() is reused; otherwise it is fetched again.
        if (cryptoData != null && cryptoData.isValid()) {
            bindTotalCapValues(scale, cryptoData);
            bindTotalVolumeValues(scale, cryptoData);

            totalCapProgressBar.setVisibility(View.GONE);
            totalVolumeProgressBar.setVisibility(View.GONE);
        } else {
            itemsToLoad.add("crypto");
        }

        // An unchecked comparison box clears its series instead of leaving the one from an earlier
        // scale on the chart.
        if (goldCheckBox.isChecked()) {
            if (goldData != null && goldData.isValid()) {
                totalCapChart.setCompareData1(goldData);
            } else {
                itemsToLoad.add("gold");
            }
        } else {
            totalCapChart.setCompareData1(null);
        }

        if (sp500CheckBox.isChecked()) {
            if (sp500Data != null && sp500Data.isValid()) {
                totalCapChart.setCompareData2(sp500Data);
            } else {
                itemsToLoad.add("sp500");
            }
        } else {
            totalCapChart.setCompareData2(null);
        }

        // Nothing is missing, so there is no request; the progress bars were already hidden when
        // crypto was bound from the cache.
        if (itemsToLoad.isEmpty())
            return;

        // Offline, no request is made and the progress bars keep whatever state the steps above
        // left.
        if (!NetworkStatus.isConnected())
            return;

        totalCapProgressBar.setVisibility(View.VISIBLE);
        // The missing series become one comma-joined parameter, for example "crypto,gold". The
        // response is split back on the same separator.
        String params = TextUtils.join(",", itemsToLoad);
        // "1m" is the default, which covers SCALE_1M and any value that no case lists.
        String timeScale = "1m";
        switch (scale) {
            case SCALE_1D:
                timeScale = "1d";
                break;
            case SCALE_7D:
                timeScale = "7d";
                break;
            case SCALE_6M:
                timeScale = "6m";
                break;
            case SCALE_1Y:
                timeScale = "1y";
                break;
            case SCALE_3Y:
                timeScale = "3y";
                break;
            case SCALE_5Y:
                timeScale = "5y";
                break;
        }

        // The API key is read from the Remote Config entry "data_v2_api_key" each time a request
        // is made.
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        App.appRoot.getDataService().getGlobalCharts(remoteConfig.getString("data_v2_api_key"), timeScale, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Views are touched only when the response succeeded and the getActivity() and
                // isVisible() checks pass. Otherwise the result is dropped and nothing is cached.
                if (response.isSuccessful() && getActivity() != null && isVisible())  {
                    if (response.body() != null) {
                        // The body is used only when its "msg" is "OK" and it has a "data" object;
                        // otherwise nothing is cached or bound.
                        if (response.body().has("msg") && response.body().get("msg").getAsString().equals("OK")) {
                            if (response.body().has("data")) {
                                // A requested series that is missing from "data" is skipped and
                                // stays uncached, so the next loadMarketData call asks for it
                                // again.
                                for (String key : TextUtils.split(params, ",")) {
                                    if (response.body().getAsJsonObject("data").has(key)) {
                                        List<MarketPoint> pointList = new ArrayList<>();
                                        // The array size is read first, so the loop can recognise
                                        // its last element by count.
                                        int size = response.body().getAsJsonObject("data").getAsJsonArray(key).size();
                                        // Only the crypto series is read as "cap" plus "vol"; gold
                                        // and sp500 points are read from "price".
                                        boolean hasCap = key.equals("crypto");
                                        long startTimeStamp = 0;
                                        long endTimeStamp = 0;

                                        int i = 0;
                                        for (JsonElement json : response.body().getAsJsonObject("data").getAsJsonArray(key)) {
                                            MarketPoint p = new MarketPoint();

                                            try {
                                                // i is bumped before the comparison. With 3
                                                // elements, i becomes 1, 2, 3, and endTimeStamp is
                                                // read on the third.
                                                if (++i == size) // last item
                                                    endTimeStamp = json.getAsJsonObject().get("timestamp").getAsLong();

                                                // Because the test is against 0, a first element
                                                // whose timestamp is 0 lets the next element set the
                                                // start instead.
                                                if (startTimeStamp == 0) // first item
                                                    startTimeStamp = json.getAsJsonObject().get("timestamp").getAsLong();

                                                float value = json.getAsJsonObject().get(hasCap ? "cap" : "price").getAsFloat();
                                                // Zero values are dropped after the timestamps are
                                                // read, so a zero-valued first or last element still
                                                // sets the time span.
                                                if (value == 0)
                                                    continue;

                                                p.setValue(value);

                                                if (hasCap)
                                                    p.setVolume(json.getAsJsonObject().get("vol").getAsFloat());

                                                pointList.add(p);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        MarketData data = new MarketData();
                                        data.setPoints(pointList);
                                        data.setStartTime(startTimeStamp);
                                        data.setEndTime(endTimeStamp);
                                        // updatedAt is the local fetch time, not a server time.
                                        data.setUpdatedAt(System.currentTimeMillis());

                                        // Cached under the same key pattern that the lookups at
                                        // the top of the method use, so the next call with this
                                        // scale finds it.
                                        cachedData.put("data_" + key + "_" + scale, data);

                                        switch (key) {
                                            case "crypto":
                                                bindTotalCapValues(scale, data);
                                                bindTotalVolumeValues(scale, data);
                                                break;
                                            case "gold":
                                                totalCapChart.setCompareData1(data);
                                                break;
                                            case "sp500":
                                                totalCapChart.setCompareData2(data);
                                                break;
                                        }
                                    }
                                }

                                // The bars are hidden only on this path; responses that fail the
                                // "OK" or "data" checks leave them as they were.
                                totalCapProgressBar.setVisibility(View.GONE);
                                totalVolumeProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failures are handled only while the fragment is still visible; otherwise nothing
                // happens.
                if (getActivity() != null && isVisible())  {
                    totalCapProgressBar.setVisibility(View.GONE);
                    totalVolumeProgressBar.setVisibility(View.GONE);
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the logo subscriptions from setupPieChart, so onDestroy can stop them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.MarketAnalysis);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The maps are recreated for each new view before onViewCreated fills them. That way a
        // recreated view never reuses TextViews from an old layout.
        totalCapDayViews = new HashMap<>();
        totalVolumeDayViews = new HashMap<>();
        marketShares = new LinkedHashMap<>();
        volumeShares = new LinkedHashMap<>();
        exchangeBarEntries = new ArrayList<>();

        return inflater.inflate(R.layout.fragment_marketanalysis, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every pending logo stream, so buildPieEntries is not called after the
        // fragment is gone.
        subscriptions.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two must be found before initTotalCapChart, because the day labels are looked up
        // through dataLayout.
        dataLayout = (LinearLayout)view.findViewById(R.id.dataLayout);
        loadingIndicator = (ProgressBar)view.findViewById(R.id.loadingIndicatorChart);

        rootView = view;

        skeletonLoader = new SkeletonLoader(requireActivity());

        // The chart and its progress bar must exist before any loadMarketData call, and so must
        // the checkboxes and the volume views, since that method reads all of them.
        initTotalCapChart(view);
        goldCheckBox = (CheckBox)view.findViewById(R.id.checkboxGold);
        // Checking runs loadMarketData for the current scale, which binds gold from the cache or
        // fetches it. Unchecking clears only the gold series. The analytics event is logged both
        // ways.
        goldCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                goldCheckBox.setTextColor(ColorUtils.getColor(requireContext(), android.R.color.holo_orange_dark));
                loadMarketData(cryptoTimeScale);
            } else {
                goldCheckBox.setTextColor(ColorUtils.getColor(requireContext(), R.color.colorText));
                totalCapChart.clearCompareData1();
            }
            logEvent(AnalyticsEventType.AnalysisCapGold);
        });

        sp500CheckBox = (CheckBox)view.findViewById(R.id.checkboxSP500);
        // Same pattern as gold, for the second comparison series.
        sp500CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                sp500CheckBox.setTextColor(ColorUtils.getColor(getContext(), android.R.color.holo_green_dark));
                loadMarketData(cryptoTimeScale);
            } else {
                sp500CheckBox.setTextColor(ColorUtils.getColor(getContext(), R.color.colorText));
                totalCapChart.clearCompareData2();
            }
            logEvent(AnalyticsEventType.AnalysisCapSP500);
        });

        // This must run before loadMarketData on the next line, which sets the volume progress bar
        // and may bind volume values.
        initTotalVolumeChart(view);
        loadMarketData(cryptoTimeScale);

        // Each pie chart is paired with its chips view here, before the async market task reaches
        // setupPieChart.
        capsChart = (CustomPieChart) view.findViewById(R.id.chartCaps);
        capsChipsView = (PieChartChipsView) view.findViewById(R.id.chartCapsChips);
        capsChart.setChipsView(capsChipsView);

        volumesChart = (CustomPieChart) view.findViewById(R.id.chartVolumes);
        volumesChipsView = (PieChartChipsView) view.findViewById(R.id.chartVolumesChips);
        volumesChart.setChipsView(volumesChipsView);

        // Every grade box rebuilds the bar chart from the current state of all five boxes, so all
        // five must be assigned before the first change event.
        checkBoxGradeA = (CheckBox)view.findViewById(R.id.checkboxA);
        checkBoxGradeA.setOnCheckedChangeListener((buttonView, ischecked) -> onGradeAChecked(buttonView, ischecked));
        checkBoxGradeB = (CheckBox)view.findViewById(R.id.checkboxB);
        checkBoxGradeB.setOnCheckedChangeListener((buttonView, ischecked) -> onGradeBChecked(buttonView, ischecked));
        checkBoxGradeC = (CheckBox)view.findViewById(R.id.checkboxC);
        checkBoxGradeC.setOnCheckedChangeListener((buttonView, ischecked) -> onGradeCChecked(buttonView, ischecked));
        checkBoxGradeD = (CheckBox)view.findViewById(R.id.checkboxD);
        checkBoxGradeD.setOnCheckedChangeListener((buttonView, ischecked) -> onGradeDChecked(buttonView, ischecked));
        checkBoxGradeOther = (CheckBox)view.findViewById(R.id.checkboxOther);
        checkBoxGradeOther.setOnCheckedChangeListener((buttonView, ischecked) -> onGradeOtherChecked(buttonView, ischecked));

        // Assigned before loadData, whose coin list callback draws into this chart.
        exchangesVolumeChart = (CustomBarChart) view.findViewById(R.id.chartExchangesVolumeShares);

        currency = Prefs.getCurrency();

        // For BTC or ETH, loadData runs only after fetchCryptoRates calls back, so getRateFor in
        // loadData reads after that fetch.
        if (currency.equals("BTC") || currency.equals("ETH")) {
            CurrencyRate.fetchCryptoRates(() -> {
                loadData();

            });
        } else {
            loadData();
        }

        setupGasFees();
    }


    /**
     * Each call creates a new adapter and a new fetch, and shows the skeleton until the response
     * arrives. The refresh button reruns this whole method.
     */
    private void setupGasFees() {
        RecyclerView rvCosts = (RecyclerView) rootView.findViewById(R.id.rvCosts);
        TextView viewMore = (TextView) rootView.findViewById(R.id.tvViewMore);
        TextView update = (TextView) rootView.findViewById(R.id.tvUpdateTracker);

        TextView tvLowCostGewi = (TextView) rootView.findViewById(R.id.tvLowCostGewi);
        TextView tvLowCostUSD = (TextView) rootView.findViewById(R.id.tvLowCostUSD);
        TextView tvLowNextUpdate = (TextView) rootView.findViewById(R.id.tvLowNextUpdate);

        TextView tvAverageCostInGewi = (TextView) rootView.findViewById(R.id.tvAverageCostInGewi);
        TextView tvAverageCostInUSD = (TextView) rootView.findViewById(R.id.tvAverageCostInUSD);
        TextView tvAverageNextUpdate = (TextView) rootView.findViewById(R.id.tvAverageNextUpdate);

        TextView tvHighCostInGewi = (TextView) rootView.findViewById(R.id.tvHighCostInGewi);
        TextView tvHighCostInUSD = (TextView) rootView.findViewById(R.id.tvHighCostInUSD);
        TextView tvHighNextUpdate = (TextView) rootView.findViewById(R.id.tvHighNextUpdate);

        // The unit label carries a leading space, so the numbers can be joined to it directly.
        String gewi = " " + requireActivity().getString(R.string.GWEI);

        ActionCostAdapter adapter = new ActionCostAdapter(requireActivity());
        rvCosts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCosts.setAdapter(adapter);

        skeletonLoader.show();

        // The callback returns null because its functional type expects a return value.
        dispatcher.fetchGasFees((response) -> {
            skeletonLoader.hide();

            adapter.setItems(response.getData().getItems());

            // The new adapter starts without the user's choice, so the saved showingAll state is
            // applied again here.
            if (showingAll) {
                viewMore.setText(getString(R.string.view_less));
                adapter.setExpanded(true);
            } else {
                viewMore.setText(getString(R.string.view_more));
                adapter.setExpanded(false);
            }

            // Registered inside the response, so the refresh link only works once one fetch has
            // returned.
            update.setOnClickListener(listener -> {
                viewMore.setVisibility(View.VISIBLE);
                setupGasFees();
            });

            // The gas price list is read by fixed positions 0, 1 and 2 for the low, average and
            // high rows, so it must hold at least three entries.
            List<GasFee> gweis = response.getData().getGasPrices();
            String nextUpdateLowCost = TimeUtils.formatSeconds(gweis.get(0).getWaitSeconds());
            String lowCost = formatCoinPrice(gweis.get(0).getUsdCost());
            tvLowCostGewi.setText(gweis.get(0).getGwei() + gewi);
            tvLowCostUSD.setText(lowCost);
            // For example, a waitSeconds value formatted as "30" displays as "~30 sec".
            tvLowNextUpdate.setText("~" + nextUpdateLowCost + " sec");

            String nextUpdateAverageCost = TimeUtils.formatSeconds(gweis.get(1).getWaitSeconds());
            String averageCost = formatCoinPrice(gweis.get(1).getUsdCost());
            tvAverageCostInGewi.setText(gweis.get(1).getGwei() + gewi);
            tvAverageCostInUSD.setText(averageCost);
            tvAverageNextUpdate.setText("~" + nextUpdateAverageCost + " sec");

            String nextUpdateHighCost = TimeUtils.formatSeconds(gweis.get(2).getWaitSeconds());
            String highCost = formatCoinPrice(gweis.get(2).getUsdCost());
            tvHighCostInGewi.setText(gweis.get(2).getGwei() + gewi);
            tvHighCostInUSD.setText(highCost);
            tvHighNextUpdate.setText("~" + nextUpdateHighCost + " sec");

            return null;
        });

        // Flips showingAll and the adapter together, so the link text and the list stay in step.
        viewMore.setOnClickListener(v -> {
            if (showingAll) {
                viewMore.setText(getString(R.string.view_more));
                showingAll = false;
                adapter.setExpanded(false);

            } else {
                viewMore.setText(getString(R.string.view_less));
                showingAll = true;
                adapter.setExpanded(true);
            }
        });
    }

    /**
     * Parses a USD price string, converts it with the fragment's rate and formats it with 2
     * decimals. For example, "1.50" at a rate of 0.9 gives 1.35 in the chosen currency.
     */
    String formatCoinPrice(String coinPrice) {
        double intermediateCurrencyRate = ChainUiUtils.parseDoubleSafe(coinPrice);
        // The local name shadows the field; this.currencyRate is the stored rate.
        double currencyRate = intermediateCurrencyRate * this.currencyRate;

        return ChainUiUtils.formatCurrencyValue(currencyRate, currency, true, false, false, false, 2);
    }

    /***
     * Total Market Cap Chart
     */

    private int cryptoTimeScale = SCALE_1M;
    /**
     * Maps a scale constant to its button; keys are filled for exactly 1..7 in initTotalCapChart.
     */
    private HashMap<Integer, TextView> totalCapDayViews;

    private void initTotalCapChart(View view) {
        totalCapChart = (CompareChart) view.findViewById(R.id.graph_totalmarketcap);
        totalCapChart.setSkeletonColor(ColorUtils.getColor(getActivity(), R.color.colorText));
        totalCapChart.setLineColor(ColorUtils.getColor(getActivity(), R.color.graphic_curve_color_market_analysis));

        totalCapProgressBar = (ProgressBar) view.findViewById(R.id.totalCap_progressBar);

        totalCapDayViews.put(SCALE_1D, (TextView) view.findViewById(R.id.totalCap_day1));
        totalCapDayViews.put(SCALE_7D, (TextView) view.findViewById(R.id.totalCap_day7));
        totalCapDayViews.put(SCALE_1M, (TextView) view.findViewById(R.id.totalCap_day30));
        totalCapDayViews.put(SCALE_6M, (TextView) view.findViewById(R.id.totalCap_day180));
        totalCapDayViews.put(SCALE_1Y, (TextView) view.findViewById(R.id.totalCap_day365));
        totalCapDayViews.put(SCALE_3Y, (TextView) view.findViewById(R.id.totalCap_year3));
        totalCapDayViews.put(SCALE_5Y, (TextView) view.findViewById(R.id.totalCap_year5));

        setTotalCapDayLabels(cryptoTimeScale);

        // The loop relies on every scale from 1 to 7 having a button in the map; a missing key
        // would make get() return null.
        for(int i = 1; i <= 7; i++) {
            // The loop index is copied into a final local so each click lambda keeps its own
            // scale.
            final int scale = i;
            totalCapDayViews.get(i).setOnClickListener(v -> {
                onTotalCapScaleSelected(scale, v);

            });
        }
    }

    /**
     * Changes the scale only when it differs from the current one. It recolors the old and new
     * buttons, moves the volume chart to the same scale, and reloads. A tap on the current scale
     * still logs the event.
     */
    private void onTotalCapScaleSelected(int newSetting, View v) {
        if (cryptoTimeScale != newSetting) {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));
            // The old button is reset before cryptoTimeScale is overwritten, because it is found
            // through the old value.
            totalCapDayViews.get(cryptoTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.timescale_text));
            ((TextView)v).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));

            cryptoTimeScale = newSetting;

            // Set the other tab to the same
            totalVolumeDayViews.get(volumeTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.timescale_text));
            volumeTimeScale = cryptoTimeScale;
            totalVolumeDayViews.get(volumeTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));

            loadMarketData(cryptoTimeScale);
        }

        // The event records the label text of the scale that is now selected.
        createEvent().putString(AnalyticsParam.TimeScale, totalCapDayViews.get(cryptoTimeScale).getText().toString());
        Analytics.logEvent(AnalyticsEventType.AnalysisCapTimeScale);
    }

    private void setTotalCapDayLabels(int scale) {
        // Index 0 of each array gets the current time and each later index a point further back.
        // So val77 and val7 show the newest label and val11 and val1 the oldest.
        TextView[] tvDates = {
                (TextView) dataLayout.findViewById(R.id.totalCap_val77),
                (TextView) dataLayout.findViewById(R.id.totalCap_val66),
                (TextView) dataLayout.findViewById(R.id.totalCap_val55),
                (TextView) dataLayout.findViewById(R.id.totalCap_val44),
                (TextView) dataLayout.findViewById(R.id.totalCap_val33),
                (TextView) dataLayout.findViewById(R.id.totalCap_val22),
                (TextView) dataLayout.findViewById(R.id.totalCap_val11)
        };

        TextView[] tvUnits = {
                (TextView) dataLayout.findViewById(R.id.totalCap_val7),
                (TextView) dataLayout.findViewById(R.id.totalCap_val6),
                (TextView) dataLayout.findViewById(R.id.totalCap_val5),
                (TextView) dataLayout.findViewById(R.id.totalCap_val4),
                (TextView) dataLayout.findViewById(R.id.totalCap_val3),
                (TextView) dataLayout.findViewById(R.id.totalCap_val2),
                (TextView) dataLayout.findViewById(R.id.totalCap_val1)
        };

        setTotalDayLabels(scale, tvUnits, tvDates);
    }

    /***
     * Total Volume Chart
     */

    private int volumeTimeScale = SCALE_1M;
    private HashMap<Integer, TextView> totalVolumeDayViews;

    private void initTotalVolumeChart(View view) {
        totalVolumeChart = (Chart) view.findViewById(R.id.graph_totalvolume);
        totalVolumeChart.setSkeletonColor(ColorUtils.getColor(getActivity(), R.color.colorText));
        totalVolumeChart.setLineColor(ColorUtils.getColor(getActivity(), R.color.graphic_curve_color_market_analysis));

        totalVolumeProgressBar = (ProgressBar) view.findViewById(R.id.totalVol_progressBar);

        totalVolumeDayViews.put(SCALE_1D, (TextView) view.findViewById(R.id.totalVol_day1));
        totalVolumeDayViews.put(SCALE_7D, (TextView) view.findViewById(R.id.totalVol_day7));
        totalVolumeDayViews.put(SCALE_1M, (TextView) view.findViewById(R.id.totalVol_day30));
        totalVolumeDayViews.put(SCALE_6M, (TextView) view.findViewById(R.id.totalVol_day180));
        totalVolumeDayViews.put(SCALE_1Y, (TextView) view.findViewById(R.id.totalVol_day365));
        totalVolumeDayViews.put(SCALE_3Y, (TextView) view.findViewById(R.id.totalVol_year3));
        totalVolumeDayViews.put(SCALE_5Y, (TextView) view.findViewById(R.id.totalVol_year5));

        setTotalVolumeDayLabels(volumeTimeScale);

        totalCapDayViews.get(cryptoTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));
        totalVolumeDayViews.get(volumeTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));

        for(int i = 1; i <= 7; i++) {
            final int scale = i;
            totalVolumeDayViews.get(i).setOnClickListener(v -> {
                onTotalVolumeScaleSelected(scale, v);

            });
        }
    }

    /**
     * Mirrors onTotalCapScaleSelected with the roles of the two charts swapped, so both charts
     * always share one scale.
     */
    private void onTotalVolumeScaleSelected(int newSetting, View v) {
        if (volumeTimeScale != newSetting) {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));

            totalVolumeDayViews.get(volumeTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.timescale_text));
            ((TextView)v).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));

            volumeTimeScale = newSetting;

            // Set the other tab to the same
            totalCapDayViews.get(cryptoTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.timescale_text));
            cryptoTimeScale = volumeTimeScale;
            totalCapDayViews.get(cryptoTimeScale).setTextColor(ColorUtils.getColor(getContext(), R.color.chart_scale_button_text));

            loadMarketData(volumeTimeScale);
        }

        createEvent().putString(AnalyticsParam.TimeScale, totalVolumeDayViews.get(volumeTimeScale).getText().toString());
        Analytics.logEvent(AnalyticsEventType.AnalysisVolTimeScale);
    }

    private void setTotalVolumeDayLabels(int scale) {
        TextView[] tvDates = {
                (TextView) dataLayout.findViewById(R.id.totalVol_val77),
                (TextView) dataLayout.findViewById(R.id.totalVol_val66),
                (TextView) dataLayout.findViewById(R.id.totalVol_val55),
                (TextView) dataLayout.findViewById(R.id.totalVol_val44),
                (TextView) dataLayout.findViewById(R.id.totalVol_val33),
                (TextView) dataLayout.findViewById(R.id.totalVol_val22),
                (TextView) dataLayout.findViewById(R.id.totalVol_val11)
        };
        TextView[] tvUnits = {
                (TextView) dataLayout.findViewById(R.id.totalVol_val7),
                (TextView) dataLayout.findViewById(R.id.totalVol_val6),
                (TextView) dataLayout.findViewById(R.id.totalVol_val5),
                (TextView) dataLayout.findViewById(R.id.totalVol_val4),
                (TextView) dataLayout.findViewById(R.id.totalVol_val3),
                (TextView) dataLayout.findViewById(R.id.totalVol_val2),
                (TextView) dataLayout.findViewById(R.id.totalVol_val1)
        };

        setTotalDayLabels(scale, tvUnits, tvDates);
    }

    /**
     * Fills seven label pairs from now backwards. A formatted date that splits on a space into two
     * parts puts the first part in the tvUnits view and the upper-cased second part in the tvDates
     * view.
     */
    private void setTotalDayLabels(int scale, TextView[] tvUnits, TextView[] tvDates) {
        Date day = new Date();
        long now = day.getTime();

        DateFormat sdf;
        // The <= tests rely on the scale constants rising with span: one day shows times, seven
        // days shows day and weekday, one month shows day and month, and longer scales show month
        // and year.
        if (scale <= SCALE_1D) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else if (scale <= SCALE_7D) {
            sdf = new SimpleDateFormat("d EEE", Locale.getDefault());
        } else if (scale <= SCALE_1M) {
            sdf = new SimpleDateFormat("d MMM", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        }

        for(int i = 0; i < 7; i++) {
            TextView tvD = tvUnits[i];
            TextView tvM = tvDates[i];

            String[] split = sdf.format(day).split(" ");

            if (split.length > 1) {
                tvD.setVisibility(View.VISIBLE);
                tvM.setVisibility(View.VISIBLE);

                tvD.setText(split[0]);
                tvM.setText(split[1].toUpperCase());
            } else {
                // A single-part result at the one-day scale shows the time only in the tvDates
                // view. At any other scale it goes to the tvUnits view.
                if (scale == SCALE_1D) {
                    tvD.setVisibility(View.GONE);
                    tvM.setVisibility(View.VISIBLE);
                    tvM.setText(split[0]);

                } else {
                    tvD.setVisibility(View.VISIBLE);
                    tvM.setVisibility(View.GONE);
                    tvD.setText(split[0]);
                }
            }

            // Each step goes back one sixth of the scale's hours, so the seven labels span the
            // whole period. If hoursPerTimescale[scale] were 24, the labels would fall at now,
            // -4h, -8h and so on down to -24h.
            now -= TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[scale]) / 6;
            day.setTime(now);
        }
    }

    /**
     * Relabels the time axis, feeds the chart the cap series over the span between the first and
     * last timestamps, then reads back the chart's own max and min. It uses them for five y-axis
     * labels at 100, 75, 50, 25 and 0 percent of the range.
     */
    private void bindTotalCapValues(int scale, @NonNull MarketData data) {
        setTotalCapDayLabels(scale);

        long timespan = data.getEndTime() - data.getStartTime();
        totalCapChart.setChartData(data.getCapValues(), timespan, data.getUpdatedAt());

        // Read after setChartData, so the labels match the data just set. For example, min 1000
        // and max 2000 give 2000, 1750, 1500, 1250 and 1000, each multiplied by currencyRate.
        float max = totalCapChart.getMax();
        float min = totalCapChart.getMin();
        float diff = max - min;

        ((TextView) dataLayout.findViewById(R.id.totalCap_ymax))
                .setText(ChainUiUtils.formatCurrencyValue(max * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalCap_ymax2))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.75f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalCap_ymax3))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.5f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalCap_ymax4))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.25f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalCap_ymin))
                .setText(ChainUiUtils.formatCurrencyValue(min * currencyRate, currency, true, false, true, true));

        ((TextView) dataLayout.findViewById(R.id.totalMarketCap))
                .setText(ChainUiUtils.formatCurrencyValue(data.getLatestPoint().getValue().floatValue() * currencyRate, currency, true, false, false, false));
    }

    /**
     * Same steps as bindTotalCapValues, but with the volume series; the headline shows the latest
     * point's volume instead of its value.
     */
    private void bindTotalVolumeValues(int scale, MarketData data) {
        setTotalVolumeDayLabels(scale);

        long timespan = data.getEndTime() - data.getStartTime();
        totalVolumeChart.setChartData(data.getVolumeValues(), 0, timespan, data.getUpdatedAt());

        float max = totalVolumeChart.getMax();
        float min = totalVolumeChart.getMin();
        float diff = max - min;

        ((TextView) dataLayout.findViewById(R.id.totalVol_ymax))
                .setText(ChainUiUtils.formatCurrencyValue(max * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalVol_ymax2))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.75f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalVol_ymax3))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.5f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalVol_ymax4))
                .setText(ChainUiUtils.formatCurrencyValue((min + (0.25f * diff)) * currencyRate, currency, true, false, true, true));
        ((TextView) dataLayout.findViewById(R.id.totalVol_ymin))
                .setText(ChainUiUtils.formatCurrencyValue(min * currencyRate, currency, true, false, true, true));

        ((TextView) dataLayout.findViewById(R.id.totalVolume))
                .setText(ChainUiUtils.formatCurrencyValue(data.getLatestPoint().getVolume().floatValue() * currencyRate, currency, true, false, false, false));
    }

    /***
     * Exchanges Volume Shares
     */

    private class CoinEntry {
        /**
         * One exchange row built by loadCoinList, which passes an empty note.
         */
        public String name;
        public double volume;
        public String grade;
        public String note;

        public CoinEntry(String name, double volume, String grade, String note) {
            this.name = name;
            this.volume = volume;
            this.grade = grade;
            this.note = note;
        }
    }

    /**
     * loadCoinList sorts this list by descending volume before updateExchangeBarChart reads it;
     * the bar loop depends on that order.
     */
    ArrayList<CoinEntry> coinEntries = new ArrayList<>();
    /**
     * Reused between updates: it is cleared at the start of each rebuild and then handed to the
     * chart inside a ChartData.
     */
    ArrayList<CoinShare> exchangeBarEntries;
    private CheckBox checkBoxGradeA;
    private CheckBox checkBoxGradeB;
    private CheckBox checkBoxGradeC;
    private CheckBox checkBoxGradeD;
    private CheckBox checkBoxGradeOther;
    private CustomBarChart exchangesVolumeChart;

    /**
     * The first pass sums the volume of every entry whose grade is checked. The second pass turns
     * up to the first nine positions into bars of at least 1 percent of that sum. The volume left
     * over becomes an "other" bar.
     */
    private void updateExchangeBarChart() {
        exchangeBarEntries.clear();

        ArrayList<String> includedGrades = new ArrayList<>();
        if (checkBoxGradeA.isChecked()) includedGrades.add("A");
        if (checkBoxGradeB.isChecked()) includedGrades.add("B");
        if (checkBoxGradeC.isChecked()) includedGrades.add("C");
        if (checkBoxGradeD.isChecked()) includedGrades.add("D");
        if (checkBoxGradeOther.isChecked()) includedGrades.add("Other");

        double countedVolume = 0;
        double totalVolume = 0;
        double maxShare = 0;

        for(CoinEntry entry : coinEntries) {
            // Any grade other than A to D counts as Other. That includes the empty string
            // loadCoinList stores when "Grade" is missing.
            boolean hasGrade = entry.grade.equals("A") ||
                    entry.grade.equals("B") ||
                    entry.grade.equals("C") ||
                    entry.grade.equals("D");

            if (hasGrade && !includedGrades.contains(entry.grade)) {
                continue;
            } else if (!hasGrade && !includedGrades.contains("Other")) {
                continue;
            }
            totalVolume += entry.volume;
        }

        // The i <= 8 bound and the break at i == 8 both cap the scan at positions 0 to 8.
        // Filtered-out positions still use up slots, so there can be fewer than nine bars.
        for(int i = 0; i < coinEntries.size() && i <= 8; i++) {
            CoinEntry entry = coinEntries.get(i);
            boolean hasGrade = entry.grade.equals("A") ||
                    entry.grade.equals("B") ||
                    entry.grade.equals("C") ||
                    entry.grade.equals("D");

            if (hasGrade && !includedGrades.contains(entry.grade)) {
                continue;
            } else if (!hasGrade && !includedGrades.contains("Other")) {
                continue;
            }

            // The share is a percentage of the checked total; for example, 30 out of 120 gives 25.
            double share = (entry.volume * 100) / totalVolume;
            // Entries under 1 percent get no bar, and since their volume is not added to
            // countedVolume, it ends up in the "other" bar.
            if (share < 1) continue;

            // maxShare is the running largest share. In descending order the first bar sets it,
            // and every CoinShare receives it.
            if (share > maxShare)
                maxShare = share;

            exchangeBarEntries.add(new CoinShare(entry.name, (float) share, (float)maxShare));
            countedVolume += entry.volume;

            if (i == 8)
                break;
        }

        // The remainder percentage: with a total of 200 and 150 counted, the "other" bar is 25.
        double otherBarShare = ((totalVolume - countedVolume) * 100) / totalVolume;
        // With no bars, neither "other" nor any chart data is set, so the chart is not updated.
        if (!exchangeBarEntries.isEmpty()) {
            exchangeBarEntries.add(new CoinShare(getResources().getString(R.string.other), (float) otherBarShare, (float)maxShare));

            exchangesVolumeChart.setMChartData(new ChartData(exchangeBarEntries));
        }
    }

    /**
     * The grade handlers ignore their arguments, because updateExchangeBarChart reads every
     * checkbox itself.
     */
    private void onGradeAChecked(CompoundButton buttonView, boolean ischecked) {
        updateExchangeBarChart();
    }

    private void onGradeBChecked(CompoundButton buttonView, boolean ischecked) {
        updateExchangeBarChart();
    }

    private void onGradeCChecked(CompoundButton buttonView, boolean ischecked) {
        updateExchangeBarChart();
    }

    private void onGradeDChecked(CompoundButton buttonView, boolean ischecked) {
        updateExchangeBarChart();
    }

    private void onGradeOtherChecked(CompoundButton buttonView, boolean ischecked) {
        updateExchangeBarChart();
    }

    /**
     * The key order of shares fixes each coin's index. The logo stream, started on the io
     * scheduler, emits (index, drawable) pairs; these are handled on the main thread and collected
     * in colors and logos until every index has a color.
     */
    private void setupPieChart(LinkedHashMap<String, Double> shares, double total, String currency, CustomPieChart chart, String analyticsName) {
        List<String> coins = new ArrayList<>(shares.keySet());
        final Map<Integer, Integer> colors = new HashMap<>();
        final Map<Integer, String> logos = new HashMap<>();
        // Observable.create runs loadCoinLogos only when the stream is subscribed below. The
        // emitter is never completed, so the subscription stays in subscriptions until it is
        // cleared.
        Observable<Pair<Integer, Drawable>> subscription = Observable.create(emitter -> loadCoinLogos(coins, emitter));

        subscriptions.add(subscription.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(p -> {
                    buildPieEntries(colors, coins, logos, shares, total, currency, chart, p);
                }, error -> {
                    // Stream errors, including exceptions thrown by buildPieEntries, are sent to
                    // Crashlytics.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(error);
                }));

        chart.setMChartValueSelectListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                AnalyticsEvent ev = createEvent();
                ev.putString(AnalyticsParam.Share, ((PieEntry)e).getLabel());
                // The event name includes the chart's name, for example
                // "market_analysis_market_shares_pie" for the cap chart.
                Analytics.logCustomEvent("market_analysis_" + analyticsName + "_pie", ev);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Called once per logo result, in arrival order. It stores a color and a logo URL for that
     * index, and builds the chart only once colors holds an entry for every coin.
     */
    private void buildPieEntries(
            Map<Integer, Integer> colors, List<String> coins, Map<Integer, String> logos,
            LinkedHashMap<String, Double> shares, double total, String currency,
            CustomPieChart chart, Pair<Integer, Drawable> p)  throws Exception {

        Bitmap image = ChainUiUtils.drawableToBitmap(p.second);
        if (image != null) {
            int color = ChainUiUtils.extractDominantColor(image);
            // The logo's dominant color is used only when it is non-zero and has a contrast above
            // 1.5 against colorPrimary; otherwise the royal blue accent is used.
            if (color != 0 && ColorBlender.calculateContrast(color, getResources().getColor(R.color.colorPrimary, requireActivity().getTheme())) > 1.5)
                colors.put(p.first, color);
            else
                colors.put(p.first, getResources().getColor(R.color.accent_royal_blue, requireActivity().getTheme()));
        } else {
            colors.put(p.first, getResources().getColor(R.color.colorAccentRoyalBlue, requireActivity().getTheme()));
        }

        // The "other" slice gets an empty logo string instead of a URL.
        if (coins.get(p.first).equals(getResources().getString(R.string.other))) {
            logos.put(p.first, "");
        } else {
            logos.put(p.first, ApiHosts.url("https://cdn.example/api/coin-logo?coinslug=") + coins.get(p.first));
        }

        // Results can arrive in any order, so the chart is built only once the count matches. A
        // repeated index overwrites its entry without adding to the count.
        if (colors.size() == coins.size()) {
            List<CustomPieChartDataEntry> entries = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            for(int i = 0; i < coins.size(); i++) {
                CoinInfo info = realm.where(CoinInfo.class).equalTo("slug", coins.get(i)).findFirst();
                // Each slice percentage is share over total times 100; for example, 300 out of
                // 1200 gives 25. When no CoinInfo matches, the slug stands in as both name and
                // symbol.
                entries.add(new CustomPieChartDataEntry(
                        (float) ((shares.get(coins.get(i)) / total) * 100),
                        colors.get(i),
                        logos.get(i),
                        info == null ? coins.get(i) : info.getName(),
                        info == null ? coins.get(i) : info.getSymbol(),
                        ChainUiUtils.formatCurrencyValue(shares.get(coins.get(i)), currency, false, false, false, true)
                ));
            }

            // The Realm instance is opened and closed within this call, on the thread that runs
            // it.
            realm.close();

            CustomPieChartData data = new CustomPieChartData(entries);
            chart.setChartData(data);
        }
    }

    /**
     * The "other" slice emits a transparent drawable at once. Each coin instead gets a Glide
     * request whose CoinLogoListener emits the result under the coin's index. submit() does not
     * wait; results arrive through the listener.
     */
    private void loadCoinLogos(List<String> coins, ObservableEmitter<Pair<Integer, Drawable>> emitter) throws Exception {
        for(int i = 0; i < coins.size(); i++) {
            if (coins.get(i).equals(getResources().getString(R.string.other))) {
                emitter.onNext(new Pair<>(i, new ColorDrawable(Color.TRANSPARENT)));
                continue;
            }

            (com.bumptech.glide.Glide.with(requireActivity())
                    .load(ApiHosts.url("https://cdn.example/api/coin-logo?coinslug=") + coins.get(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(new CoinLogoListener(this, emitter, i))
                    .submit();
        }
    }

    /**
     * The rate is stored before the three loads start, since the market task and the blockchain
     * stats read currencyRate.
     */
    private void loadData() {
        currencyRate = CurrencyRate.getRateFor(currency);

        (new CoinMarketLoadTask()).execute();
        loadCoinList();
        loadBlockchainStats();
    }

    /**
     * Coin Market Task
     */

    private class CoinMarketLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dataLayout.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            totalMarketCap = 0;
            totalVolume = 0;
            marketShares.clear();
            volumeShares.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When isAdded() is false, the share maps stay empty.
            if (!isAdded())
                return null;

            double intermediateRate = 1;
            // For USD, BTC and ETH the Realm sums are used as stored. Any other currency has its
            // sums multiplied by currencyRate.
            if (!currency.equals("USD") && !currency.equals("BTC") && !currency.equals("ETH")) {
                intermediateRate = currencyRate;
            }

            Realm realm = Realm.getDefaultInstance();
            // Coins are sorted by descending market cap, so the loop below takes the largest
            // first.
            List<CoinInfo> coinInfos = realm.where(CoinInfo.class).sort("marketCap", Sort.DESCENDING).findAll();
            totalMarketCap = realm.where(CoinInfo.class).sum("marketCap").doubleValue() * intermediateRate;
            if (coinInfos.size() > 0) {
                double totalCap = 0;
                // At most the top five coins get their own slice. The loop stops at the first one
                // under 2 percent; for example, a coin worth 15 out of a total of 1000 is 1.5
                // percent and ends it.
                for(int i = 0; i < 5 && i < coinInfos.size(); i++) {
                    double share = coinInfos.get(i).getMarketCap(ChainUiUtils.getDisplayCurrency(), currency);
                    double percentageShare = (share * 100) / totalMarketCap;

                    // if the next entry is less than 2%
                    if (percentageShare < 2)
                        break;

                    totalCap += share;
                    marketShares.put(coinInfos.get(i).getSlug(), share);
                }

                // When any coin exists, "other" is always added, holding the total minus the named
                // slices, and it is inserted last.
                marketShares.put(getResources().getString(R.string.other), totalMarketCap - totalCap);
            }

            // Same steps as for market cap, this time over volume.
            coinInfos = realm.where(CoinInfo.class).sort("volume", Sort.DESCENDING).findAll();
            totalVolume = realm.where(CoinInfo.class).sum("volume").doubleValue() * intermediateRate;

            if (coinInfos.size() > 0) {
                double totalVol = 0;
                for (int i = 0; i < 5 && i < coinInfos.size(); i++) {
                    double share = coinInfos.get(i).getVolume(ChainUiUtils.getDisplayCurrency(), currency);
                    double percentageShare = (share * 100) / totalVolume;

                    // if the next entry is less than 2%
                    if (percentageShare < 2)
                        break;

                    totalVol += share;
                    volumeShares.put(coinInfos.get(i).getSlug(), share);
                }

                volumeShares.put(getResources().getString(R.string.other), totalVolume - totalVol);
            }

            // Closed on this background thread, where it was opened, since a Realm instance
            // belongs to the thread that opened it.
            realm.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground has filled both maps.
            super.onPostExecute(aVoid);

            // Views are touched only after the getActivity() check passes.
            if (getActivity() == null)
                return;

            loadingIndicator.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);

            // Both pie charts are built from the maps just filled; each call starts its own logo
            // stream.
            setupPieChart(marketShares, totalMarketCap, currency, capsChart, "market_shares");
            setupPieChart(volumeShares, totalVolume, currency, volumesChart, "volume_shares");
        }
    }

    /**
     *  Blockchain Data Listener
     */

    private void loadBlockchainStats() {
        // Offline, nothing is requested. Each call appends rows to the blockchainStats container
        // without removing earlier ones.
        if (NetworkStatus.isConnected()) {
            Call<JsonObject> call = App.appRoot.getDataService().getBlockchainStats(ApiKeys.getStatsKey());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && getActivity() != null && isVisible()) {
                        if (response.body() != null) {
                            if (response.body().has("msg") && response.body().get("msg").getAsString().equals("OK")) {

                                LayoutInflater inflater = LayoutInflater.from(MarketAnalysisFragment.this.getContext());

                                if (inflater != null) {
                                    // Opened on the callback thread for slug lookups and closed
                                    // after the loop.
                                    Realm realm = Realm.getDefaultInstance();

                                    for(Map.Entry<String , JsonElement> entryset : response.body().getAsJsonObject("data").entrySet()) {
                                        JsonObject data = entryset.getValue().getAsJsonObject();

                                        if (data != null) {
                                            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", entryset.getKey()).findFirst();
                                            // Entries whose key matches no stored coin slug get no
                                            // row.
                                            if (coinInfo == null)
                                                continue;

                                            String symbol = coinInfo.getSymbol();
                                            View view = inflater.inflate(R.layout.item_blockchain_statistic, null);

                                            ImageView blockchainIcon = (ImageView) view.findViewById(R.id.iconBlockchain);
                                            // 259,200,000 ms is three days, so this value, and the
                                            // key given to ObjectKey, goes up by one
                                            // every three days.
                                            int threeDayPeriod = (int) Math.ceil(System.currentTimeMillis() / 259200000d);
                                            (com.bumptech.glide.Glide.with(getActivity())
                                                    .load(ApiHosts.url("https://cdn.example/api/coin-logo?coinslug=") + coinInfo.getSlug())
                                                    .signature(new ObjectKey(threeDayPeriod)))
                                                    .placeholder(MyGlideModule.createDefaultShimmer(getActivity()))
                                                    .into(blockchainIcon);
                                            blockchainIcon.setOnClickListener(v -> {
                                                AnalyticsEvent ev = createEvent();
                                                ev.putString(AnalyticsParam.CoinSymbol, symbol);
                                                Analytics.logEvent(AnalyticsEventType.AnalysisCoinSymbol);
                                            });

                                            TextView blockchainName = (TextView) view.findViewById(R.id.blockchain);
                                            blockchainName.setText(coinInfo.getName());
                                            TextView blockchainAbbr = (TextView) view.findViewById(R.id.blockchain_abbr);
                                            blockchainAbbr.setText(coinInfo.getSymbol());

                                            TextView size = (TextView) view.findViewById(R.id.size);
                                            TextView inflationRate = (TextView) view.findViewById(R.id.inflation);
                                            TextView txt24h = (TextView) view.findViewById(R.id.title24h);
                                            txt24h.setText(getString(R.string._24_hour).toLowerCase());

                                            TextView txCount = (TextView) view.findViewById(R.id.transactions);
                                            TextView dailyTxCount = (TextView) view.findViewById(R.id.transactions24h);
                                            TextView txPerSec = (TextView) view.findViewById(R.id.transactions1s);
                                            TextView unconfirmedTxs = (TextView) view.findViewById(R.id.transactionsUnconfirmed);
                                            TextView largestTx = (TextView) view.findViewById(R.id.largestTransaction24h);
                                            TextView medianTxFee = (TextView) view.findViewById(R.id.medianFee);

                                            // Default-locale grouping with at most two decimals;
                                            // for example, 1234.567 formats as 1,234.57 in an
                                            // English locale.
                                            NumberFormat nf = NumberFormat.getNumberInstance();
                                            nf.setMaximumFractionDigits(2);

                                            double tempAmount = 0;
                                            if (data.has("blockchain_size"))
                                                tempAmount = data.get("blockchain_size").getAsDouble() / 1000000000;
                                            size.setText(tempAmount == 0 ? "---" : nf.format(tempAmount) + " GB");

                                            double inflation24h = 0;
                                            if (data.has("inflation_24h"))
                                                inflation24h = data.get("inflation_24h").getAsDouble();

                                            double inflation24hUsd = 0;
                                            if (data.has("inflation_24h_usd"))
                                                inflation24hUsd = data.get("inflation_24h_usd").getAsDouble();

                                            // A positive amount gets a "+" while a negative one
                                            // keeps the formatter's minus sign. The currency part
                                            // in brackets gets "+" only when it is above zero.
                                            inflationRate.setText(inflation24h == 0 ? "---" :
                                                    (inflation24h > 0 ? "+" : "") + nf.format(inflation24h) + " " + symbol +
                                                            (inflation24hUsd > 0 ? " (+" : " (") +
                                                            ChainUiUtils.formatCurrencyValue(inflation24hUsd * currencyRate, currency, true, false, true, false) +
                                                            ")");

                                            long tempLong = 0;
                                            if (data.has("transactions"))
                                                tempLong = data.get("transactions").getAsLong();
                                            txCount.setText(tempLong == 0 ? "---" : nf.format(tempLong));

                                            tempLong = 0;
                                            if (data.has("tx_24h"))
                                                tempLong = data.get("tx_24h").getAsLong();
                                            dailyTxCount.setText(tempLong == 0 ? "---" : nf.format(tempLong));

                                            // Uses the tx_24h value still held in tempLong,
                                            // divided by the 86,400 seconds in a day; for example,
                                            // 864,000 gives 10. It must run before tempLong is
                                            // reset below.
                                            double v = (double) tempLong / 86400;
                                            txPerSec.setText(v == 0 ? "---" : nf.format(v));

                                            tempLong = 0;
                                            if (data.has("tx_unconfirmed"))
                                                tempLong = data.get("tx_unconfirmed").getAsInt();
                                            // Unlike the other counts, zero unconfirmed
                                            // transactions shows as "0" rather than "---".
                                            unconfirmedTxs.setText(nf.format(tempLong));

                                            tempAmount = 0;
                                            if (data.has("largest_tx_24h_usd"))
                                                tempAmount = data.get("largest_tx_24h_usd").getAsDouble();
                                            // A missing field gives 0, which is formatted as an
                                            // amount rather than shown as "---".
                                            largestTx.setText(ChainUiUtils.formatCurrencyValue(tempAmount * currencyRate, currency, true, false, false, false));

                                            tempAmount = 0;
                                            if (data.has("median_fee_24h_usd"))
                                                tempAmount = data.get("median_fee_24h_usd").getAsDouble();
                                            medianTxFee.setText(ChainUiUtils.formatCurrencyValue(tempAmount * currencyRate, currency, true, false, false, false));

                                            // The gas price block is shown only on the row whose
                                            // slug is "ethereum".
                                            if (coinInfo.getSlug().equals("ethereum")) {
                                                View gasPriceArea = view.findViewById(R.id.gasPriceContainer);
                                                gasPriceArea.setVisibility(View.VISIBLE);

                                                TextView gasPrice = (TextView) view.findViewById(R.id.gasPrice);
                                                tempAmount = 0;
                                                if (data.has("gas_price"))
                                                    tempAmount = data.get("gas_price").getAsDouble();
                                                gasPrice.setText(nf.format(tempAmount) + " Gwei");
                                            }

                                            ((LinearLayout) dataLayout.findViewById(R.id.blockchainStats)).addView(view);
                                        }
                                    }

                                    realm.close();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Failure is only logged; no view changes.
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     *  CoinMarket Data Listener
     */

    private void loadCoinList() {
        // Hides the data and shows the spinner while the request runs. A successful response
        // rebuilds coinEntries and the bar chart, then shows the data again.
        if (NetworkStatus.isConnected()) {
            dataLayout.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);

            Call<JsonObject> call = App.appRoot.getExchangeService().getExchanges(ChainUiUtils.getDisplayCurrency());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && getActivity() != null && isVisible()) {
                        if (response.body() != null) {
                            if (response.body().has("Data")) {
                                // Cleared before refilling, so a repeated response replaces the
                                // entries instead of adding duplicates.
                                coinEntries.clear();
                                for (Map.Entry<String, JsonElement> e : response.body().getAsJsonObject("Data").entrySet()) {
                                    JsonObject data = e.getValue().getAsJsonObject();
                                    if (data != null) {

                                        // A missing Name or Grade becomes an empty string; an
                                        // empty grade is later counted as Other.
                                        String name = data.has("Name") ? data.get("Name").getAsString() : "";
                                        String grade = data.has("Grade") ? data.get("Grade").getAsString() : "";

                                        if (data.has("TOTALVOLUME24H")) {
                                            JsonObject prices = data.get("TOTALVOLUME24H").getAsJsonObject();
                                            // Only the "USD" figure is read, and entries with zero
                                            // or negative volume are dropped.
                                            if (prices != null && prices.has("USD")) {
                                                double volume = prices.get("USD").getAsDouble();
                                                if (volume > 0)
                                                    coinEntries.add(new CoinEntry(name, volume, grade, ""));
                                            }
                                        }
                                    }
                                }

                                // Sorted by descending volume, as required by the top-nine loop in
                                // updateExchangeBarChart.
                                Collections.sort(coinEntries, (o1, o2) -> Double.compare(o2.volume, o1.volume));
                                updateExchangeBarChart();

                                loadingIndicator.setVisibility(View.GONE);
                                dataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    t.printStackTrace();
                    // On failure only the spinner is hidden; dataLayout keeps the hidden state set
                    // before the call.
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }
    }
}
