/*
 * Shows a coin's detail screen: a header with the live price and its 1h, 24h and 7d changes, a
 * price chart and an optional volume chart over eight timescales, four tabbed child fragments, and
 * optional promo slots. The coin comes from Realm or, when it is absent, from the coin API once
 * currency rates are fetched. setupViews then binds every view in a fixed order and starts the
 * first chart and details loads. Price, currency and exchange live in a shared CoinChartState: the
 * exchange name "AVG" sends price and chart requests to the coin API, and any other name sends
 * them to ticker and candle endpoints. A Handler-driven loop reloads the price, and onPriceUpdated
 * decides whether to animate, reload the chart and refresh the exchange and alerts tabs, while
 * charts are cached per exchange and timescale.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import com.bumptech.glide.signature.ObjectKey;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinSdkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.presentation.ui.FragmentDetailTabNews;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.BarChart;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.CandleChart;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.robinhood.ticker.TickerView;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.robinhood.ticker.TickerUtils;
import androidx.fragment.app.FragmentPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class DetailHost extends BaseFragment {


    private View rootView;
    /**
     * Null until it is read from Realm in onCreate or returned by loadCoin. setupViews and most loaders
     * dereference it, so nothing that touches the views runs before it is set, and loadCoinPrice
     * returns early while it is still null.
     */
    private CoinInfo coin;
    private Realm realm;
    /**
     * Created in onCreate and shared by every loader and formatter. Its exchangeName and currency change
     * only in onCreate and onCoinUpdated.
     */
    private CoinChartState coinState;

    //CHART
    private CandleChart priceChart;
    private BarChart volumeChart;
    /**
     * True when the showVolumesChart preference is 1, which is the default. While it is false the
     * volume chart is hidden and never receives data, highlights or a volume tooltip.
     */
    private boolean volumeChartVisible;
    /**
     * Index 0..7 into timescaleButtons, SettingsFragment.hoursPerTimescale and the switch
     * statements of the chart loaders. It is also part of the chart cache key, so every change
     * must go through loadChart before the display matches it.
     */
    private int timescaleIndex;
    private TextView currentValueView;
    private TextView currentVolumeView;
    private TextView currentTimeView;
    /**
     * Left margin of the price chart container in pixels. It is added to the chart-local touch X
     * so tooltips are placed in screen coordinates.
     */
    private int chartLeftMargin;
    /**
     * Date pattern used by the touch tooltip. bindViews sets it, and updateTimescaleLabels
     * overwrites it for timescales 5 to 7, so the tooltip follows the most recently labelled
     * timescale.
     */
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Horizontal limit used when clamping tooltip positions: the display width, halved in
     * landscape.
     */
    private int screenWidth;
    private ProgressBar loadingIndicator;
    /**
     * Five labels running from the bottom (minimum) to the top (maximum) of the price axis.
     */
    private TextView[] yAxisLabels = new TextView[5];
    /**
     * bindViews fills these in reverse order of their ids, so index 0 holds the current time and
     * higher indices step back in time.
     */
    private TextView[] timescaleLabels = new TextView[7];
    private TextView[] timescaleButtons = new TextView[8];


    //PRICE
    private TickerView priceView, change1hView, change24hView, change7dView;
    /**
     * Toggled by tapping the change container. It decides whether the three change tickers show
     * percentages or amounts in the display currency.
     */
    private ChangeMode changeMode = ChangeMode.PERCENT;

    /**
     * Keyed by exchange name, an underscore and the timescale index, e.g. "AVG_3". Entries live as
     * long as the fragment, and loadChart reuses them unless a reload is forced or isValid returns
     * false.
     */
    private HashMap<String,CachedChart> chartCache = new HashMap<>();
    private ViewPager pager;
    private CoinInfoFragment overviewFragment;
    private ExchangeTabFragment exchangeFragment;
    private AlertsFragment alertsFragment;
    private FragmentDetailTabNews newsFragment;

    private CardView adContainer;
    private CardView adButton1;
    private CardView adButton2;
    private ImageView adButton1Image;
    private ImageView adButton2Image;
    private RemoteAdConfig adConfig;

    private ImageButton advancedChartButton;
    private CardView tradeButton;
    private TextView tradeLabel;

    // Refresh management
    private Handler handler;
    private Runnable refreshRunnable;

    /**
     * Counts periodic refresh rounds. onPriceUpdated uses it to tell the first round (1) from
     * later rounds, which also reload the chart and refresh the tabs.
     */
    private int refreshCount = 0;

    private AlertFilter alertFilter = new AlertFilter();
    private boolean showTradeButton = true;

    private void onFirstAdClicked(String destinationUrl, View v) {
        openLink(destinationUrl);
    }

    private void onSecondAdClicked(String destinationUrl, View v) {
        openLink(destinationUrl);
    }

    /**
     * Entry point for touches on the price chart. The volume chart listener calls onChartTouched
     * directly, so only price chart touches record an analytics event.
     */
    private void onChartTouch(float touchX) {
        onChartTouched(touchX);
        trackEvent(AnalyticsScreenEvent.CoinChart);
    }

    private void onPriceContainerClicked(View v) {
        trackEvent(AnalyticsScreenEvent.PriceContainer);
    }

    /**
     * Taps on the timescale already selected are ignored. Otherwise the old button is greyed out
     * before the index changes, because the old index is needed to find it, and the chart is then
     * loaded, from cache when possible.
     */
    private void onTimescaleSelected(int timescale, View v) {
        if (timescaleIndex != timescale) {
            Animation clickAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim);
            v.startAnimation(clickAnimation);
            timescaleButtons[timescaleIndex].setTextColor(getResources().getColor(R.color.text_gull_gray));
            timescaleButtons[timescale].setTextColor(getResources().getColor(R.color.accent_royal_blue));

            timescaleIndex = timescale;
            loadChart(false, false);
        }
    }

    /**
     * Opens the advanced chart; on the AVG price source a tooltip is shown instead.
     */
    private void onAdvancedChartClicked(View v) {
        Animation clickAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim);
        v.startAnimation(clickAnimation);
        openAdvancedChart();
    }

    /**
     * Toggles between candlestick and line drawing for exchange prices only. AVG entries carry
     * only close and volume values, so AVG shows the exchange-only tooltip instead. After a toggle
     * the button icon shows the mode that the next tap switches to.
     */
    private void onChartTypeClicked(ImageButton button, View v) {
        Animation clickAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim);
        v.startAnimation(clickAnimation);
        if (coinState.exchangeName.equals("AVG")) {
            showExchangeOnlyMessage();
        } else {
            if (priceChart.isCandlestick()) {
                priceChart.setCandlestick(false);
                // Persisted so that showChartData restores candlestick mode the next time exchange
                // data is shown.
                Prefs.putBoolean("candlestickChart", false);
                button.setImageResource(R.drawable.ic_candles);
            } else {
                priceChart.setCandlestick(true);
                Prefs.putBoolean("candlestickChart", true);
                button.setImageResource(R.drawable.ic_line);
            }
            priceChart.redraw();
            if (volumeChart.getVisibility() == View.VISIBLE)
                volumeChart.redraw();
            // A visible tooltip refers to the old drawing, so it is hidden. The axis labels are
            // then refreshed from the chart's new min and max.
            hideChartLabels();
            updateYAxisLabels();
        }
        trackEvent(AnalyticsScreenEvent.CandleStickChart);
    }

    /**
     * Free users get the upgrade sheet and return before the click animation runs. Everyone else
     * goes to the trade view.
     */
    private void onTradeClicked(View v) {
        if (BillingUtils.isFreeUser()) {
            UpgradeDialog bottomSheetDialog = new UpgradeDialog(requireActivity());
            bottomSheetDialog.show();
            return;
        }

        Animation clickAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim);
        v.startAnimation(clickAnimation);

        openTradeView();
    }

    private void onBackClicked(View v) {
        // When the screen was opened for a specific exchange, MainActivity is started with
        // CLEAR_TOP before this activity finishes.
        if (getArguments() != null && getArguments().containsKey("exchangeName"))
            startActivity(new Intent(getActivity().getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        getActivity().finish();
    }

    /**
     * Flips the favorite status of the coin slug and repaints the star. The activity result code
     * 100 is set on every tap, whether the coin is added or removed.
     */
    private void onFavoriteClicked(ImageView favIcon, View v) {
        requireActivity().setResult(100);
        if (Prefs.isFavorite(coin.getSlug())) {
            Prefs.removeFavorite(coin.getSlug());
            setFavoriteIcon(favIcon, R.drawable.ic_star_outline_24dp, R.color.colorText);
        } else {
            Prefs.addFavorite(coin.getSlug());
            setFavoriteIcon(favIcon, R.drawable.star_icon, R.color.star_color);
        }
        trackEvent(AnalyticsScreenEvent.Favourite);
    }

    /**
     * Switches between percentage and fiat display, then redraws the change texts without
     * animation.
     */
    private void onChangeModeClicked(View v) {
        if (changeMode == ChangeMode.PERCENT)
            changeMode = ChangeMode.FIAT;
        else
            changeMode = ChangeMode.PERCENT;
        updatePriceTexts(false);
    }


    /**
     * Maps a touch X in chart pixels to price and volume indices and highlights them. It fills the
     * value, volume and time tooltips, then centres each tooltip on the touch point while keeping
     * it on screen. An empty price chart returns before any highlighting.
     */
    private void onChartTouched(float touchX) {
        if (priceChart.getSize() == 0)
            return;
        int chartIndex, volumeIndex;
        // Touches left of the first drawn point, or at X below 1, snap to index 0, and touchX
        // moves to that first point so the tooltips sit above it. Touches past the chart width
        // snap to the last index of each chart.
        if (touchX <= priceChart.getSkipPx() || touchX < 1) {
            //index 0
            chartIndex = 0;
            volumeIndex = 0;
            touchX = priceChart.getSkipPx();
        } else if (touchX > priceChart.getWidth()) {
            chartIndex = priceChart.getSize() - 1;
            volumeIndex = volumeChart.getSize() - 1;
        } else {
            chartIndex = priceChart.getIndexAt(touchX);
            volumeIndex = volumeChart.getIndexAt(touchX);
        }

        priceChart.highlight(chartIndex);
        if (volumeChart.getVisibility() == View.VISIBLE)
            volumeChart.highlight(volumeIndex);

        String timeText = "";
        // Guards against getIndexAt returning an index outside the data. In that case the tooltip
        // texts are left as they were and only their positions are updated.
        if (chartIndex >= 0 && chartIndex < priceChart.getSize()) {
            if (currentValueView.getVisibility() != View.VISIBLE) {
                currentValueView.setVisibility(View.VISIBLE);
                if (volumeChartVisible)
                    currentVolumeView.setVisibility(View.VISIBLE);
                currentTimeView.setVisibility(View.VISIBLE);
            }
            // The timestamp is interpolated linearly across the actual time span, ending at the
            // last update. Example: 101 points and index 25 give percentDone 25, so the date is
            // lastUpdatedMs minus 75% of getActualTimespanMs.
            double percentDone = chartIndex * 100.0 / (priceChart.getSize() - 1);
            Date date = new Date();
            date.setTime(priceChart.getLastUpdatedMs() - (long) (priceChart.getActualTimespanMs() * (100 - percentDone) / 100));

            // Timescale 0 shows only the time, 1 to 4 show date and time, and 5 to 7 show only the
            // date. Any other index leaves the text empty.
            switch (timescaleIndex) {
                case 0:
                    timeText = timeFormat.format(date);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    timeText = dateFormat.format(date) + " " + timeFormat.format(date);
                    break;
                case 5:
                case 6:
                case 7:
                    timeText = dateFormat.format(date);
                    break;
            }
            String valueString;
            // Candles show open, high, low and close together; line mode shows the single value at
            // the index.
            if (priceChart.isCandlestick()) {
                ChartEntry entry = priceChart.getCandle(chartIndex);
                valueString = "O " + ChainUiUtils.formatCurrencyValue(entry.getOpen(), coinState.currency, false, false, false, false) +
                        "   H " + ChainUiUtils.formatCurrencyValue(entry.getHigh(), coinState.currency, false, false, false, false) +
                        "   L " + ChainUiUtils.formatCurrencyValue(entry.getLow(), coinState.currency, false, false, false, false) +
                        "   C " + ChainUiUtils.formatCurrencyValue(entry.getClose(), coinState.currency, false, false, false, false);
            } else {
                valueString = ChainUiUtils.formatCurrencyValue(priceChart.getValueAt(chartIndex), coinState.currency, false, false, false, false);
            }
            currentValueView.setText(valueString);

            if (volumeChartVisible) {
                // Differs from the price calls only in the fifth formatPrice flag, which is set
                // just for volume text.
                String volumeString = ChainUiUtils.formatCurrencyValue(volumeChart.getValueAt(volumeIndex), coinState.currency, false, false, true, false);
                currentVolumeView.setText(volumeString);
            }
            currentTimeView.setText(timeText);
        }
        // Each tooltip is centred on the touch position in screen coordinates and clamped to [0,
        // screenWidth]. Example: touchX 10, margin 20 and width 100 give menuPos 30; 30 - 50 < 0,
        // so menuPos becomes 50 and X becomes 0, pinning the box to the left edge.
        float menuPos = touchX + chartLeftMargin;

        if (menuPos - (currentValueView.getWidth() / 2) < 0)
            menuPos = currentValueView.getWidth() / 2;
        else if (menuPos + (currentValueView.getWidth() / 2) > screenWidth) {
            menuPos = screenWidth - (currentValueView.getWidth() / 2);
        }
        currentValueView.setX(menuPos - (currentValueView.getWidth() / 2));

        // The volume tooltip exists only while the volume chart is shown. Its width may differ, so
        // menuPos is recomputed from touchX before clamping.
        if (volumeChartVisible) {
            menuPos = touchX + chartLeftMargin;
            if (menuPos - (currentVolumeView.getWidth() / 2) < 0)
                menuPos = currentVolumeView.getWidth() / 2;
            else if (menuPos + (currentVolumeView.getWidth() / 2) > screenWidth) {
                menuPos = screenWidth - (currentVolumeView.getWidth() / 2);
            }
            currentVolumeView.setX(menuPos - (currentVolumeView.getWidth() / 2));
        }

        menuPos = touchX + chartLeftMargin;
        if (menuPos - (currentTimeView.getWidth() / 2) < 0)
            menuPos = currentTimeView.getWidth() / 2;
        else if (menuPos + (currentTimeView.getWidth() / 2) > screenWidth) {
            menuPos = screenWidth - (currentTimeView.getWidth() / 2);
        }
        currentTimeView.setX(menuPos - (currentTimeView.getWidth() / 2));
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW. A failure, such as no matching app, is
     * caught and shown as a short toast if the fragment is still attached.
     */
    private void openLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Unable to open link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One round of the refresh loop: it starts an asynchronous price load and reposts itself after
     * TickerFragment.updateIntervalMs. Once the fragment is detached it stops reposting, and onPause
     * removes pending posts.
     */
    private void refreshPeriodically() {
        if (getActivity() != null) {
            loadCoinPrice(false);
            handler.postDelayed(refreshRunnable, TickerFragment.updateIntervalMs);
            // Incremented right after the asynchronous load is queued, so its callback sees the
            // new count; the first round's callback therefore sees 1.
            refreshCount++;
        }
    }


    /**
     * Fetches the coin from the coin API for the slug argument, defaulting to bitcoin, fills
     * coinState from it and then runs setupViews. Responses that arrive after the fragment has
     * lost its activity are dropped. On a network failure a general error toast is shown and no
     * views are set up.
     */
    private void loadCoin(Bundle savedInstanceState) {
        App.appRoot.getCoinApi().getPriceBySlugs(ApiKeys.getApiKey(), getArguments().getString("coinSlug", "bitcoin"), ChainUiUtils.toSupportedCurrency(coinState.currency)).enqueue(new Callback<CoinInfo>() {
            @Override
            public void onResponse(Call<CoinInfo> call, Response<CoinInfo> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    coin = response.body();
                    coin.setLastUpdated(System.currentTimeMillis());
                    coinState.price = coin.getPrice(ChainUiUtils.toSupportedCurrency(coinState.currency), coinState.currency);
                    coinState.change1h = coin.getChange1h();
                    coinState.change24h = coin.getChange24h();
                    coinState.change7d = coin.getChange7d();
                    // Coins opened for a specific exchange set up views directly. Otherwise a
                    // callback is passed to the Realm instance; it hands the coin to the realm it
                    // receives and posts setupViews to the UI thread.
                    if (getArguments() == null || getArguments().containsKey("exchangeName")) {
                        setupViews(savedInstanceState);
                    } else {
                        getRealmInstance().executeTransactionAsync(realm -> {
                            realm.copyToRealmOrUpdate(coin);
                            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupViews(savedInstanceState);
                                }
                            });

                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<CoinInfo> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * loadCoin runs from the callback passed to the crypto rate fetch, which onViewCreated in turn
     * starts from the fiat rate fetch callback.
     */
    private void loadCoinDelayed(Bundle savedInstanceState) {
        CurrencyRate.fetchCryptoRates(() -> loadCoin(savedInstanceState));
    }

    /**
     * Loads a remote image into the view with Glide, passing the primary colour resource to both
     * chained request options. Nothing is loaded once the fragment is detached.
     */
    private void loadImage(ImageView view, String url) {
        if (getActivity() != null) {
            Glide.with(getActivity())
                    .load(url)
                    .placeholder(R.color.colorPrimary)
                    .error(R.color.colorPrimary)
                    .into(view);
        }
    }

    /**
     * A single successful details body feeds both the overview tab and the news tab. Failures are
     * only logged.
     */
    private Callback<CoinDetails> createCoinCallback() {
        return new Callback<CoinDetails>() {
            @Override
            public void onResponse(Call<CoinDetails> call, Response<CoinDetails> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    forwardStats(response.body());
                    forwardNews(response.body());
                }
            }

            @Override
            public void onFailure(Call<CoinDetails> call, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                throwable.printStackTrace();
            }
        };
    }

    /**
     * Shows the chart for the current exchange and timescale, from cache when a valid entry exists
     * and withLoading does not force a reload. onlyCheckCache suppresses the spinner here and the
     * error toasts in the loaders. When offline with no usable cache, the spinner is hidden and a
     * no-internet toast is shown; cached data is shown even when offline.
     */
    private void loadChart(boolean withLoading, boolean onlyCheckCache) {
        if (!onlyCheckCache)
            loadingIndicator.setVisibility(View.VISIBLE);
        boolean networkConnected = NetworkStatus.isConnected();
        // loadExchangeChart writes the same key format. loadAverageChart writes "AVG_" plus the
        // index, which matches because that path runs only while exchangeName is "AVG".
        CachedChart chart = chartCache.get(coinState.exchangeName + "_" + timescaleIndex);
        if (withLoading || chart == null || chart.isExpired(TickerFragment.updateIntervalMs)) {
            if (networkConnected) {
                if (coinState.exchangeName.equals("AVG")) {
                    loadAverageChart(onlyCheckCache);
                } else {
                    loadExchangeChart(onlyCheckCache);
                }
            } else if (getActivity() != null) {
                loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        } else {
            showChartData(chart);
        }
    }

    /**
     * Reloads the live price, from the coin API for AVG or from the exchange ticker otherwise. It
     * updates coinState and the exchange tab and ends in onPriceUpdated, either directly or
     * through loadPriceChange. isRefresh is passed along and decides how the update is shown.
     */
    private void loadCoinPrice(boolean isRefresh) {
        if (coin == null) return;
        if (NetworkStatus.isConnected()) {
            if (coinState.exchangeName.equals("AVG")) {
                App.appRoot.getCoinApi().getPriceBySlugs(ApiKeys.getApiKey(), coin.getSlug(), ChainUiUtils.toSupportedCurrency(coinState.currency)).enqueue(new Callback<CoinInfo>() {
                    @Override
                    public void onResponse(Call<CoinInfo> call, Response<CoinInfo> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            // Captured before coinState is overwritten so that priceDiff is old
                            // minus new, which is positive when the price fell.
                            double oldPrice = coinState.price;
                            coin = response.body();
                            coin.setLastUpdated(System.currentTimeMillis());
                            // Only coins not opened for a specific exchange are written back
                            // through the Realm instance.
                            if (getArguments() != null && !getArguments().containsKey("exchangeName")) {
                                getRealmInstance().executeTransactionAsync(realm -> {
                                    realm.copyToRealmOrUpdate(coin);
                                });
                            }
                            String oldCurrency = ChainUiUtils.toSupportedCurrency(coinState.currency);
                            double newPrice = coin.getPrice(oldCurrency, coinState.currency);
                            double priceDiff = (oldPrice - newPrice);
                            coinState.price = newPrice;
                            coinState.change1h = coin.getChange1h();
                            coinState.change24h = coin.getChange24h();
                            coinState.change7d = coin.getChange7d();

                            //fake ticker
                            TickerInfo tickerInfo = new TickerInfo();
                            // Built from the coin's own values with exchange "AVG", so the
                            // exchange tab receives the same kind of update it gets in exchange
                            // mode.
                            tickerInfo.setMarket("AVG");
                            tickerInfo.setToSymbol(coinState.currency);
                            tickerInfo.setVolume24HourTo(coin.getVolume(oldCurrency, coinState.currency));
                            tickerInfo.setPrice(newPrice);
                            tickerInfo.setChangePct24Hour((double) coin.getChange24h());

                            updateExchangeTab(tickerInfo);

                            onPriceUpdated(priceDiff, isRefresh);
                        }
                    }

                    @Override
                    public void onFailure(Call<CoinInfo> call, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        t.printStackTrace();
                    }
                });
            } else {
                // In exchange mode the ticker endpoint takes the normalized symbol, the display
                // currency and the exchange. The matching ticker is then picked from the response;
                // if none matches, nothing is updated.
                App.appRoot.getExchangeApi().getTicker(CurrencyUtils.normalizeSymbol(coin.getSymbol()), coinState.currency, coinState.exchangeName).enqueue(new Callback<TickerResponse>() {
                    @Override
                    public void onResponse(Call<TickerResponse> call, Response<TickerResponse> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            TickerInfo tickerInfo = response.body().findTicker(CurrencyUtils.normalizeSymbol(coin.getSymbol()), coinState.currency);
                            if (tickerInfo != null) {
                                double newPrice = tickerInfo.getPrice();
                                double priceDiff = (coinState.price - newPrice);
                                coinState.price = newPrice;
                                updateExchangeTab(tickerInfo);
                                coinState.change1h = tickerInfo.getChangePctHour();
                                coinState.change24h = tickerInfo.getChangePct24Hour();
                                // The 7-day change is recomputed from candles at most every five
                                // minutes, or immediately after onCoinUpdated resets lastUpdateMs
                                // to 0. In between, the previous change7d is kept.
                                if (coinState.lastUpdateMs == 0 || System.currentTimeMillis() - coinState.lastUpdateMs > TimeUnit.MINUTES.toMillis(5))
                                {
                                    coinState.lastUpdateMs = System.currentTimeMillis();
                                    loadPriceChange(priceDiff, isRefresh);
                                } else {
                                    onPriceUpdated(priceDiff, isRefresh);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TickerResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });

            }
        } else {
            // When offline no request is made and the visible price stays as it is.
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SRC_IN fills the drawable's opaque shape with the chosen colour, so both star drawables take
     * the tint fully.
     */
    private void setFavoriteIcon(ImageView favIcon, int drawableRes, int color) {
        favIcon.setColorFilter(ColorUtils.getColor(getContext(), color), android.graphics.PorterDuff.Mode.SRC_IN);
        favIcon.setImageResource(drawableRes);
    }

    /**
     * Decides trade button visibility from the coin symbol alone. Without a coin the button is
     * hidden.
     */
    private void updateTradeButton() {
        setTradeButtonVisible(coin != null ? new AlertFilter().isTradableSymbol(coin.getSymbol()) : false);
    }

    private void showTradeButton() {
        tradeButton.setVisibility(View.VISIBLE);
        advancedChartButton.setVisibility(View.GONE);
    }

    /**
     * Makes the same decision from a specific ticker; onCoinUpdated uses it when the exchange pair
     * changes.
     */
    private void updateTradeButtonFor(TickerInfo tickerInfo) {
        setTradeButtonVisible(new AlertFilter().isTradableTicker(tickerInfo));
    }

    /**
     * Anchors a tooltip under the second tab saying the option needs an exchange pair. It does
     * nothing if the tab layout or that tab is absent.
     */
    private void showExchangeOnlyMessage() {
        TabLayout mTabLayout = rootView.findViewById(R.id.tabs);
        if (mTabLayout != null) {
            TabLayout.Tab filtersTab = mTabLayout.getTabAt(1);
            if (filtersTab != null) {
                new FilterTooltip.Builder(requireContext())
                        .anchorView(filtersTab.view)
                        .text(getString(R.string.option_available_only_for_exchange_pairs))
                        .gravity(Gravity.BOTTOM)
                        .animated(true)
                        .transparentOverlay(false)
                        .textColor(getResources().getColor(R.color.colorWhiteText))
                        .backgroundColor(getResources().getColor(R.color.accent_royal_blue))
                        .arrowColor(getResources().getColor(R.color.accent_royal_blue))
                        .build()
                        .show();
            }
        }
    }


    /**
     * Closes Realm only when it is open; getRealmInstance reopens it on the next use.
     */
    private void closeRealm() {
        if (realm != null && !realm.isClosed())
            realm.close();
    }

    private <T extends Fragment> T findChildFragment(Class<T> type, T created) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
        }
        return created;
    }


    /**
     * For exchange sources it first runs a connection check with the app context. The spinner is
     * hidden and a toast shown only while the fragment is attached and visible.
     */
    private void showLoadError() {
        if (!coinState.exchangeName.equals("AVG")) {
            NetworkStatus.refresh(App.getAppContext());
        }
        if (getActivity() != null && isVisible()) {
            loadingIndicator.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void enableAdvancedChartButton() {
        advancedChartButton.setEnabled(true);
        advancedChartButton.setAlpha(1f);
    }

    /**
     * Fades the price text from a direction colour back to the normal text colour over two
     * seconds. priceDiff is old minus new, so a positive value (price fell) starts from the loss
     * colour, a negative one from the gain colour, and zero from the base colour.
     */
    private void animatePriceColor(double priceDiff) {
        if (getActivity() != null) {
            int fromColor;
            if (priceDiff > 0) {
                fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_loss);
            } else {
                if (priceDiff < 0) {
                    fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_gain);
                } else {
                    fromColor = ColorUtils.getColor(getActivity(), R.color.percentage_base);
                }
            }

            ObjectAnimator animator = ObjectAnimator.ofObject(priceView, "textColor"
                    , new ArgbEvaluator(), fromColor, ColorUtils.getColor(getActivity(), R.color.colorText));
            animator.setDuration(2000);
            animator.start();
        }
    }

    /**
     * Mutable price context shared by all loaders. exchangeName "AVG" routes requests to the coin
     * API, and any other value is used as the exchange for ticker and candle calls. currency is
     * the display currency, and the change fields hold percentages.
     */
    public class CoinChartState {
        public String exchangeName;
        public String currency;
        public double price;
        private double change1h;
        private double change24h;
        private double change7d;
        /**
         * Time of the last 7-day change reload in exchange mode. A value of 0 forces the next
         * ticker response to reload it.
         */
        private long lastUpdateMs;
    }

    /**
     * Loads AVG history from the coin API; the timescale index maps to a period string, and an
     * unknown index returns without a request. Prices and volumes are scaled to the display
     * currency when needed and the live price may be appended. The result is cached under "AVG_"
     * and shown.
     */
    private void loadAverageChart(boolean onlyCheckCache) {
        String days = "";
        switch (timescaleIndex) {
            case 0:
                days = "1h";
                break;
            case 1:
                days = "1d";
                break;
            case 2:
                days = "7d";
                break;
            case 3:
                days = "1m";
                break;
            case 4:
                days = "6m";
                break;
            case 5:
                days = "1y";
                break;
            case 6:
                days = "3y";
                break;
            case 7:
                days = "5y";
                break;
            default:
                return;
        }

        final String cacheKey = "AVG_" + timescaleIndex;
        App.appRoot.getCoinApi().getCharts(ApiKeys.getApiKey(), days, ChainUiUtils.toSupportedCurrency(coinState.currency), coin.getSlug()).enqueue(new Callback<ChartResponse>() {
            @Override
            public void onResponse(Call<ChartResponse> call, Response<ChartResponse> response) {
                // A response with two or fewer price points counts as a failed load.
                if (response.isSuccessful() && response.body() != null && response.body().getPrices() != null && response.body().getPrices().size() > 2) {

                    List<ChartEntry> chartEntries = new ArrayList<>();
                    List<ChartResponse.PricePoint> priceHistory = response.body().getPrices();
                    List<ChartResponse.PricePoint> volumeHistory = response.body().getVolumes();
                    float multiplyPrice = 1;
                    // When the API currency is not the upper-cased display currency, every price
                    // and volume is multiplied by the rate for the display currency; a rate of 0.9
                    // turns 100 into 90. Otherwise the factor stays 1.
                    if (!ChainUiUtils.toSupportedCurrency(coinState.currency).equals(coinState.currency.toUpperCase())) {
                        multiplyPrice = (float)CurrencyRate.getRateFor(coinState.currency);
                    }
                    for(int i=0;i< priceHistory.size();i++) {
                        ChartEntry chartEntry = new ChartEntry();
                        chartEntry.setClose(priceHistory.get(i).value * multiplyPrice);
                        if (volumeHistory != null && i < volumeHistory.size()) { //just in case
                            chartEntry.setVolume(volumeHistory.get(i).value * multiplyPrice);
                        }
                        chartEntries.add(chartEntry);
                    }
                    // If the last history point and the live price format to different strings, a
                    // final entry with the live price and the last volume is added, so the line
                    // ends at the header price. Comparing formatted strings ignores differences
                    // smaller than the displayed precision.
                    if (priceHistory.size() > 0 && !ChainUiUtils.formatCurrencyValue(priceHistory.get(priceHistory.size()-1).value * multiplyPrice, coinState.currency, false, true, false, true)
                            .equals(ChainUiUtils.formatCurrencyValue(coinState.price, coinState.currency, false, true, false, true)))
                    {
                        ChartEntry chartEntry1 = new ChartEntry();
                        chartEntry1.setClose((float)coinState.price);
                        if (volumeHistory != null && !volumeHistory.isEmpty())
                            chartEntry1.setVolume(volumeHistory.get(volumeHistory.size()-1).value * multiplyPrice);
                        chartEntries.add(chartEntry1);
                    }

                    // The span uses history timestamps only, so an appended live point does not
                    // widen it.
                    long startTime = priceHistory.get(0).time;
                    long finishTime = priceHistory.get(priceHistory.size()-1).time;

                    CachedChart chart = new CachedChart();
                    chart.setEntries(chartEntries);
                    chart.setStartTime(startTime);
                    chart.setEndTime(finishTime);
                    chart.setUpdatedAt(System.currentTimeMillis());
                    chartCache.put(cacheKey, chart);
                    showChartData(chart);
                } else {
                    if (!onlyCheckCache)
                        showLoadError();
                }
            }

            @Override
            public void onFailure(Call<ChartResponse> call, Throwable t) {
                t.printStackTrace();
                if (!onlyCheckCache)
                    showLoadError();
            }
        });
    }

    /**
     * Requests candles for the selected exchange pair. Each timescale picks a granularity and two
     * numeric arguments that are passed to getCandles unchanged. The candles become chart entries,
     * which are cached under exchange and timescale and then shown.
     */
    private void loadExchangeChart(boolean onlyCheckCache) {
        Call<CandleResponse> call;
        switch (timescaleIndex) {
            case 0:
                //minutely
                call = App.appRoot.getCandles("minutely", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 60, coinState.currency, 1);
                break;
            case 1:
                //minutely
                call = App.appRoot.getCandles("minutely", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 180, coinState.currency, 8);
                break;
            case 2:
                //hourly
                call = App.appRoot.getCandles("hourly", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 168, coinState.currency, 1);
                break;
            case 3:
                //hourly
                call = App.appRoot.getCandles("hourly", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 180, coinState.currency, 4);
                break;
            case 4:
                //daily
                call = App.appRoot.getCandles("daily", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 182, coinState.currency, 1);
                break;
            case 5:
                //daily
                call = App.appRoot.getCandles("daily", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 183, coinState.currency, 2);
                break;
            case 6:
                //daily
                call = App.appRoot.getCandles("daily", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 183, coinState.currency, 6);
                break;
            case 7:
                //daily
                call = App.appRoot.getCandles("daily", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 183, coinState.currency, 10);
                break;
            default:
                return;
        }

        final String cacheKey = coinState.exchangeName + "_" + timescaleIndex;
        call.enqueue(new Callback<CandleResponse>() {
            @Override
            public void onResponse(Call<CandleResponse> call, Response<CandleResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (!onlyCheckCache)
                        showLoadError();
                    return;
                }
                else {
                    List<ChartEntry> chartEntries = new ArrayList<>();
                    try {
                        // Zero or missing volumes repeat the last non-zero volume, so the volume
                        // chart has no gaps: volumes 5, 0, 0, 7 become 5, 5, 5, 7. Leading zeros
                        // stay 0.
                        float lastActiveVolume = 0f;
                        for (CandleItem point : response.body().getCandles()) {
                            ChartEntry chartEntry = new ChartEntry();
                            chartEntry.setOpen(point.getOpen().floatValue());
                            chartEntry.setHigh(point.getHigh().floatValue());
                            chartEntry.setLow(point.getLow().floatValue());
                            chartEntry.setClose(point.getClose().floatValue());
                            float volume = point.getVolumeTo() != null ? point.getVolumeTo().floatValue() : 0;
                            if (volume != 0) {
                                lastActiveVolume = volume;
                            } else {
                                volume = lastActiveVolume;
                            }
                            chartEntry.setVolume(volume);

                            chartEntries.add(chartEntry);
                        }

                        // Response times are converted from seconds to milliseconds, the unit that
                        // showChartData compares against.
                        long startTime = response.body().getStartTime() * 1000L;
                        long finishTime = response.body().getEndTime() * 1000L;
                        // The last candle's close is replaced by the live price so the chart ends
                        // at the value shown in the header.
                        if (chartEntries.size() > 0 && chartEntries.get(chartEntries.size() - 1).getClose() != coinState.price) {
                            chartEntries.get(chartEntries.size() - 1).setClose((float) coinState.price);
                        }
                        CachedChart chart = new CachedChart();
                        chart.setEntries(chartEntries);
                        chart.setStartTime(startTime);
                        chart.setEndTime(finishTime);
                        chart.setUpdatedAt(System.currentTimeMillis());
                        chartCache.put(cacheKey, chart);
                        showChartData(chart);
                    } catch (Exception e) {
                        Log.d("chartdebug", "error parsing chart response: " + e.getMessage() + "\n" + String.valueOf(response.body().getCandles()));
                        if (!onlyCheckCache)
                            showLoadError();
                    }
                }
            }

            @Override
            public void onFailure(Call<CandleResponse> call, Throwable t) {
                t.printStackTrace();
                if (!onlyCheckCache)
                    showLoadError();
            }
        });
    }

    /**
     * Applies a cached chart to the chart views. AVG data is always drawn as a line with a dimmed
     * chart-type button, while exchange data follows the saved candlestick preference. It then
     * sets the empty leading share of the chart, refreshes the axis and timescale labels, and
     * hides the tooltips and spinner.
     */
    private void showChartData(CachedChart chart) {

        ImageButton chartTypeButton = rootView.findViewById(R.id.btn_charttype);
        if (coinState.exchangeName.equals("AVG")) {
            priceChart.setCandlestick(false);
            chartTypeButton.setImageResource(R.drawable.ic_candles);
            if (getContext() != null) {
                TypedValue transpProv = new TypedValue();
                // The alpha is read from a dimension resource as a float.
                requireContext().getResources().getValue(R.dimen.advanced_chart_buttons_transparency, transpProv, true);
                chartTypeButton.setAlpha(transpProv.getFloat());
            }
        } else {
            chartTypeButton.setAlpha(1);
            // Only switches candlestick mode on; when the preference is false, priceChart keeps
            // whatever mode it already holds.
            if (Prefs.getBoolean("candlestickChart", false)) {
                priceChart.setCandlestick(true);
                chartTypeButton.setImageResource(R.drawable.ic_line);
            }
        }
        enableAdvancedChartButton();
        // emptyChartPercent is the share of the timescale that the history does not cover.
        // Example: 18 hours of data on a 24-hour timescale gives 100 - 75 = 25, so a quarter of
        // the chart stays empty.
        long historyAvailable = chart.getEndTime() - chart.getStartTime();
        float emptyChartPercent = 100 - (100f * historyAvailable / TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescaleIndex]));
        // Values under 5, including the negative values produced when history exceeds the span,
        // become 0, so nearly full charts are drawn at full width.
        if (emptyChartPercent < 5) {
            emptyChartPercent = 0;
        }
        priceChart.setData(chart.getEntries(), emptyChartPercent, historyAvailable, chart.getUpdatedAt());
        if (volumeChartVisible)
            volumeChart.setData(chart.getEntries(), emptyChartPercent, historyAvailable, chart.getUpdatedAt());
        updateTimescaleLabels(timescaleIndex);
        updateYAxisLabels();
        hideChartLabels();
    }

    /**
     * Writes the seven time-axis labels backwards from now in equal steps. Each step is the
     * timescale length divided by 6, so a 24-hour span gives labels 4 hours apart that cover
     * exactly the span.
     */
    private void updateTimescaleLabels(int timescale) {
        Date date = new Date();
        long currentMs = date.getTime();
        long fractionMs = TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescale]) / (timescaleLabels.length - 1);
        DateFormat format;
        switch (timescale) {
            case 0:
            case 1:
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                break;
            case 2:
                format = new SimpleDateFormat("EEE", Locale.getDefault());
                // Weekday labels step by a seventh of the span instead, so a 168-hour span gives
                // one label per day.
                fractionMs = TimeUnit.HOURS.toMillis(SettingsFragment.hoursPerTimescale[timescale]) / timescaleLabels.length;
                break;
            case 3:
            case 4:
                format = new SimpleDateFormat("dd MMM", Locale.getDefault());
                break;
            case 5:
                format = new SimpleDateFormat("MMM", Locale.getDefault());
                // Also replaces the tooltip date pattern: month and day for timescale 5, and day,
                // month and year for 6 and 7.
                dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                break;
            case 6:
            case 7:
                format = new SimpleDateFormat("MMM yy", Locale.getDefault());
                dateFormat = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
                break;
            default:
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        // Index 0 receives the current time, and each later label moves one step further back.
        for (TextView timescaleLabel : timescaleLabels) {
            timescaleLabel.setText(format.format(date));
            currentMs -= fractionMs;
            date.setTime(currentMs);
        }
    }

    /**
     * Spreads five labels evenly between the chart's minimum and maximum: min 100 and max 200 give
     * 100, 125, 150, 175 and 200.
     */
    private void updateYAxisLabels() {
        float min = priceChart.getMin();
        float max = priceChart.getMax();
        float delta = max - min;
        yAxisLabels[0].setText(ChainUiUtils.formatCurrencyValue(min, coinState.currency, true, false, false, true));
        yAxisLabels[1].setText(ChainUiUtils.formatCurrencyValue(min + delta * 0.25f, coinState.currency, true, false, false, true));
        yAxisLabels[2].setText(ChainUiUtils.formatCurrencyValue(min + delta * 0.5f, coinState.currency, true, false, false, true));
        yAxisLabels[3].setText(ChainUiUtils.formatCurrencyValue(min + delta * 0.75f, coinState.currency, true, false, false, true));
        yAxisLabels[4].setText(ChainUiUtils.formatCurrencyValue(max, coinState.currency, true, false, false, true));
    }

    /**
     * Writes the three change tickers in the current mode and colours them; animate is forwarded
     * to the ticker views.
     */
    private void updatePriceTexts(boolean animate) {
        if (changeMode == ChangeMode.FIAT) {
            // Percent changes become currency amounts of the current price: 5% of 2000 is 100.
            double change1hFiat = coinState.change1h * coinState.price / 100;
            double change24hFiat = coinState.change24h * coinState.price / 100;
            double change7dFiat = coinState.change7d * coinState.price / 100;
            change1hView.setText(ChainUiUtils.formatCurrencyValue(change1hFiat * 1, coinState.currency, true, false, false, true) +
                    (change1hFiat > 0 ? " \u2191" : (change1hFiat < 0 ? " \u2193" : "")), animate);
            change24hView.setText(ChainUiUtils.formatCurrencyValue(change24hFiat * 1, coinState.currency, true, false, false, true) +
                    (change24hFiat > 0 ? " \u2191" : (change24hFiat < 0 ? " \u2193" : "")), animate);
            change7dView.setText(ChainUiUtils.formatCurrencyValue(change7dFiat * 1, coinState.currency, true, false, false, true) +
                    (change7dFiat > 0 ? " \u2191" : (change7dFiat < 0 ? " \u2193" : "")), animate);
        } else {
            // Positive values get a plus sign and an up arrow, negative values a down arrow, and
            // zero neither. For example 2.5 gives +2.50% with an up arrow, and -1.234 gives -1.23%
            // with a down arrow.
            change1hView.setText(String.format(Locale.getDefault(), coinState.change1h > 0 ? "+%.2f%% \u2191" : (coinState.change1h < 0 ? "%.2f%% \u2193" : "%.2f%%"), coinState.change1h), animate);
            change24hView.setText(String.format(Locale.getDefault(), coinState.change24h > 0 ? "+%.2f%% \u2191" : (coinState.change24h < 0 ? "%.2f%% \u2193" : "%.2f%%"), coinState.change24h), animate);
            change7dView.setText(String.format(Locale.getDefault(), coinState.change7d > 0 ? "+%.2f%% \u2191" : (coinState.change7d < 0 ? "%.2f%% \u2193" : "%.2f%%"), coinState.change7d), animate);
        }

        if (getActivity() != null) {
            int baseColor = ColorUtils.getColor(getActivity(), R.color.percentage_base);
            int gainColor = ColorUtils.getColor(getActivity(), R.color.percentage_gain);
            int lossColor = ColorUtils.getColor(getActivity(), R.color.percentage_loss);
            // With adaptive colours, the default, each text blends from the base colour toward
            // gain or loss by the intensity returned for its change. Zero counts as the gain
            // direction here.
            boolean useAdaptiveColor = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true);
            if (useAdaptiveColor) {
                float adaptiveness1h = ChainUiUtils.getScaleFactor(coinState.change1h);
                change1hView.setTextColor(ColorBlender.blend(baseColor, coinState.change1h >= 0 ? gainColor : lossColor, adaptiveness1h));
                float adaptiveness24h = ChainUiUtils.getScaleFactor(coinState.change24h);
                change24hView.setTextColor(ColorBlender.blend(baseColor, coinState.change24h >= 0 ? gainColor : lossColor, adaptiveness24h));
                float adaptiveness7d = ChainUiUtils.getScaleFactor(coinState.change7d);
                change7dView.setTextColor(ColorBlender.blend(baseColor, coinState.change7d >= 0 ? gainColor : lossColor, adaptiveness7d));
            } else {
                // Without adaptive colours zero uses the base colour, positive values the gain
                // colour and negative values the loss colour.
                change1hView.setTextColor(coinState.change1h >= 0 ? (coinState.change1h == 0 ? baseColor : gainColor) : lossColor);
                change24hView.setTextColor(coinState.change24h >= 0 ? (coinState.change24h == 0 ? baseColor : gainColor) : lossColor);
                change7dView.setTextColor(coinState.change7d >= 0 ? (coinState.change7d == 0 ? baseColor : gainColor) : lossColor);
            }
        }
    }

    /**
     * An unchanged price does nothing here apart from the later tab refresh. With isRefresh set, a
     * changed price is applied at once and the chart reloaded. Otherwise it is applied after a
     * one-second blink, and the chart and alerts tab reload only from the second round on.
     */
    private void onPriceUpdated(double priceDiff, boolean isRefresh) {
        // Applies to a screen opened with an exchange argument. On the first refresh round an
        // unchanged price is treated as changed (priceDiff 1) and as a refresh, so the header and
        // change texts are written once without reloading the chart.
        boolean forceFirstUpdate = (refreshCount == 1 && getArguments() != null && getArguments().containsKey("exchangeName") && priceDiff == 0);
        if (forceFirstUpdate) {
            priceDiff = 1;
            isRefresh = true;
        }

        if (forceFirstUpdate || priceDiff != 0) {
            String oldPriceStr = ChainUiUtils.formatCurrencyValue(coinState.price, coinState.currency, false, false, false, false);
            // oldPriceStr is formatted from coinState.price, which callers have already set to the
            // new price. The update proceeds when it differs from the displayed text, or while the
            // 1h ticker still has the colorDarkWhiteText colour.
            if (forceFirstUpdate || !oldPriceStr.equals(priceView.getText()) || change1hView.getTextColor() == ColorUtils.getColor(getActivity(), R.color.colorDarkWhiteText)) {
                if (forceFirstUpdate || isRefresh) {
                    updateHeader(!isRefresh);
                    updatePriceTexts(!isRefresh);
                    if (!forceFirstUpdate) {
                        loadChart(true, false);
                    }
                } else {
                    final boolean finalIsRefresh = isRefresh;
                    final double finalPriceDiff = priceDiff;
                    // Delayed so the blink below plays before the new value appears. The runnable
                    // goes on the same handler, so onPause cancels it as well.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateHeader(!finalIsRefresh);
                            updatePriceTexts(true);
                            animatePriceColor(finalPriceDiff);
                            if (refreshCount > 1) { //if just loaded do not need this, same as if pricediff = 0
                                loadChart(true, false);
                                refreshAlertsTab();
                            }
                        }
                    }, 1000);
                    // Fades the price in from transparent over 200 ms and reverses for four
                    // repeats, so it blinks during the one-second delay.
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(200); //You can manage the blinking time with this parameter
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(4);
                    priceView.startAnimation(anim);
                }


            }
        }
        //refresh exchange data
        if (refreshCount > 1) {
            // Runs on every call after the first round, even when the price did not change.
            refreshExchangeDataTab();
        }
    }

    /**
     * Writes the formatted price and the info label. AVG shows the symbol, currency and the coin's
     * last update time; exchange mode adds the exchange name and uses the current time. The flag
     * is passed straight through as the ticker's second setText argument.
     */
    private void updateHeader(boolean disableAnimation) {
        if (coinState.exchangeName.equals("AVG")) {
            String priceString = ChainUiUtils.formatCurrencyValue(coinState.price, coinState.currency, false, false, false, false);
            priceView.setText(priceString, disableAnimation);
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            String labelText = coin.getSymbol() + "/" + coinState.currency + " \u2022 " + df.format(new Date(coin.getLastUpdated()));
            TextView labelTextView = rootView.findViewById(R.id.info_label);
            labelTextView.setText(labelText);
        } else {
            String priceString = ChainUiUtils.formatCurrencyValue(coinState.price, coinState.currency, false, false, false, false);
            priceView.setText(priceString, disableAnimation);
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            String labelText = coin.getSymbol() + "/" + coinState.currency + " \u2022 " + coinState.exchangeName + " \u2022 " + df.format(new Date(System.currentTimeMillis()));
            TextView labelTextView = rootView.findViewById(R.id.info_label);
            labelTextView.setText(labelText);
        }
    }

    /**
     * Reopens Realm whenever it is missing or was closed by closeRealm, so callers always get an
     * open instance.
     */
    private Realm getRealmInstance() {
        if (realm == null || realm.isClosed())
            realm = AnalyticsTracker.getRealm();
        return realm;
    }

    /**
     * Hides the three tooltips only while the value tooltip is not already invisible, and always
     * hides the loading spinner.
     */
    private void hideChartLabels() {
        if (currentValueView.getVisibility() != View.INVISIBLE) {
            currentValueView.setVisibility(View.INVISIBLE);
            if (volumeChartVisible)
                currentVolumeView.setVisibility(View.INVISIBLE);
            currentTimeView.setVisibility(View.INVISIBLE);
        }
        loadingIndicator.setVisibility(View.GONE);
    }


    /**
     * Recomputes the 7-day change in exchange mode from hourly candles, using the close of the
     * first returned candle as the reference. It continues to onPriceUpdated even when no candles
     * came back.
     */
    private void loadPriceChange(double priceDiff, boolean isRefresh) {
        App.appRoot.getCandles("hourly", coinState.exchangeName, CurrencyUtils.normalizeSymbol(coin.getSymbol()), 27, coinState.currency, 6).enqueue(new Callback<CandleResponse>() {
            @Override
            public void onResponse(Call<CandleResponse> call, Response<CandleResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null && response.body().getCandles() != null && response.body().getCandles().size() > 0) {

                    double sevenDaysAgo = response.body().getCandles().get(0).getClose();
                    // The change is taken relative to the current price: a reference of 90 and a
                    // price of 100 give 100 - 90 = 10.
                    coinState.change7d = 100 - sevenDaysAgo * 100 / coinState.price;
                }
                onPriceUpdated(priceDiff, isRefresh);
            }

            @Override
            public void onFailure(Call<CandleResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the 7-day change is zeroed and the texts are redrawn directly.
                // onPriceUpdated is skipped, so no blink, chart reload or tab refresh follows.
                coinState.change7d = 0;
                updateHeader(true);
                updatePriceTexts(true);
            }
        });
    }

    /**
     * Shows up to two image promo buttons for free users when the remote config enables them. Each
     * slot needs its views plus a non-empty image and link. The container is shown only when at
     * least one slot qualifies.
     */
    private void setupAds() {
        adConfig = new RemoteAdConfig();

        adContainer = rootView.findViewById(R.id.ad_section_container);
        adButton1 = rootView.findViewById(R.id.ad_button1);
        adButton2 = rootView.findViewById(R.id.ad_button2);
        adButton1Image = rootView.findViewById(R.id.ad_button1_image);
        adButton2Image = rootView.findViewById(R.id.ad_button2_image);

        // Layouts without the container skip this setup entirely, and the button fields keep
        // whatever findViewById returned.
        if (adContainer == null) {
            return;
        }

        if (!BillingUtils.isFreeUser()) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        if (!adConfig.isEnabled()) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        String adImage1 = adConfig.getFirstImage();
        String adLink1 = adConfig.getFirstLink();
        String adImage2 = adConfig.getSecondImage();
        String adLink2 = adConfig.getSecondLink();

        // A slot missing its view, its image view, its image URL or its link stays hidden.
        boolean hasAd1 = adButton1 != null && adButton1Image != null &&
                adImage1 != null && !adImage1.isEmpty() &&
                adLink1 != null && !adLink1.isEmpty();

        boolean hasAd2 = adButton2 != null && adButton2Image != null &&
                adImage2 != null && !adImage2.isEmpty() &&
                adLink2 != null && !adLink2.isEmpty();

        if (hasAd1) {
            adButton1.setVisibility(View.VISIBLE);
            loadImage(adButton1Image, adImage1);
            adButton1.setOnClickListener(v -> onFirstAdClicked(adLink1, v));
        } else if (adButton1 != null) {
            adButton1.setVisibility(View.GONE);
        }

        if (hasAd2) {
            adButton2.setVisibility(View.VISIBLE);
            loadImage(adButton2Image, adImage2);
            adButton2.setOnClickListener(v -> onSecondAdClicked(adLink2, v));
        } else if (adButton2 != null) {
            adButton2.setVisibility(View.GONE);
        }

        if (hasAd1 || hasAd2) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the chart widgets, wires the timescale, chart-type, trade and touch listeners, and
     * computes the formats and widths the tooltips use. advancedChartButton must already be set by
     * onViewCreated, and the priceChart assigned here is used by setupHeader, which runs
     * afterwards.
     */
    private void bindViews() {
        // Keeps the button found earlier by onViewCreated.
        if (tradeButton == null)
            tradeButton = rootView.findViewById(R.id.btnTradeView);

        currentValueView = rootView.findViewById(R.id.current_value);
        currentVolumeView = rootView.findViewById(R.id.current_value_vol);
        currentTimeView = rootView.findViewById(R.id.current_time);

        loadingIndicator = rootView.findViewById(R.id.loadingIndicatorChart);

        yAxisLabels[0] = rootView.findViewById(R.id.tv_chart_y_axis_lbl1_min);
        yAxisLabels[1] = rootView.findViewById(R.id.tv_chart_y_axis_lbl2);
        yAxisLabels[2] = rootView.findViewById(R.id.tv_chart_y_axis_lbl3);
        yAxisLabels[3] = rootView.findViewById(R.id.tv_chart_y_axis_lbl4);
        yAxisLabels[4] = rootView.findViewById(R.id.tv_chart_y_axis_lbl5_max);

        timescaleLabels[timescaleLabels.length - 1] = rootView.findViewById(R.id.tv_timescale_label1);
        timescaleLabels[timescaleLabels.length - 2] = rootView.findViewById(R.id.tv_timescale_label2);
        timescaleLabels[timescaleLabels.length - 3] = rootView.findViewById(R.id.tv_timescale_label3);
        timescaleLabels[timescaleLabels.length - 4] = rootView.findViewById(R.id.tv_timescale_label4);
        timescaleLabels[timescaleLabels.length - 5] = rootView.findViewById(R.id.tv_timescale_label5);
        timescaleLabels[timescaleLabels.length - 6] = rootView.findViewById(R.id.tv_timescale_label6);
        timescaleLabels[timescaleLabels.length - 7] = rootView.findViewById(R.id.tv_timescale_label7);
        // Called here so the time axis shows labels before any chart data arrives.
        updateTimescaleLabels(timescaleIndex);

        timescaleButtons[0] = rootView.findViewById(R.id.btn_timescale_1h);
        timescaleButtons[1] = rootView.findViewById(R.id.btn_timescale_1d);
        timescaleButtons[2] = rootView.findViewById(R.id.btn_timescale_7d);
        timescaleButtons[3] = rootView.findViewById(R.id.btn_timescale_1m);
        timescaleButtons[4] = rootView.findViewById(R.id.btn_timescale_6m);
        timescaleButtons[5] = rootView.findViewById(R.id.btn_timescale_1y);
        timescaleButtons[6] = rootView.findViewById(R.id.btn_timescale_3y);
        timescaleButtons[7] = rootView.findViewById(R.id.btn_timescale_5y);

        // Only the selected timescale gets the accent colour; onTimescaleSelected moves it.
        timescaleButtons[timescaleIndex].setTextColor(getResources().getColor(R.color.accent_royal_blue));

        for (int i = 0; i < timescaleButtons.length; i++) {
            final int finalI = i;
            timescaleButtons[i].setOnClickListener(v -> onTimescaleSelected(finalI, v));
        }

        advancedChartButton.setOnClickListener(v -> onAdvancedChartClicked(v));

        if (tradeButton != null) {
            tradeButton.setOnClickListener(v -> onTradeClicked(v));
        }

        ImageButton chartTypeButton = rootView.findViewById(R.id.btn_charttype);
        chartTypeButton.setOnClickListener(v -> onChartTypeClicked(chartTypeButton, v));

        priceChart = rootView.findViewById(R.id.graph_price);
        // ChartTouchListener reports X positions on the price chart to onChartTouch.
        priceChart.setOnTouchListener(new ChartTouchListener(priceChart, touchX -> onChartTouch(touchX)));

        volumeChart = rootView.findViewById(R.id.graph_volume);
        int visibPref = Prefs.getInt("showVolumesChart", 1);
        volumeChartVisible = visibPref == 1;
        // A hidden volume chart also gets no touch listener.
        if (!volumeChartVisible) {
            volumeChart.setVisibility(View.GONE);
            currentVolumeView.setVisibility(View.GONE);
        } else {
            volumeChart.setOnTouchListener(new ChartTouchListener(volumeChart, touchX -> onChartTouched(touchX)));
        }
        View priceContainer = rootView.findViewById(R.id.graph_price_container);
        priceContainer.setOnClickListener(v -> onPriceContainerClicked(v));

        // The container's layout params must be margin params. The margin converts chart X to
        // screen X for the tooltips.
        chartLeftMargin = ((ViewGroup.MarginLayoutParams) priceContainer.getLayoutParams()).leftMargin;

        // Timescales 6 and 7 include the year.
        dateFormat = new SimpleDateFormat(timescaleIndex >= 6 ? "dd MMM yy" : "MMM dd", Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()); //24h or AM/PM

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new Point();
        display.getSize(size);
        screenWidth = size.x; //in pixels
        // In landscape the tooltip area is limited to half the display width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenWidth = (int) (screenWidth / 2.0);
    }

    /**
     * Wires the back and favorite buttons and paints the star from the stored favorites. It needs
     * coin to be set.
     */
    private void bindHeaderButtons() {
        rootView.findViewById(R.id.action_back).setOnClickListener(v -> onBackClicked(v));
        ImageView favoriteButton = rootView.findViewById(R.id.action_favorite);
        if (Prefs.isFavorite(coin.getSlug()))
            setFavoriteIcon(favoriteButton, R.drawable.star_icon, R.color.star_color);
        else
            setFavoriteIcon(favoriteButton, R.drawable.ic_star_outline_24dp, R.color.colorText);
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(favoriteButton, v));
    }

    /**
     * Gives the four ticker views the character list they animate through, and makes the change
     * container toggle the change mode.
     */
    private void bindPriceViews() {
        priceView = rootView.findViewById(R.id.price);
        priceView.setCharacterLists(TickerUtils.provideNumberList());
        change1hView = rootView.findViewById(R.id.last1h);
        change1hView.setCharacterLists(TickerUtils.provideNumberList());
        change24hView = rootView.findViewById(R.id.last24h);
        change24hView.setCharacterLists(TickerUtils.provideNumberList());
        change7dView = rootView.findViewById(R.id.last7d);
        change7dView.setCharacterLists(TickerUtils.provideNumberList());
        rootView.findViewById(R.id.price_changes_container).setOnClickListener(v -> onChangeModeClicked(v));
    }

    /**
     * Creates the four tabs once per pager and, on a fresh start, picks the starting tab. It then
     * attaches the tab layout with icons and tab-change tracking.
     */
    private void setupPager(Bundle savedInstanceState) {
        pager = rootView.findViewById(R.id.viewpager);

        // A pager that already has an adapter keeps it and its fragments, and the fragment fields
        // are not reassigned.
        if (pager.getAdapter() == null) {
            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

            String currency = Prefs.getCurrency();
            // AVG opened with an explicit pair uses that pair as the tab currency; otherwise the
            // saved currency is used.
            if (getArguments() != null && getArguments().containsKey("exchangeName") && getArguments().getString("exchangeName").equals("AVG")) {
                currency = getArguments().getString("exchangePair");
            }
            overviewFragment = findChildFragment(CoinInfoFragment.class, CoinInfoFragment.newInstance(coin.getSymbol(), coin.getSlug(), currency));
            exchangeFragment = findChildFragment(ExchangeTabFragment.class, ExchangeTabFragment.newInstance(coin.getSymbol(), coin.getSlug(), currency));
            alertsFragment = findChildFragment(AlertsFragment.class, AlertsFragment.newInstance(coin.getSymbol(), coin.getSlug()));
            newsFragment = findChildFragment(FragmentDetailTabNews.class, FragmentDetailTabNews.newInstance(coin.getSlug(), coin.getSymbol(), coin.getName()));
            // Insertion order fixes the tab positions: 0 overview, 1 exchange, 2 alerts, 3 news.
            // onPageSelected, handleBackPressed and the icon setup rely on these positions.
            adapter.addToList(overviewFragment);
            adapter.addToList(exchangeFragment);
            adapter.addToList(alertsFragment);
            adapter.addToList(newsFragment);
            pager.setAdapter(adapter);
            // With four pages, a limit of 3 keeps every tab alive while switching.
            pager.setOffscreenPageLimit(3);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    // When the alerts tab is enabled, it is told each time page 2 is selected and
                    // each time another page is selected.
                    if (BillingUtils.isAlertsTabEnabled() && alertsFragment != null) {
                        if (i == 2) {
                            alertsFragment.loadAlerts();
                        } else {
                            alertsFragment.cancelPendingFetch();
                        }
                    }
                }
            });

        }

        // Only a fresh start chooses a tab; with saved state the pager keeps its own position.
        if (savedInstanceState == null) {
            int startingTab = Prefs.getInt("defaultDetailsTab", 0); //default is remember
            if (startingTab == 0) {
                //remember last used tab
                int initType = DetailTab.getLastUsed().getIndex();
                // Preference 0 reuses the last tab, shifting a positive index down by one, so
                // index 3 opens position 2 and index 0 opens position 0.
                if (initType > 0)
                    initType--;
                pager.setCurrentItem(initType);
            } else {
                // Other preference values map to the value minus 2, with negatives clamped to 0: 4
                // opens position 2, and 1 opens position 0.
                int pos = startingTab - 2;
                if (pos < 0)
                    pos = 0;
                pager.setCurrentItem(pos);
            }
        }

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // Throws if the layout has fewer than four tabs.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.ic_library_books_white_24dp);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.ic_attach_money_white_24dp);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.ic_notifications_white_24dp);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(R.drawable.ic_menu_book_white_24dp);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection stores the tab as last used, which the remember option in
                // setupPager reads back, and logs one analytics event per position.
                DetailTab newTabType = DetailTab.fromPosition(tab.getPosition());
                AppPrefs.getInstance().setLastUsedTab(newTabType.name());
                switch (tab.getPosition()) {
                    case 0:
                        trackEvent(AnalyticsScreenEvent.TabInfo);
                        break;
                    case 1:
                        trackEvent(AnalyticsScreenEvent.TabExchange);
                        break;
                    case 2:
                        trackEvent(AnalyticsScreenEvent.TabAlert);
                        break;
                    case 3:
                        trackEvent(AnalyticsScreenEvent.TabFeed);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Loads the coin logo with a cache key that changes over time, recolours the price line from
     * the logo, and sets the symbol and name titles.
     */
    private void setupHeader() {
        ImageView imageView = rootView.findViewById(R.id.title_detail_logo);
        // changes every three days so the cached logo gets refreshed
        int expirationIndex = (int) Math.ceil(System.currentTimeMillis() / 259200000L);
        if (getActivity() != null) {
            String coinLogo = ApiHosts.url("https://data-v2.cdn.example/api/coin-logo?coinslug=") + coin.getSlug();
            Glide.with(getActivity())
                    .load(coinLogo)
                    .signature(new ObjectKey(expirationIndex))
                    .placeholder(MyGlideModule.createDefaultShimmer(getActivity()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The logo's dominant colour replaces the chart line colour only when
                            // it is non-zero and its contrast ratio against the primary colour is
                            // above 1.5, so a line too close to the background colour is not used.
                            Bitmap bitmap = ChainUiUtils.drawableToBitmap(resource);
                            if (bitmap != null) {
                                int iconColor = ChainUiUtils.extractDominantColor(bitmap);
                                if (iconColor != 0) {
                                    double colorContrast = ColorBlender.calculateContrast(iconColor, getResources().getColor(R.color.colorPrimary));
                                    if (colorContrast > 1.5) {
                                        priceChart.setLineColor(iconColor);
                                        priceChart.invalidate();
                                    }
                                }
                            }
                            // Returning false lets Glide still place the image into imageView.
                            return false;
                        }
                    })
                    .into(imageView);
        }
        TextView titleTextView = rootView.findViewById(R.id.title_detail);
        titleTextView.setText(coin.getSymbol());
        TextView titleText2View = rootView.findViewById(R.id.title2_detail);
        titleText2View.setText(coin.getName().trim());
    }

    /**
     * Runs once a coin exists, and the order matters. The header buttons and pager need coin, and
     * bindViews must come before setupHeader and loadChart because both use priceChart and the
     * spinner. bindPriceViews must come before updateHeader and updatePriceTexts, which write to
     * its tickers. The final loadChart(true, false) always fetches.
     */
    private void setupViews(Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        bindHeaderButtons();
        setupPager(savedInstanceState);
        bindViews();
        bindPriceViews();
        setupHeader();
        setupAds();
        loadCoinDetails();
        updateHeader(false);
        updatePriceTexts(false);
        loadChart(true, false);
    }

    /**
     * Requests details once per view setup; createCoinCallback forwards the body to the overview
     * and news tabs.
     */
    private void loadCoinDetails() {
        App.appRoot.getCoinApi().getCoinMarketDataLegacy(ApiKeys.getApiKey(), ChainUiUtils.toSupportedCurrency(coinState.currency), coin.getSlug(), true).enqueue(createCoinCallback());
    }

    private enum ChangeMode {
        PERCENT,
        FIAT
    }

    /**
     * Pager adapter over a plain list of fragments kept in insertion order.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        private void addToList(Fragment fragment) {
            fragments.add(fragment);
        }

        /**
         * Returns no title for any position; setupPager gives each tab an icon instead.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Returns the fragment at the pager position; handleBackPressed calls it directly to reach
         * the news tab.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The page count equals the number of fragments added.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Does nothing if the tabs have not been created yet.
     */
    public void forwardStats(CoinDetails details) {
        if (overviewFragment != null) {
            overviewFragment.bindCoinDetails(details);
        }
    }

    /**
     * Returns true only when the news tab is current and its own onBackPressed consumes the press.
     * Any exception, such as a failed cast, is logged and reported as not handled.
     */
    public boolean handleBackPressed() {
        try {
            if (pager != null && pager.getAdapter() != null && pager.getCurrentItem() == 3) {
                Fragment newsFragment = (FragmentDetailTabNews) ((TabPagerAdapter) pager.getAdapter()).getItem(3);
                if (newsFragment != null && newsFragment.isVisible()) {
                    return ((FragmentDetailTabNews) ((TabPagerAdapter) pager.getAdapter()).getItem(3)).onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the advanced chart (type 5) with the current coin, pair and timescale. AVG shows the
     * exchange-only tooltip instead.
     */
    void openAdvancedChart() {
        if (coinState.exchangeName.equals("AVG")) {
            showExchangeOnlyMessage();
            return;
        }
        Intent process = new Intent(getActivity(), FlowActivity.class);
        process.putExtra("alertProcess", AlertProcess.Create.name());
        process.putExtra("coinSym", coin.getSymbol());
        process.putExtra("coinSlug", coin.getSlug());
        process.putExtra("coinName", coin.getName());
        process.putExtra("exchangeName", coinState.exchangeName);
        process.putExtra("currency", coinState.currency);
        process.putExtra("timescaleIndex", timescaleIndex);
        process.putExtra("type", 5);
        startActivity(process);
    }

    /**
     * Sends the same extras as openAdvancedChart but with type 10 (the trade view), and has no AVG
     * check.
     */
    void openTradeView() {
        Intent process = new Intent(getActivity(), FlowActivity.class);
        process.putExtra("alertProcess", AlertProcess.Create.name());
        process.putExtra("coinSym", coin.getSymbol());
        process.putExtra("coinSlug", coin.getSlug());
        process.putExtra("coinName", coin.getName());
        process.putExtra("exchangeName", coinState.exchangeName);
        process.putExtra("currency", coinState.currency);
        process.putExtra("timescaleIndex", timescaleIndex);
        process.putExtra("type", 10);

        startActivity(process);
    }

    /**
     * Builds state before any view exists. It reads the cached coin for the slug argument, sets up
     * coinState from the arguments, and prepares the refresh handler and runnable.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(ScreenName.CoinDetails);
        // copyFromRealm returns a detached object, so coin stays readable after closeRealm closes
        // the instance.
        coin = getRealmInstance().where(CoinInfo.class).equalTo("slug", getArguments().getString("coinSlug", "bitcoin")).findFirst();
        if (coin != null)
            coin = getRealmInstance().copyFromRealm(coin);

        coinState = new CoinChartState();
        // An exchangeName argument fixes the exchange, the pair and optionally a starting price.
        // Otherwise the AVG source and the saved currency are used.
        if (getArguments() != null && getArguments().containsKey("exchangeName")) {
            coinState.exchangeName = getArguments().getString("exchangeName");
            coinState.currency = getArguments().getString("exchangePair");
            if (getArguments().containsKey("exchangePrice"))
                coinState.price = getArguments().getDouble("exchangePrice");
        } else {
            coinState.exchangeName = "AVG";
            coinState.currency = Prefs.getCurrency();
        }

        // The refresh loop is not started here; onScreenShown posts its first run.
        refreshCount = 0;
        handler = new Handler();
        refreshRunnable = () -> refreshPeriodically();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Low-density screens get a separate small layout.
        return inflater.inflate(((getActivity() != null && getActivity().getResources().getDisplayMetrics().densityDpi <= 240) ? R.layout.fragment_detail_small : R.layout.fragment_detail), container, false);
    }

    /**
     * Closes Realm before delegating; getRealmInstance reopens it if it is needed again.
     */
    @Override
    public void onDestroy() {
        closeRealm();
        super.onDestroy();
    }


    /**
     * Cancels every pending refresh and delayed price update on the handler, which stops the loop,
     * then closes Realm.
     */
    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        closeRealm();

        super.onPause();
    }

    /**
     * Reopens Realm if it was closed, before delegating.
     */
    @Override
    public void onResume() {
        getRealmInstance();
        super.onResume();
    }

    /**
     * Switches to another exchange pair. It updates the trade button, exchange and currency,
     * clears lastUpdateMs so the 7-day change reloads, shows the spinner, and loads the price as a
     * refresh.
     */
    public void onCoinUpdated(TickerInfo tickerInfo) {
        updateTradeButtonFor(tickerInfo);
        coinState.exchangeName = tickerInfo.getMarket();
        coinState.currency = tickerInfo.getToSymbol();
        coinState.lastUpdateMs = 0; //force price load
        loadingIndicator.setVisibility(View.VISIBLE);
        loadChart(true, false);
        loadCoinPrice(true);
    }

    /**
     * Stores the root view and the buttons that bindViews needs, chooses the starting timescale,
     * and either sets up views from the cached coin or starts the network load. It also shows a
     * one-time alert message and sets the trade button state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        advancedChartButton = view.findViewById(R.id.btn_advancedchart);
        tradeButton = rootView.findViewById(R.id.btnTradeView);
        tradeLabel = rootView.findViewById(R.id.tvTradeView);
        ScreenUtils screenUtils = new ScreenUtils();
        int width = screenUtils.getDisplayMetrics(requireActivity()).widthPixels;
        // The trade label is shown only when the display is at least 390 pixels wide.
        if (width >= 390) {
            tradeLabel.setVisibility(View.VISIBLE);
        }

        // Only a fresh start reads the preferred timescale, which defaults to 1.
        if (savedInstanceState == null) {
            timescaleIndex = Prefs.getInt("defaultChartTimescale", 1);
        }
        // Without a cached coin, fiat rates, crypto rates and then the coin are fetched in
        // sequence. When offline nothing is loaded and the views stay unbound.
        if (coin == null) {
            if (NetworkStatus.isConnected()) {
                CurrencyRate.fetchFiatRates(() -> loadCoinDelayed(savedInstanceState));
            }
        } else {
            // refresh values from the stored coin
            if (getArguments() != null && !getArguments().containsKey("exchangeName")) {
                // For AVG without an exchange argument, the stored coin's price and changes seed
                // coinState so the header is filled before the first network update.
                if (coinState.exchangeName.equals("AVG")) {
                    coinState.price = coin.getPrice(ChainUiUtils.getDisplayCurrency(), coinState.currency);
                    coinState.change1h = coin.getChange1h();
                    coinState.change24h = coin.getChange24h();
                    coinState.change7d = coin.getChange7d();
                }
            }

            setupViews(savedInstanceState);
        }

        // An alertTrigger argument is shown in an indefinite snackbar with an OK action. It is
        // then removed from the arguments so a rebuilt view does not show it again.
        if (getActivity() != null && getArguments() != null && getArguments().containsKey("alertTrigger")) {
            Snackbar snackbar = Snackbar.make(view, getArguments().getString("alertTrigger"), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, v -> snackbar.dismiss());
            snackbar.setActionTextColor(ColorUtils.getColor(getActivity(), R.color.accent_royal_blue));
            snackbar.setTextColor(ColorUtils.getColor(getActivity(), R.color.colorSnackbarText));
            snackbar.setTextMaxLines(4);
            snackbar.show();
            getArguments().remove("alertTrigger");
        }

        // Runs on both paths. On the network path coin may still be null, which hides the trade
        // button until updateTradeButtonFor runs.
        updateTradeButton();
    }

    /**
     * Shows exactly one of the trade button and the advanced chart button, and re-enables the
     * advanced chart button whenever it is shown.
     */
    void setTradeButtonVisible(boolean visible) {
        showTradeButton = visible;
        if (showTradeButton) {
            showTradeButton();
        } else {
            tradeButton.setVisibility(View.GONE);
            advancedChartButton.setVisibility(View.VISIBLE);
            enableAdvancedChartButton();
        }
    }


    /**
     * Like forwardStats, it does nothing until setupPager has created the news tab.
     */
    public void forwardNews(CoinDetails details) {
        if (newsFragment != null) {
            newsFragment.applyCoinMetadata(details);
        }
    }

    /**
     * In portrait the graph header, price container and tabs are toggled individually; in
     * landscape the content container and tabs are toggled.
     */
    public void setContentVisible(boolean visible) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            View graphHeader = rootView.findViewById(R.id.graph_header);
            View priceContainer = rootView.findViewById(R.id.price_container);
            View tabs = rootView.findViewById(R.id.tabs);

            graphHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
            priceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            View contentView = rootView.findViewById(R.id.content_container);
            View tabs = rootView.findViewById(R.id.tabs);

            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refreshes the alerts tab if it exists. onPriceUpdated calls it after delayed updates, from
     * the second round on.
     */
    public void refreshAlertsTab() {
        if (alertsFragment != null)
            alertsFragment.refreshAlerts();
    }

    /**
     * Refreshes the exchange tab with the argument false. onPriceUpdated calls it on every call
     * after the first round.
     */
    public void refreshExchangeDataTab() {
        if (exchangeFragment != null)
            exchangeFragment.refreshData(false);
    }

    public String getExchangeName() {
        return coinState.exchangeName;
    }

    /**
     * Passes a live ticker to the exchange tab, with true as the second argument.
     */
    public void updateExchangeTab(TickerInfo tickerInfo) {
        if (exchangeFragment != null)
            exchangeFragment.updateExchangeItem(tickerInfo, true);
    }

    public String getCurrency() {
        return coinState.currency;
    }

    /**
     * Runs one refresh round right away on the handler; that round then reposts itself.
     */
    @Override
    public void onScreenShown() {
        handler.post(refreshRunnable);
    }

}
