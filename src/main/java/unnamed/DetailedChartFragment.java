/*
 * Shows a coin's candle chart together with MACD, RSI and volume charts, fetching candles over
 * Retrofit and redrawing every chart from each accepted response. onCreate reads the coin,
 * exchange, currency and timescale from the arguments or saved state. onViewCreated wires the four
 * charts, the timescale buttons, the candle-width menu, the lock button and the indicator settings
 * popup, and onResume starts a first load plus a Handler chain that reloads on a timer.
 * loadChartData builds the request from timescaleIndex and candleWidthUnits, drops stale or
 * unchanged replies, and passes one CandleList to four build methods that plot the newest
 * visibleCandleCount candles at x positions 0 upwards. The price chart's touch matrix is copied
 * into the other charts so they pan and zoom with it, and DateAxisFormatter maps x positions back
 * to candleDates.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.facebook.shimmer.ShimmerDrawable;

import androidx.appcompat.widget.PopupMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DetailedChartFragment extends BaseFragment {

    private ProgressBar loadingIndicator;
    private CombinedChart ohlcChart;
    private CombinedChart macdChart;
    private LineChart rsiChart;
    private BarChart volumeChart;
    /**
     * Read once in onCreate from the night-mode bits of the configuration. The setup methods use
     * it for black backgrounds and white axis text, and the build methods pick the current-value
     * label colour from it.
     */
    private boolean isDarkTheme;

    // Auto-refresh functionality
    private Handler handler;
    /**
     * Posted on handler; it reloads silently and reposts itself, so each place that restarts it
     * clears the handler first to keep a single chain pending.
     */
    private Runnable refreshRunnable;

    private String coinSymbol;
    private String coinSlug;
    private String exchangeName;
    private String currencyCode;
    /**
     * Index into timescaleButtons, 0 to 7, and the switch key for loadChartData, the candle-width
     * menu and both label methods; a value outside that range would overrun timescaleButtons.
     */
    private int timescaleIndex;
    /**
     * The unit follows the timescale: minutes for indexes 0 and 1, hours for 2 and 3, days for 4
     * to 7, as the menu and resetCandleWidthDefault show. It stays 0 on a fresh start until
     * resetCandleWidthDefault sets it.
     */
    private int candleWidthUnits; // candle width can be (1, 2, 3, 5, 15, 30) minutes; (1, 2, 4, 12, 24) hours; (1, 7, 30) days.
    /**
     * Number of newest candles the charts plot, set by loadChartData from the span and the width
     * and lowered when a reply has fewer usable candles. Every build method and DateAxisFormatter
     * slice with it, so it must not exceed the size of the CandleList being drawn.
     */
    private int visibleCandleCount;
    /**
     * Filled in onViewCreated in timescaleIndex order; the selected button gets the highlight
     * colour and onTimescaleClicked moves it.
     */
    private TextView[] timescaleButtons = new TextView[8];
    /**
     * Built on the first tap of the settings button and reused afterwards; null until then.
     */
    private PopupWindow settingsPopup;
    private boolean initialLoadPending = true;
    /**
     * When true, drag, scale and pinch zoom are off on all four charts. It is saved across
     * recreation and reapplied in onViewCreated.
     */
    private boolean chartLocked = false;

    /**
     * Dates of the candles in the CandleList built from the latest drawn reply, in the same order,
     * so both lists have the same length and DateAxisFormatter can line the visible window up with
     * its dates.
     */
    private List<Date> candleDates = new ArrayList<>();
    private List<CandleRecord> candleList = new ArrayList<>();

    /**
     * Open, high, low and close of the raw last candle of the previous drawn reply, compared in
     * onResponse to skip redraws when nothing moved. They start at 0, so the first reply passes
     * unless its last candle is all zeros.
     */
    private double lastOpen;
    private double lastHigh;
    private double lastLow;
    private double lastClose;

    /**
     * Labels the price chart's right axis through the shared currency formatter, reading
     * currencyCode each time a label is drawn.
     */
    private class PercentAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return ChainUiUtils.formatCurrencyValue(value, currencyCode, false, true, false, true);
        }
    }

    /**
     * Labels the volume chart's right axis; only the boolean flags differ from the price axis, and
     * buildVolumeData passes the same flags for its current-volume label.
     */
    private class VolumeAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return ChainUiUtils.formatCurrencyValue(value, currencyCode, true, true, true, true);
        }
    }

    private class DateAxisFormatter extends ValueFormatter {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The axis value is truncated to an index into the visible window, which holds the
            // newest visibleCandleCount entries of candleDates. Any value outside the list, such as
            // a negative one or one past the end, gets an empty label.
            int index = candleDates.size() - visibleCandleCount + (int) value;
            // Example: with 323 dates and 289 visible candles, x value 0 maps to index 34 and x
            // value 288 to index 322, the newest date.
            if (index >= 0 && index < candleDates.size()) {
                Date date = candleDates.get(index);
                // The pattern follows the current timescale on each call: hour and minute for
                // indexes 0 and 1, day then month for 2 and 3, month then day for 4 and above.
                if (timescaleIndex >= 4) {
                    dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                } else if (timescaleIndex >= 2) {
                    dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                } else {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }
                return dateFormat.format(date);
            }
            return "";
        }
    }

    /**
     * Every indicator line goes through here: thin, no circles or value text, plotted against the
     * left axis. When dashed is true the line is drawn in segments of length 10 with gaps of 5.
     */
    private LineDataSet createLineDataSet(
            ArrayList<Entry> entries, String label, int color, boolean dashed) {
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setColor(color);
        dataSet.setLineWidth(1f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        
        if (dashed) {
            dataSet.enableDashedLine(10f, 5f, 0f);
        }
        
        return dataSet;
    }

    /**
     * Builds an int[] of colors based on positive/negative values
     * @param values List containing values
     * @return int[] array with green for positive, red for negative
     */
    private int[] buildColorsFromSign(List<Double> values) {
        int[] colors = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Zero counts as positive, so a histogram of 0.4, 0 and -0.2 gets green, green and
            // red.
            colors[i] = values.get(i) >= 0 ? Color.GREEN : Color.RED;
        }
        return colors;
    }

    // Calculate appropriate refresh interval based on timescale and candle width
    private long computeRefreshIntervalMs() {
        // Five seconds for the 1h timescale and for the 1d timescale with 1-minute candles,
        // fifteen seconds otherwise. A running chain only picks up a changed interval at its next
        // repost, which is why the timescale and width handlers clear and re-post it.
        if (timescaleIndex == 0 || (timescaleIndex == 1 && candleWidthUnits == 1)) {
            return 5_000;
        }
        return 15_000;
    }

    @Override
    public void onResume() {
        // onPause clears every pending callback, so each resume starts a single refresh chain. The
        // immediate load shows the progress bar but is not forced, so it redraws only if the last
        // candle differs from the cached one.
        super.onResume();
        // Start refresh
        handler.postDelayed(refreshRunnable, computeRefreshIntervalMs());
        // Initial data load
        loadChartData(false, false);
    }

    @Override
    public void onPause() {
        // Stop refresh
        handler.removeCallbacksAndMessages(null);
        // Clearing here ends the refresh chain while the fragment is paused, so no reloads run in
        // the background and onResume can post a new chain without doubling it.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stop refresh
        handler.removeCallbacksAndMessages(null);
        // The popup is only created once the settings button is tapped, so it can still be null
        // here.
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the arguments and any saved state, then builds the refresh runnable and reads the
     * theme. timescaleIndex and isDarkTheme must both be set here, because the chart setup in
     * onViewCreated reads them when it colours the charts and highlights the selected button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.DetailedChart);

        // The arguments are read without a null check, so the fragment must be created with
        // coinSym, coinSlug, exchangeName and currency set; timescaleIndex reads as 0, the 1h
        // scale, when absent.
        Bundle extras = getArguments();
        coinSymbol = extras.getString("coinSym");
        coinSlug = extras.getString("coinSlug");
        exchangeName = extras.getString("exchangeName");
        currencyCode = extras.getString("currency");

        if (savedInstanceState == null) {
            timescaleIndex = extras.getInt("timescaleIndex");
            // Log the screen-open event only on a fresh start, not on state restore
            if (getActivity() != null) {
                logEvent(AnalyticsScreenEvent.OpenAdvancedChart);
            }
        } else {
            // These keys must match the ones written in onSaveInstanceState. A key missing from the
            // bundle reads as 0 or false.
            timescaleIndex = savedInstanceState.getInt("currentTimescaleIdx");
            candleWidthUnits = savedInstanceState.getInt("currentCandleWidthUnits");
            chartLocked = savedInstanceState.getBoolean("isChartLocked");
        }
        
        // Initialize refresh handler
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself only while getActivity() is non-null, so the chain
                // ends on its own once that is no longer the case. A silent load keeps the progress bar
                // hidden during background refreshes.
                if (getActivity() != null) {
                    loadChartData(true, false); // Silent refresh without progress bar
                    handler.postDelayed(this, computeRefreshIntervalMs());
                }
            }
        };
        
        // Determine if dark theme is active
        isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) 
                == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detailed_chart, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys read back in onCreate. Renaming one on only one side silently drops that setting on
        // restore.
        outState.putBoolean("isChartLocked", chartLocked);
        outState.putInt("currentTimescaleIdx", timescaleIndex);
        outState.putInt("currentCandleWidthUnits", candleWidthUnits);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.action_back).setOnClickListener(this::onBackClicked);

        // The logo request needs an attached activity for its shimmer placeholder, so it is
        // skipped when none is attached.
        if (getActivity() != null) {
            ImageView logoImageView = view.findViewById(R.id.title_detail_logo);

            String imageUrl = ApiHosts.url("https://images.coinlogos.example/api/coin-logo?coinslug=") + coinSlug;
            ShimmerDrawable req = MyGlideModule.createDefaultShimmer(getActivity());
            ImageLoader.loadWithPlaceholder(logoImageView, imageUrl, CacheDuration.Days3, req);
        }

        TextView titleTv = view.findViewById(R.id.title_detail);
        titleTv.setText(coinSymbol + " / " + currencyCode);

        TextView exchangeTv = view.findViewById(R.id.title2_detail);
        exchangeTv.setText(exchangeName);
        loadingIndicator = getView().findViewById(R.id.loading_advanced_chart);
        ohlcChart = view.findViewById(R.id.ohlcChart);
        macdChart = view.findViewById(R.id.macdChart);
        rsiChart = view.findViewById(R.id.rsiChart);
        volumeChart = view.findViewById(R.id.volumeChart);

        // The setups run after onCreate has set isDarkTheme and currencyCode, which they read for
        // colours and marker labels, and before any data arrives, since the build methods later
        // replace only the data and the limit lines.
        setupOhlcChart();
        setupMacdChart();
        setupRsiChart();
        setupVolumeChart();
        
        // Setup gesture listener
        setupGestureListener();

        // Array order must match timescaleIndex: 0 is 1h through 7 is 5y, the same order
        // loadChartData switches on.
        timescaleButtons[0] = view.findViewById(R.id.btn_timescale_1h);
        timescaleButtons[1] = view.findViewById(R.id.btn_timescale_1d);
        timescaleButtons[2] = view.findViewById(R.id.btn_timescale_7d);
        timescaleButtons[3] = view.findViewById(R.id.btn_timescale_1m);
        timescaleButtons[4] = view.findViewById(R.id.btn_timescale_6m);
        timescaleButtons[5] = view.findViewById(R.id.btn_timescale_1y);
        timescaleButtons[6] = view.findViewById(R.id.btn_timescale_3y);
        timescaleButtons[7] = view.findViewById(R.id.btn_timescale_5y);

        // Highlights the button of the starting or restored timescale.
        timescaleButtons[timescaleIndex].setTextColor(getResources().getColor(R.color.chart_detailed_timescale_text_selected));

        for (int i = 0; i < timescaleButtons.length; i++) {
            final int idx = i;
            // idx is copied into a final local so each lambda keeps its own button index.
            timescaleButtons[i].setOnClickListener((v) -> {
                onTimescaleClicked(idx, v);
            });
        }

        View btnCandleWidth = view.findViewById(R.id.btn_candle_width);

        // The three lower charts start shown or hidden from the same preference keys the settings
        // popup writes, each defaulting to shown.
        macdChart.setVisibility(Prefs.getBoolean("advanced_chart_show_macd", true) ? View.VISIBLE : View.GONE);
        rsiChart.setVisibility(Prefs.getBoolean("advanced_chart_show_rsi", true) ? View.VISIBLE : View.GONE);
        volumeChart.setVisibility(Prefs.getBoolean("advanced_chart_show_volume", true) ? View.VISIBLE : View.GONE);
        
        ImageView settingsButton = view.findViewById(R.id.action_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds the popup and its checkbox listeners; later taps reuse it,
                // and a tap while it is showing only closes it.
                if (settingsPopup == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater
                            .inflate(R.layout.popup_detailed_chart_settings, null);
                    settingsPopup = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    
                    // Load saved settings and update checkbox states
                    CheckBox maCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxMA);
                    // setChecked runs before the listener is attached, so restoring the box state
                    // writes nothing back. The MA, EMA and Bollinger boxes save their key and call
                    // updateIndicatorVisibility, and buildPriceData reads the same keys on the
                    // next redraw.
                    maCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_ma", true));
                    maCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_ma", isChecked);
                        updateIndicatorVisibility();
                    });
                    
                    // EMA setting
                    CheckBox emaCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxEMA);
                    emaCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_ema", true));
                    emaCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_ema", isChecked);
                        updateIndicatorVisibility();
                    });
                    
                    // Bollinger Bands setting
                    CheckBox bollCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxBoll);
                    bollCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_boll", true));
                    bollCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_boll", isChecked);
                        updateIndicatorVisibility();
                    });
                    
                    // MACD setting
                    CheckBox macdCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxMACD);
                    // The MACD, RSI and volume boxes hide whole charts rather than line sets,
                    // using GONE so the remaining charts take up the freed space.
                    macdCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_macd", true));
                    macdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_macd", isChecked);
                        macdChart.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    });
                    
                    // RSI setting
                    CheckBox rsiCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxRSI);
                    rsiCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_rsi", true));
                    rsiCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_rsi", isChecked);
                        rsiChart.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    });
                    
                    // Volume setting
                    CheckBox volumeCheckBox = settingsPopup.getContentView().findViewById(R.id.checkBoxVolume);
                    volumeCheckBox.setChecked(Prefs.getBoolean("advanced_chart_show_volume", true));
                    volumeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Prefs.putBoolean("advanced_chart_show_volume", isChecked);
                        volumeChart.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    });

                    Button closeBtn = settingsPopup.getContentView().findViewById(R.id.closePopupBtn);
                    closeBtn.setOnClickListener((v1) -> settingsPopup.dismiss());
                } else if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                    return;
                }

                // Screen position of the settings button, used in portrait to place the popup just
                // below it.
                int[] gViewLoc = new int[2];
                v.getLocationOnScreen(gViewLoc);

                // In portrait the popup sits against the top-right of the window at the button's
                // bottom edge plus 2 pixels; in landscape it drops down from the button shifted
                // right by 40 dp.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    settingsPopup.showAtLocation(settingsButton, Gravity.TOP | Gravity.RIGHT,
                            0, v.getHeight() + gViewLoc[1] + 2);
                } else {
                    settingsPopup.showAsDropDown(settingsButton, ChainUiUtils.dpToPx(40, getActivity()),
                            -settingsPopup.getHeight());
                }
            }
        });

        btnCandleWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new PopupMenu whose item ids are the candle widths themselves,
                // in the unit of the current timescale, so the click handler can store the id
                // directly.
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));

                PopupMenu popupMenu = new PopupMenu(getActivity(), btnCandleWidth);

                // The widths offered per timescale must stay in step with updateCandleWidthLabel
                // and resetCandleWidthDefault, which map the same ids to labels. Example: on the
                // 1m timescale, index 3, the menu offers 1, 2, 4, 12 and 24 hours.
                switch (timescaleIndex) {
                    case 0 -> {
                        popupMenu.getMenu().add(0, 1, 0, R.string._1_minute);
                        popupMenu.getMenu().add(0, 2, 0, R.string._2_minute);
                        popupMenu.getMenu().add(0, 3, 0, R.string._3_minute);
                    }
                    case 1 -> {
                        popupMenu.getMenu().add(0, 1, 0, R.string._1_minute);
                        popupMenu.getMenu().add(0, 5, 0, R.string._5_minute);
                        popupMenu.getMenu().add(0, 15, 0, R.string._15_minute);
                        popupMenu.getMenu().add(0, 30, 0, R.string._30_minute);
                    }
                    case 2, 3 -> {
                        popupMenu.getMenu().add(0, 1, 0, R.string._1_hour);
                        popupMenu.getMenu().add(0, 2, 0, R.string._2_hour);
                        popupMenu.getMenu().add(0, 4, 0, R.string._4_hour);
                        popupMenu.getMenu().add(0, 12, 0, R.string._12_hour);
                        if (timescaleIndex == 3) {
                            popupMenu.getMenu().add(0, 24, 0, R.string._1_day);
                        }
                    }
                    case 4, 5, 6 -> {
                        popupMenu.getMenu().add(0, 1, 0, R.string._1_day);
                        popupMenu.getMenu().add(0, 7, 0, R.string._7_day);
                    }
                    case 7 -> {
                        popupMenu.getMenu().add(0, 7, 0, R.string._7_day);
                        popupMenu.getMenu().add(0, 30, 0, R.string._30_day);
                    }
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The width is stored before the reload, which reads candleWidthUnits both
                        // for the request and for visibleCandleCount.
                        candleWidthUnits = item.getItemId();
                        final TextView candleWidthLbl = view.findViewById(
                                R.id.btn_candle_width_lbl);
                        candleWidthLbl.setText(item.getTitle());
                        // Clearing and re-posting restarts the timer at the interval for the new
                        // width, for example switching the 1d timescale to 1-minute candles
                        // shortens it from 15 to 5 seconds. The forced load then redraws even if
                        // the last candle matches the cached one.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(refreshRunnable, computeRefreshIntervalMs());
                        loadChartData(false, true);
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        final ImageView btnLock = view.findViewById(R.id.btn_lock);
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock switches drag, scale and pinch zoom on every chart together; the flag
                // is saved in onSaveInstanceState.
                chartLocked = !chartLocked;
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));
                btnLock.setImageResource(chartLocked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
                ohlcChart.setDragEnabled(!chartLocked);
                ohlcChart.setScaleEnabled(!chartLocked);
                ohlcChart.setPinchZoom(!chartLocked);
                macdChart.setDragEnabled(!chartLocked);
                macdChart.setScaleEnabled(!chartLocked);
                macdChart.setPinchZoom(!chartLocked);
                rsiChart.setDragEnabled(!chartLocked);
                rsiChart.setScaleEnabled(!chartLocked);
                rsiChart.setPinchZoom(!chartLocked);
                volumeChart.setDragEnabled(!chartLocked);
                volumeChart.setScaleEnabled(!chartLocked);
                volumeChart.setPinchZoom(!chartLocked);
            }
        });
        // A fresh start picks the timescale's default width, while a restore keeps the saved width
        // and only relabels it. Either way candleWidthUnits is set before onResume's first load
        // uses it as a divisor.
        if (savedInstanceState == null) {
            resetCandleWidthDefault();
        } else {
            // The setup methods above turned pinch zoom on, so a restored lock has to switch touch
            // handling off again here.
            if (chartLocked) {
                btnLock.setImageResource(R.drawable.ic_lock);
                ohlcChart.setDragEnabled(false);
                ohlcChart.setScaleEnabled(false);
                ohlcChart.setPinchZoom(false);
                macdChart.setDragEnabled(false);
                macdChart.setScaleEnabled(false);
                macdChart.setPinchZoom(false);
                rsiChart.setDragEnabled(false);
                rsiChart.setScaleEnabled(false);
                rsiChart.setPinchZoom(false);
                volumeChart.setDragEnabled(false);
                volumeChart.setScaleEnabled(false);
                volumeChart.setPinchZoom(false);
            }
            updateCandleWidthLabel();
        }
    }

    // Configure the MACD chart
    private void setupMacdChart() {
        macdChart.getDescription().setEnabled(false);
        macdChart.setMaxVisibleValueCount(60);
        macdChart.setPinchZoom(true);
        macdChart.setDrawGridBackground(false);
        macdChart.setHighlightPerTapEnabled(true);

        // Histogram bars are drawn first so the MACD and signal lines stay on top of them.
        CombinedChart.DrawOrder[] drawOrder = new CombinedChart.DrawOrder[2];
        drawOrder[0] = CombinedChart.DrawOrder.BAR;
        drawOrder[1] = CombinedChart.DrawOrder.LINE;
        macdChart.setDrawOrder(drawOrder);

        XAxis xAxis = macdChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Dates are labelled only on the price chart; this chart shares its x positions, 0 to
        // visibleCandleCount - 1.
        xAxis.setDrawLabels(false);

        YAxis leftAxis = macdChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = macdChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);

        macdChart.getLegend().setEnabled(false);

        if (isDarkTheme) {
            macdChart.setBackgroundColor(Color.BLACK);
            xAxis.setTextColor(Color.WHITE);
            leftAxis.setTextColor(Color.WHITE);
            rightAxis.setTextColor(Color.WHITE);
        }

        // Each chart gets its own marker instance built with currencyCode and attached to that
        // chart.
        MarkerView mv = new CurrencyMarkerView(
                getContext(), 
                R.layout.chart_marker_view,
                currencyCode
        );
        mv.setChartView(macdChart);
        macdChart.setMarker(mv);
    }

    private void setupOhlcChart() {
        ohlcChart.getDescription().setEnabled(false);
        ohlcChart.setMaxVisibleValueCount(60);
        ohlcChart.setPinchZoom(true);
        ohlcChart.setDrawGridBackground(false);
        ohlcChart.setHighlightPerTapEnabled(true);

        // Candles are drawn before the indicator lines, so the averages and bands stay visible
        // over the candle bodies.
        CombinedChart.DrawOrder[] drawOrder = new CombinedChart.DrawOrder[2];
        drawOrder[0] = CombinedChart.DrawOrder.CANDLE;
        drawOrder[1] = CombinedChart.DrawOrder.LINE;
        ohlcChart.setDrawOrder(drawOrder);

        // Marker view
        MarkerView mv = new CurrencyMarkerView(
                getContext(),
                R.layout.chart_marker_view,
                currencyCode
        );
        mv.setChartView(ohlcChart);
        ohlcChart.setMarker(mv);

        // X-axis configuration
        XAxis xAxis = ohlcChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The formatter reads candleDates and visibleCandleCount at draw time, so labels follow
        // each new reply without a new formatter. At most five labels are shown, not forced to
        // exactly five.
        xAxis.setValueFormatter(new DateAxisFormatter());
        xAxis.setLabelCount(5, false);

        YAxis leftAxis = ohlcChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = ohlcChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setValueFormatter(new PercentAxisFormatter());

        ohlcChart.getLegend().setEnabled(false);

        if (isDarkTheme) {
            ohlcChart.setBackgroundColor(Color.BLACK);
            xAxis.setTextColor(Color.WHITE);
            leftAxis.setTextColor(Color.WHITE);
            rightAxis.setTextColor(Color.WHITE);
        }
    }

    // Configure the RSI chart
    private void setupRsiChart() {
        rsiChart.getDescription().setEnabled(false);
        rsiChart.setMaxVisibleValueCount(60);
        rsiChart.setPinchZoom(true);
        rsiChart.setDrawGridBackground(false);
        rsiChart.setHighlightPerTapEnabled(true);

        XAxis xAxis = rsiChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = rsiChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // RSI lies between 0 and 100, so both axes are pinned to that range and the 30 and 70
        // lines stay in view whatever the data.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = rsiChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaximum(100f);
        rightAxis.setAxisMinimum(0f);

        // buildRsiData separately adds 70 and 30 lines to the right axis on every load, after
        // clearing that axis.
        LimitLine upperLimit = new LimitLine(70f, "Overbought");
        upperLimit.setLineWidth(1f);
        upperLimit.setLineColor(Color.RED);
        upperLimit.enableDashedLine(10f, 10f, 0f);

        LimitLine lowerLimit = new LimitLine(30f, "Oversold");
        lowerLimit.setLineWidth(1f);
        lowerLimit.setLineColor(Color.GREEN);
        lowerLimit.enableDashedLine(10f, 10f, 0f);

        leftAxis.addLimitLine(upperLimit);
        leftAxis.addLimitLine(lowerLimit);

        rsiChart.getLegend().setEnabled(false);

        if (isDarkTheme) {
            rsiChart.setBackgroundColor(Color.BLACK);
            xAxis.setTextColor(Color.WHITE);
            leftAxis.setTextColor(Color.WHITE);
            rightAxis.setTextColor(Color.WHITE);
        }

        MarkerView mv = new CurrencyMarkerView(
                getContext(),
                R.layout.chart_marker_view,
                currencyCode
        );
        mv.setChartView(rsiChart);
        rsiChart.setMarker(mv);
    }

    // Configure the Volume chart
    private void setupVolumeChart() {
        volumeChart.getDescription().setEnabled(false);
        volumeChart.setMaxVisibleValueCount(60);
        volumeChart.setPinchZoom(true);
        volumeChart.setDrawGridBackground(false);
        volumeChart.setHighlightPerTapEnabled(true);

        // Same layout as the MACD and RSI charts: x labels hidden, values shown on the right axis
        // only.
        XAxis xAxis = volumeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = volumeChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = volumeChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setValueFormatter(new VolumeAxisFormatter());

        volumeChart.getLegend().setEnabled(false);

        if (isDarkTheme) {
            volumeChart.setBackgroundColor(Color.BLACK);
            xAxis.setTextColor(Color.WHITE);
            leftAxis.setTextColor(Color.WHITE);
            rightAxis.setTextColor(Color.WHITE);
        }

        MarkerView mv = new CurrencyMarkerView(
                getContext(),
                R.layout.chart_marker_view,
                currencyCode
        );
        mv.setChartView(volumeChart);
        volumeChart.setMarker(mv);
    }

    // --- Button Listeners ---

    private void onBackClicked(View view) {
        // Closes the hosting activity rather than popping this fragment.
        getActivity().finish();
    }

    private void onTimescaleClicked(int btnIdx, View view) {
        // Tapping the already selected timescale does nothing, so no reload or refresh restart
        // happens.
        if (timescaleIndex != btnIdx) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));
            timescaleButtons[timescaleIndex]
                    .setTextColor(getResources().getColor(R.color.timescale_text));
            timescaleButtons[btnIdx]
                    .setTextColor(getResources().getColor(R.color.chart_detailed_timescale_text_selected));
            timescaleIndex = btnIdx;
            // Each timescale starts from its default width, since the old width may not be one of
            // the new menu's choices. Example: leaving 1d at 30 minutes for 7d sets 1 hour.
            resetCandleWidthDefault();
            // Restarting the chain applies the new interval at once, and the forced load redraws
            // even if the last candle matches.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshRunnable, computeRefreshIntervalMs());
            loadChartData(false, true);
        }
    }

    // --- Data Loading & Rendering ---

    private void loadChartData(boolean silently, boolean forceUpdateChart) {
        // silently leaves the progress bar alone here and in both callbacks; forceUpdateChart
        // skips the unchanged-last-candle check in onResponse.
        if (!silently) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        Call<CandleResponse> call;
        switch (timescaleIndex) {
            case 1 -> { // 1d
                // Each case requests 34 more candles than it shows, so the indicators computed
                // over the whole reply have earlier candles behind the visible window. Example: 1d
                // with 5-minute candles gives 1440 / 5 = 288, so 289 visible and 323 requested.
                visibleCandleCount = (int) Math.floor(24 * 60d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(24 * 60d / candleWidthUnits) + 35;
                // The exchange name AVG is sent as CCCAGG; any other name is passed unchanged.
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                // The resolution string is sent with the width, so candleWidthUnits counts
                // minutes, hours or days to match the minutely, hourly or daily request.
                call = App.appRoot.getCandles("minutely", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 2 -> { // 7d
                visibleCandleCount = (int) Math.floor(7 * 24d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(7 * 24d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("hourly", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 3 -> { // 1m
                visibleCandleCount = (int) Math.floor(30 * 24d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(30 * 24d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("hourly", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 4 -> { // 6m
                // The 6m span is 182 days. Example with 7-day candles: floor(182 / 7) = 26, so 27
                // visible and 61 requested.
                visibleCandleCount = (int) Math.floor(182d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(182d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("daily", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 5 -> { // 1y
                visibleCandleCount = (int) Math.floor(1 * 365d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(1 * 365d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("daily", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 6 -> { // 3y
                visibleCandleCount = (int) Math.floor(1094d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(1094d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("daily", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            case 7 -> { // 5y
                visibleCandleCount = (int) Math.floor(5 * 365d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(5 * 365d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("daily", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
            // Index 0 and any value not listed land here. Example: 3-minute candles give 60 / 3 =
            // 20, so 21 visible and 55 requested.
            default -> { // 1h - minutely
                visibleCandleCount = (int) Math.floor(60d / candleWidthUnits) + 1;
                int datasetLength = (int) Math.floor(60d / candleWidthUnits) + 35;
                String exchange = exchangeName.equals("AVG") ? "CCCAGG" : exchangeName;
                String symbol = CurrencyUtils.normalizeSymbol(coinSymbol);
                call = App.appRoot.getCandles("minutely", exchange, symbol, datasetLength, currencyCode, candleWidthUnits);
            }
        }

        // Snapshots of the settings this request was built for; onResponse compares them with the
        // current fields to spot a reply that arrives after the user changed timescale or width.
        final int requestTimescaleIndex = timescaleIndex;
        final int requestCandleWidthUnits = candleWidthUnits;
        call.enqueue(new Callback<CandleResponse>() {
            @Override
            public void onResponse(Call<CandleResponse> call, Response<CandleResponse> response) {
                // The progress bar is hidden before the stale check, so a dropped reply still
                // clears the bar it showed.
                if (!silently) {
                    loadingIndicator.setVisibility(View.GONE);
                }

                // A response requested for an earlier timescale or width is dropped.
                if (requestTimescaleIndex != timescaleIndex
                        || requestCandleWidthUnits != candleWidthUnits) {
                    return;
                }
                
                // An empty or missing body leaves the charts and the cached last candle unchanged.
                if (response.body() == null ||
                        response.body().getCandles() == null ||
                        response.body().getCandles().size() == 0) {
                    return;
                }

                // The change check and the cache use the raw last element of the reply, taken
                // before null items are filtered out.
                int lastIdx = response.body().getCandles().size() - 1;
                double newOpen = response.body().getCandles().get(lastIdx).getOpen();
                double newHigh = response.body().getCandles().get(lastIdx).getHigh();
                double newLow = response.body().getCandles().get(lastIdx).getLow();
                double newClose = response.body().getCandles().get(lastIdx).getClose();

                // Unless forced, a redraw happens only when the newest candle's open, high, low or
                // close differs, using exact double equality.
                if (!forceUpdateChart && newOpen == lastOpen && newHigh == lastHigh &&
                        newLow == lastLow && newClose == lastClose) {
                    return;
                }

                CandleList candles = new CandleList();
                // candleDates is rebuilt alongside the CandleList below so both keep the same
                // length and order.
                candleDates.clear();
                
                for (int i = 0; i < response.body().getCandles().size(); i++) {
                    CandleItem item = response.body().getCandles().get(i);
                    // Entries that are null or have no volume are skipped for both lists, so their
                    // dates never fall out of line with the plotted candles.
                    if (item == null || item.getVolumeTo() == null) continue;
                    
                    // The item time is in seconds, while Date takes milliseconds.
                    Date date = new Date(item.getTime() * 1000L);
                    candleDates.add(date);
                    
                    candles.add(new CandleRecord(
                            date, 
                            item.getOpen(), item.getHigh(), item.getLow(), item.getClose(),
                            item.getVolumeTo()
                    ));
                }

                if (candles.size() == 0) {
                    return;
                }
                // A reply with fewer usable candles than the span needs shrinks the window so
                // every subList in the build methods stays in range. Example: 1h with 1-minute
                // candles wants 61, but a reply with 40 usable candles shows all 40.
                if (candles.size() < visibleCandleCount) {
                    visibleCandleCount = candles.size();
                }

                // The cache is updated only once the data is going to be drawn, so a reply
                // rejected above leaves it as it was.
                lastOpen = newOpen;
                lastHigh = newHigh;
                lastLow = newLow;
                lastClose = newClose;

                // All four builds get the same CandleList and the same visibleCandleCount, which
                // keeps their x positions in step across the charts.
                buildPriceData(candles);
                buildMacdData(candles);
                buildRsiData(candles);
                buildVolumeData(candles);

                if (!silently) {
                    // Only loads that show the progress bar reset zoom and pan; silent refreshes
                    // keep the user's current view.
                    ohlcChart.fitScreen();
                }
                initialLoadPending = false;
            }

            @Override
            public void onFailure(Call<CandleResponse> call, Throwable t) {
                // A failed call only logs and hides the progress bar; the charts keep their last
                // data and the refresh chain keeps trying on its timer.
                t.printStackTrace();
                if (!silently) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called only on restore, to show the saved width. A width with no match for the timescale
     * leaves the label text unchanged.
     */
    private void updateCandleWidthLabel() {
        TextView lbl = getView().findViewById(R.id.btn_candle_width_lbl);
        switch (timescaleIndex) {
            case 2, 3:
                switch (candleWidthUnits) {
                    case 1 -> lbl.setText(R.string._1_hour);
                    case 2 -> lbl.setText(R.string._2_hour);
                    case 4 -> lbl.setText(R.string._4_hour);
                    case 12 -> lbl.setText(R.string._12_hour);
                    case 24 -> lbl.setText(R.string._1_day);
                }
                break;
            case 4, 5, 6:
                switch (candleWidthUnits) {
                    case 1 -> lbl.setText(R.string._1_day);
                    case 7 -> lbl.setText(R.string._7_day);
                }
                break;
            case 7:
                switch (candleWidthUnits) {
                    case 7 -> lbl.setText(R.string._7_day);
                    case 30 -> lbl.setText(R.string._30_day);
                }
                break;
            default:
                switch (candleWidthUnits) {
                    case 1 -> lbl.setText(R.string._1_minute);
                    case 2 -> lbl.setText(R.string._2_minute);
                    case 3 -> lbl.setText(R.string._3_minute);
                    case 5 -> lbl.setText(R.string._5_minute);
                    case 15 -> lbl.setText(R.string._15_minute);
                    case 30 -> lbl.setText(R.string._30_minute);
                }
                break;
        }
    }

    /**
     * Sets the width and its label from the timescale: 1h gets 1 minute, 1d 5 minutes, 7d 1 hour,
     * 1m 4 hours, 6m and 1y 1 day, 3y and 5y 7 days. Each default is one of the choices the
     * candle-width menu offers for that timescale.
     */
    private void resetCandleWidthDefault() {
        TextView candleWidthLbl = getView().findViewById(R.id.btn_candle_width_lbl);
        switch (timescaleIndex) {
            case 1 -> {
                candleWidthUnits = 5;
                candleWidthLbl.setText(R.string._5_minute);
            }
            case 2 -> {
                candleWidthUnits = 1;
                candleWidthLbl.setText(R.string._1_hour);
            }
            case 3 -> {
                candleWidthUnits = 4;
                candleWidthLbl.setText(R.string._4_hour);
            }
            case 4, 5 -> {
                candleWidthUnits = 1;
                candleWidthLbl.setText(R.string._1_day);
            }
            case 6, 7 -> {
                candleWidthUnits = 7;
                candleWidthLbl.setText(R.string._7_day);
            }
            default -> {
                candleWidthUnits = 1;
                candleWidthLbl.setText(R.string._1_minute);
            }
        }
    }

    private void syncViewportsOnTranslate(float dX) {
        // Copies the price chart's touch matrix, which holds its pan and zoom, into the other
        // three charts and redraws them.
        Matrix matrix = ohlcChart.getViewPortHandler().getMatrixTouch();
        macdChart.getViewPortHandler().getMatrixTouch().set(matrix);
        macdChart.invalidate();
        rsiChart.getViewPortHandler().getMatrixTouch().set(matrix);
        rsiChart.invalidate();
        volumeChart.getViewPortHandler().getMatrixTouch().set(matrix);
        volumeChart.invalidate();
    }

    private void syncViewportsOnScale(float dScale) {
        // Same copy as syncViewportsOnTranslate, called from the price chart's scale callback.
        Matrix matrix = ohlcChart.getViewPortHandler().getMatrixTouch();
        macdChart.getViewPortHandler().getMatrixTouch().set(matrix);
        macdChart.invalidate();
        rsiChart.getViewPortHandler().getMatrixTouch().set(matrix);
        rsiChart.invalidate();
        volumeChart.getViewPortHandler().getMatrixTouch().set(matrix);
        volumeChart.invalidate();
    }

    private void setupGestureListener() {
        OnChartGestureListener gestureListener = new OnChartGestureListener() {
            @Override public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture chartGestureType) {}
            @Override public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture chartGestureType) {}
            @Override public void onChartLongPressed(MotionEvent me) {}
            @Override public void onChartDoubleTapped(MotionEvent me) {}
            @Override public void onChartSingleTapped(MotionEvent me) {}
            @Override public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}
            @Override public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                syncViewportsOnScale(scaleX);
            }
            @Override public void onChartTranslate(MotionEvent me, float dX, float dY) {
                syncViewportsOnTranslate(dX);
            }
        };
        // Only the price chart reports gestures, so syncing runs one way: panning a lower chart
        // moves only that chart.
        ohlcChart.setOnChartGestureListener(gestureListener);
    }

    /**
     * Updates the visibility of indicators on the price chart
     */
    private void updateIndicatorVisibility() {
        // Does nothing until the price chart has data; the preference is still saved, and
        // buildPriceData applies it on the next redraw.
        if (ohlcChart.getData() != null && ohlcChart.getData().getLineData() != null) {
            LineData lineData = ohlcChart.getLineData();
            
            boolean showMA = Prefs.getBoolean("advanced_chart_show_ma", true);
            boolean showEMA = Prefs.getBoolean("advanced_chart_show_ema", true);
            boolean showBoll = Prefs.getBoolean("advanced_chart_show_boll", true);
            
            Iterator iterator = lineData.getDataSets().iterator();
            while (iterator.hasNext()) {
                IDataSet dataSet = (ILineDataSet) iterator.next();
                String label = dataSet.getLabel();
                
                // These labels must match the ones buildPriceData gives its data sets; a renamed
                // label would no longer toggle.
                if ("MA".equals(label)) { // Simple Moving Average
                    dataSet.setVisible(showMA);
                } else if ("EMA".equals(label)) { // Exponential Moving Average
                    dataSet.setVisible(showEMA);
                } else if ("BBU".equals(label) || "BBL".equals(label) || "BBM".equals(label)) { // Bollinger Bands
                    dataSet.setVisible(showBoll);
                }
            }
            
            ohlcChart.invalidate();
        }
    }

    /**
     * Builds the MACD (Moving Average Convergence Divergence) chart.
     * Shows MACD line, signal line, and histogram.
     */
    private void buildMacdData(CandleList candles) {
        // Calculate full MACD series (12, 26, 9) for consistent alignment with price data
        TechnicalIndicators.MacdResult macdResultFull = TechnicalIndicators.calculateMacd(candles.getCloses(), 12, 26, 9);
        
        // Slice candles to the visibleCandleCount window (result unused)
        candles.slice(candles.size() - visibleCandleCount, candles.size());
        
        // Slice MACD values to align with the price data window
        TechnicalIndicators.MacdResult macdResult = macdResultFull.slice(
                candles.size() - visibleCandleCount, candles.size()
        );

        // Histogram, MACD and signal entries use x 0 upwards over the sliced window, the same
        // positions as the price candles.
        ArrayList<BarEntry> histEntries = new ArrayList<>();
        for (int i = 0; i < macdResult.histogram.size(); i++) {
            histEntries.add(new BarEntry(i, macdResult.histogram.get(i).floatValue()));
        }

        BarDataSet histDataSet = new BarDataSet(histEntries, "Histogram");
        histDataSet.setDrawValues(false);
        // One colour per bar in entry order, green for values of zero or more.
        histDataSet.setColors(buildColorsFromSign(macdResult.histogram));

        ArrayList<Entry> macdEntries = new ArrayList<>();
        ArrayList<Entry> signalEntries = new ArrayList<>();
        for (int i = 0; i < macdResult.macdLine.size(); i++) {
            macdEntries.add(new Entry(i, macdResult.macdLine.get(i).floatValue()));
            signalEntries.add(new Entry(i, macdResult.signalLine.get(i).floatValue()));
        }

        LineDataSet macdLineDataSet = createLineDataSet(macdEntries, "MACD", Color.BLUE, false);
        LineDataSet signalLineDataSet = createLineDataSet(signalEntries, "Signal", Color.RED, true);

        CombinedData combinedData = new CombinedData();
        
        BarData barData = new BarData(histDataSet);
        // A width below 1 leaves a small gap between adjacent bars.
        barData.setBarWidth(0.9f);
        combinedData.setData(barData);
        
        // Add line data
        LineData lineDataSets = new LineData();
        lineDataSets.addDataSet(macdLineDataSet);
        lineDataSets.addDataSet(signalLineDataSet);
        combinedData.setData(lineDataSets);

        macdChart.setData(combinedData);

        // Configure right axis for MACD value labels
        AxisBase rightAxis = macdChart.getAxisRight();
        // Limit lines are cleared on every load so only the newest current-value line remains.
        rightAxis.removeAllLimitLines();
        
        // Add reference line with current MACD value
        if (macdResult.macdLine.size() > 0) {
            final float currentMacdValue = macdResult.macdLine.get(macdResult.macdLine.size() - 1).floatValue();
            // The label shows the latest MACD value to two decimals, formatted in the default
            // locale.
            LimitLine currentMacdLine = new LimitLine(currentMacdValue, String.format("%.2f", currentMacdValue));
            currentMacdLine.setLineWidth(2f);
            currentMacdLine.setLineColor(Color.parseColor("#FF9800")); // Orange color
            currentMacdLine.enableDashedLine(10f, 10f, 0f);
            currentMacdLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            currentMacdLine.setTextSize(13f);
            currentMacdLine.setTextColor(isDarkTheme ? Color.parseColor("#FFB74D") : Color.parseColor("#E65100"));
            rightAxis.addLimitLine(currentMacdLine);
        }

        macdChart.invalidate();
    }

    /**
     * Builds the main price chart with OHLC data and all indicators.
     */
    private void buildPriceData(CandleList candles) {
        // Slice candle data for display
        CandleList sliced = candles.slice(
                candles.size() - visibleCandleCount, candles.size()
        );

        // Calculate technical indicators and slice them to the visible window
        List<Double> bollingerUpper = TechnicalIndicators.bollingerUpper(
                candles.getCloses(), 20, 2
        ).subList(
                candles.size() - visibleCandleCount, candles.size()
        );
        // Each band and the SMA are computed over every candle in the reply and then cut to the
        // last visibleCandleCount values, so the subList bounds assume one indicator value per
        // candle and the first visible values already have history behind them.
        List<Double> bollingerLower = TechnicalIndicators.bollingerLower(
                candles.getCloses(), 20, 2
        ).subList(
                candles.size() - visibleCandleCount, candles.size()
        );
        List<Double> sma = TechnicalIndicators.simpleMovingAverage(
                candles.getCloses(), 20
        ).subList(
                candles.size() - visibleCandleCount, candles.size()
        );
        // The EMA runs over the visible closes only and is seeded with the first visible SMA
        // value; sma.get(0) exists because onResponse keeps visibleCandleCount at 1 or more.
        List<Double> ema = TechnicalIndicators.exponentialMovingAverage(
                sliced.getCloses(), 20, sma.get(0)
        );

        // Create candle data
        ArrayList<CandleEntry> priceEntries = new ArrayList<>();
        // Candle x positions run from 0, matching the indicator and lower-chart entries.
        for (int i = 0; i < sliced.size(); i++) {
            CandleRecord c = sliced.get(i);
            priceEntries.add(new CandleEntry(
                    i, (float) c.getHigh(), (float) c.getLow(),
                    (float) c.getOpen(), (float) c.getClose()
            ));
        }
        CandleDataSet priceDataSet = new CandleDataSet(priceEntries, "Price");
        priceDataSet.setDrawIcons(false);
        priceDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Shadows take the body colour; rising candles fill green, falling ones red, and candles
        // whose open equals their close are gray.
        priceDataSet.setShadowColorSameAsCandle(true);
        priceDataSet.setShadowWidth(0.7f);
        priceDataSet.setDecreasingColor(Color.RED);
        priceDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        priceDataSet.setIncreasingColor(Color.GREEN);
        priceDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        priceDataSet.setNeutralColor(Color.GRAY);
        priceDataSet.setDrawValues(false);

        // Create indicator line data
        ArrayList<Entry> smaEntries = new ArrayList<>();
        ArrayList<Entry> emaEntries = new ArrayList<>();
        ArrayList<Entry> bollingerUpperEntries = new ArrayList<>();
        ArrayList<Entry> bollingerLowerEntries = new ArrayList<>();
        ArrayList<Entry> bollingerMiddleEntries = new ArrayList<>();

        // The loop runs over the SMA length and indexes the other lists with the same i, so each
        // must hold at least visibleCandleCount values.
        for (int i = 0; i < sma.size(); i++) {
            smaEntries.add(new Entry(i, sma.get(i).floatValue()));
            emaEntries.add(new Entry(i, ema.get(i).floatValue()));
            bollingerUpperEntries.add(new Entry(i, bollingerUpper.get(i).floatValue()));
            bollingerLowerEntries.add(new Entry(i, bollingerLower.get(i).floatValue()));
            // The middle Bollinger line reuses the 20-period SMA values rather than a separate
            // series.
            bollingerMiddleEntries.add(new Entry(i, sma.get(i).floatValue()));
        }

        // Create line data sets for all indicators
        LineDataSet maDataSet = createLineDataSet(smaEntries, "MA", Color.YELLOW, false);
        LineDataSet emaDataSet = createLineDataSet(emaEntries, "EMA", Color.rgb(255, 165, 0), false);
        LineDataSet bollingerUpperDataSet = createLineDataSet(bollingerUpperEntries, "BBU", Color.rgb(70, 130, 180), false);
        LineDataSet bollingerLowerDataSet = createLineDataSet(bollingerLowerEntries, "BBL", Color.rgb(70, 130, 180), false);
        LineDataSet bollingerMiddleDataSet = createLineDataSet(bollingerMiddleEntries, "BBM", Color.YELLOW, false);

        // Visibility comes from the same keys the settings popup writes, so a redraw keeps the
        // user's choices.
        maDataSet.setVisible(Prefs.getBoolean("advanced_chart_show_ma", true));
        emaDataSet.setVisible(Prefs.getBoolean("advanced_chart_show_ema", true));
        boolean showBollingerBands = Prefs.getBoolean("advanced_chart_show_boll", true);
        bollingerUpperDataSet.setVisible(showBollingerBands);
        bollingerLowerDataSet.setVisible(showBollingerBands);
        bollingerMiddleDataSet.setVisible(showBollingerBands);

        // Build combined chart data
        CombinedData combinedData = new CombinedData();
        
        combinedData.setData(new CandleData(priceDataSet));

        LineData lineDataSetsList = new LineData();
        lineDataSetsList.addDataSet(maDataSet);
        lineDataSetsList.addDataSet(emaDataSet);
        lineDataSetsList.addDataSet(bollingerUpperDataSet);
        lineDataSetsList.addDataSet(bollingerLowerDataSet);
        lineDataSetsList.addDataSet(bollingerMiddleDataSet);
        combinedData.setData(lineDataSetsList);

        ohlcChart.setData(combinedData);

        AxisBase rightAxis = ohlcChart.getAxisRight();
        // Cleared before adding, so each load leaves a single current-price line.
        rightAxis.removeAllLimitLines();
        
        // The line marks the newest visible close, labelled with the same formatter as the price
        // axis.
        if (sliced.size() > 0) {
            final float close = (float) sliced.get(sliced.size() - 1).getClose();
            final String priceLabel = ChainUiUtils.formatCurrencyValue(close, currencyCode, false, true, false, true);
            LimitLine line = new LimitLine(close, priceLabel);
            line.setLineWidth(2f);
            line.setLineColor(Color.parseColor("#FF9800"));
            line.enableDashedLine(10f, 10f, 0f);
            line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            line.setTextSize(13f);
            line.setTextColor(isDarkTheme ? Color.parseColor("#FFB74D") : Color.parseColor("#E65100"));
            rightAxis.addLimitLine(line);
        }

        ohlcChart.invalidate();
    }

    /**
     * Builds the RSI (Relative Strength Index) chart.
     * Shows RSI line with overbought (70) and oversold (30) levels.
     */
    private void buildRsiData(CandleList candles) {
        // Slice the price series to the visible window (result unused)
        candles.getPrices().subList(
                candles.size() - visibleCandleCount, candles.size()
        );
        
        // Calculate RSI on the full candle data, then slice
        List<Double> rsiValues = TechnicalIndicators.relativeStrengthIndex(candles, 14);
        // RSI with period 14 is computed over all candles and then cut to the visible window, so
        // the earliest visible values already have history behind them.
        rsiValues = rsiValues.subList(
                candles.size() - visibleCandleCount, candles.size()
        );

        // Create RSI data entries
        ArrayList<Entry> rsiEntries = new ArrayList<>();
        for (int i = 0; i < rsiValues.size(); i++) {
            rsiEntries.add(new Entry(i, rsiValues.get(i).floatValue()));
        }

        // Create RSI line data set
        LineDataSet rsiDataSet = createLineDataSet(
                rsiEntries, "RSI 14", Color.parseColor("#C6E6FF"), false
        );

        LineData lineLineData = new LineData(rsiDataSet);
        
        rsiChart.setData(lineLineData);

        AxisBase rightAxis = rsiChart.getAxisRight();
        // The right axis is cleared and rebuilt on each load: the 70 and 30 reference lines plus a
        // line at the newest RSI value.
        rightAxis.removeAllLimitLines();
        
        LimitLine upperLimit = new LimitLine(70f, "Overbought");
        upperLimit.setLineWidth(1f);
        upperLimit.setLineColor(Color.RED);
        upperLimit.enableDashedLine(10f, 10f, 0f);
        
        LimitLine lowerLimit = new LimitLine(30f, "Oversold");
        lowerLimit.setLineWidth(1f);
        lowerLimit.setLineColor(Color.GREEN);
        lowerLimit.enableDashedLine(10f, 10f, 0f);
        
        rightAxis.addLimitLine(upperLimit);
        rightAxis.addLimitLine(lowerLimit);
        
        if (rsiValues.size() > 0) {
            final float lastValue = rsiValues.get(rsiValues.size() - 1).floatValue();
            // The label shows the newest RSI to one decimal, formatted in the default locale.
            LimitLine currentRsiLine = new LimitLine(lastValue, String.format("%.1f", lastValue));
            currentRsiLine.setLineWidth(2f);
            currentRsiLine.setLineColor(Color.parseColor("#FF9800"));
            currentRsiLine.enableDashedLine(10f, 10f, 0f);
            currentRsiLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            currentRsiLine.setTextSize(13f);
            currentRsiLine.setTextColor(isDarkTheme ? Color.parseColor("#FFB74D") : Color.parseColor("#E65100"));
            rightAxis.addLimitLine(currentRsiLine);
        }

        rsiChart.invalidate();
    }

    /**
     * Builds the Volume chart showing trading volume as bars.
     */
    private void buildVolumeData(CandleList candles) {
        // Slice volume data for display
        List<Long> volumeValues = candles.getVolumes().subList(
                candles.size() - visibleCandleCount, candles.size()
        );

        // Create volume bar entries
        ArrayList<BarEntry> volumeEntries = new ArrayList<>();
        // Volumes are plotted as bars at x 0 upwards, lined up with the candles above them.
        for (int i = 0; i < volumeValues.size(); i++) {
            volumeEntries.add(new BarEntry(i, volumeValues.get(i).floatValue()));
        }

        // Create volume bar data set
        BarDataSet volumeDataSet = new BarDataSet(volumeEntries, "Volume");
        volumeDataSet.setDrawValues(false); // Hide values on bars
        volumeDataSet.setColor(Color.parseColor("#808080"));

        BarData volumeBarData = new BarData(volumeDataSet);
        volumeBarData.setBarWidth(0.9f);
        volumeChart.setData(volumeBarData);

        // Configure right axis for volume value labels
        AxisBase rightAxis = volumeChart.getAxisRight();
        // Cleared each load so only one current-volume line remains; its label uses the same
        // formatter flags as the volume axis.
        rightAxis.removeAllLimitLines();
        
        if (volumeValues.size() > 0) {
            final float lastVolume = volumeValues.get(volumeValues.size() - 1).floatValue();
            final String volumeLabel = ChainUiUtils.formatCurrencyValue(lastVolume, currencyCode, true, true, true, true);
            LimitLine currentVolumeLine = new LimitLine(lastVolume, volumeLabel);
            currentVolumeLine.setLineWidth(2f);
            currentVolumeLine.setLineColor(Color.parseColor("#FF9800")); // Orange color
            currentVolumeLine.enableDashedLine(10f, 10f, 0f);
            currentVolumeLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            currentVolumeLine.setTextSize(13f);
            currentVolumeLine.setTextColor(isDarkTheme ? Color.parseColor("#FFB74D") : Color.parseColor("#E65100"));
            rightAxis.addLimitLine(currentVolumeLine);
        }

        volumeChart.invalidate();
    }
}
