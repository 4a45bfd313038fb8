/*
 * Shows one coin's markets across exchanges as a sortable list, with an averaged "AVG" row on top,
 * and keeps their prices current. After the view is created, setupViews builds the adapter and the
 * sort headers. Crypto rates are then fetched, and updateMarkets fills the rows from Realm with
 * zero values. Each refreshData pass first lets ensurePairsLoaded fill exchangeSet with quote
 * symbols, then fetchExchangePrices requests tickers for each symbol. PairsLoadCallback,
 * ExchangeAvgCallback and loadPrices merge the results back into rows through updateExchangeItem,
 * matched by market and quote symbol. A long press stores selectedItem, which the context menu
 * handlers read.
 */
package unnamed;

import android.content.Intent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeTabFragment extends BaseFragment {

    private RecyclerView recyclerView;
    ProgressBar loadingBar;
    private ExchangeAdapter adapter;
    private View tutorialContainer;

    private String coinSym;
    private String coinSlug;
    /**
     * Time of the last accepted refreshData pass. It is reset to 0 in onViewCreated so the first
     * refresh after view creation is not throttled.
     */
    private long lastLoadTime;
    /**
     * Quote symbols whose tickers fetchExchangePrices requests. ensurePairsLoaded fills it only
     * while it is empty, and adding a favorite can grow it later.
     */
    private Set<String> exchangeSet = new HashSet<>();
    private boolean dataLoaded = false;
    /**
     * The currently selected market and quote symbol. They come from saved state or the parent in
     * onCreateView and change through setExchangeSelection.
     */
    private String exchangeName;
    private String exchangePair;
    
    // Selected item from context menu
    private TickerInfo selectedItem = null;
    private TickerInfo pendingItem = null;

    /**
     * Static accessors that let PairsLoadCallback read this fragment's private state and start a
     * favorites price load.
     */
    static String sym(ExchangeTabFragment fragment) {
        return fragment.coinSym;
    }

    static String exchange(ExchangeTabFragment fragment) {
        return fragment.exchangeName;
    }

    static String pair(ExchangeTabFragment fragment) {
        return fragment.exchangePair;
    }

    static ExchangeAdapter adapter(ExchangeTabFragment fragment) {
        return fragment.adapter;
    }

    static void refreshFavoritePrices(ExchangeTabFragment fragment, List<FavoritePair> pairs) {
        fragment.loadPrices(pairs);
    }

    /**
     * Fetch and load required crypto rates
     */
    private void showLoadingSpinner() {
        // Requires an existing view, so it is called from onViewCreated. The spinner is shown only
        // on unpaid plans. The row list is built only after the crypto rates have been fetched.
        View loading = getView().findViewById(R.id.loading);
        if (!AppPrefs.getPlan().isPaid())
            loading.setVisibility(View.VISIBLE);

        CurrencyRate.fetchCryptoRates(this::prepareExchangeList);
    }

    /**
     * Runs the callback at once when exchangeSet already has entries. Otherwise it fills the set
     * first, and every branch below ends by calling the callback, either directly or after a rates
     * fetch. Because the set is only filled while empty, it stays fixed across later refreshes.
     */
    private void ensurePairsLoaded(ChainUiUtils.Callback callback) {
        if (exchangeSet.isEmpty()) {

            // On the swap tab, the quote symbols come from the rows already in the adapter. Using
            // the map keys removes duplicates.
            if (Objects.equals(coinSlug, TabType.SWAP.value)) {
                Map<String, Integer> swapQuotes = new HashMap<>();
                for (TickerInfo markets : adapter.getExchanges()) {
                    swapQuotes.put(markets.getToSymbol(), 0);
                }
                exchangeSet.addAll(swapQuotes.keySet());
                callback.onComplete();
                return;
            }


            // Seeds the set with one quote currency per favorite pair of this coin. Without Pro
            // the loop stops at 3 entries. For example, favorites quoted in USD, EUR, GBP and JPY
            // give only the first three returned.
            Realm realm = Realm.getDefaultInstance();
            for (FavoritePair favoritePair : realm.where(FavoritePair.class)
                    .equalTo("baseCurrency", CurrencyUtils.normalizeSymbol(coinSym))
                    .distinct("quoteCurrency")
                    .findAll()
            ) {
                if (exchangeSet.size() >= 3 && !BillingUtils.isPro())
                    break;

                exchangeSet.add(favoritePair.getQuoteCurrency());
            }
            realm.close();

            // The pair list from the ticker API decides which further quote symbols are added.
            // Each response branch below still ends in callback.onComplete.
            App.appRoot.getTickerApi().getSymbolPairs(CurrencyUtils.normalizeSymbol(coinSym), 10).enqueue(new Callback<PairListResponse>() {
                @Override
                public void onResponse(Call<PairListResponse> call, Response<PairListResponse> response) {
                    // Parallel lists of coin names and symbols for quote coins whose rates must be
                    // fetched before completing. Stablecoins, BTC and ETH are not added to them.
                    List<String> avgCcy = new ArrayList<>();
                    List<String> avgSym = new ArrayList<>();

                    // Fallback used when the request returned no pairs. Only if the favorites
                    // added nothing are quote currencies taken from the cached markets in Realm.
                    if (!(response.isSuccessful() && response.body() != null && response.body().data != null && response.body().data.size() > 0)) {
                        if (exchangeSet.isEmpty()) {
                            Realm realm = Realm.getDefaultInstance();

                            for (CoinMarket coinMarket : realm
                                    .where(CoinMarket.class)
                                    .findAll()) {

                                for (ExchangeMarket exchangeMarket : coinMarket
                                        .getPairs()
                                        .where()
                                        .equalTo("base", coinSym)
                                        .findAll()) {

                                    for (PairTicker exchangePairSymbol : exchangeMarket.getPairs()) {

                                        // The size check comes before the add, so the fallback
                                        // never grows the set past 3. Each later inner loop also
                                        // stops at once.
                                        if (exchangeSet.size() >= 3)
                                            break;

                                        if (!ChainUiUtils.isStablecoin(exchangePairSymbol.getQuoteCurrency()) &&
                                                !exchangePairSymbol.getQuoteCurrency().equals("BTC") &&
                                                !exchangePairSymbol.getQuoteCurrency().equals("ETH")) {
                                            CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("symbol", exchangePairSymbol.getQuoteCurrency()).findFirst();
                                            if (coinInfo != null) {
                                                avgCcy.add(coinInfo.getName());
                                                avgSym.add(coinInfo.getSymbol());
                                            }
                                        }

                                        // Every quote is added here, including stablecoins, BTC
                                        // and ETH that were left out of the rate fetch above.
                                        exchangeSet.add(exchangePairSymbol.getQuoteCurrency());
                                    }
                                }
                            }


                            realm.close();
                        }

                        // This branch completes through finishLoading, which also hides the
                        // spinner when the set is still empty.
                        if (!avgCcy.isEmpty()) {
                            CurrencyRate.fetchCryptoRatesFor(true, avgSym.toArray(new String[0]), avgCcy.toArray(new String[0]), () -> {
                                finishLoading(callback);
                            });
                        } else {
                            callback.onComplete();
                        }

                        return;
                    }

                    List<JsonElement> data = response.body().data;
                    String currencyCode = CurrencyUtils.normalizeSymbol(coinSym);
                    String targetCode = Prefs.getCurrency();

                    // Remote config limit on how many quote symbols can be added through the
                    // capped path below.
                    int maxQuotePairs = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("cryptocompare_max_exchange_quote_pairs");

                    Realm realmDb = Realm.getDefaultInstance();
                    for (Iterator<JsonElement> iterator = data.iterator(); iterator.hasNext(); ) {
                        JsonObject elem = iterator.next().getAsJsonObject();
                        if (elem != null) {
                            if (elem.has("toSymbol")) {
                                String symbol = elem.get("toSymbol").getAsString();

                                // A new symbol other than the coin itself is added in one of two
                                // cases. First, the set has at most maxQuotePairs entries and no
                                // crypto rate exists for the symbol. Second, the symbol is the
                                // user's currency, USDT, USD or the selected pair, and these
                                // bypass the cap. Because the check is <=, with maxQuotePairs 2
                                // and two entries a third is still added, and only then are capped
                                // symbols skipped.
                                if (!exchangeSet.contains(symbol) && !symbol.equals(currencyCode) &&
                                        ((exchangeSet.size() <= maxQuotePairs && !CurrencyRate.existsCrypto(symbol, false)) ||
                                                symbol.equals(targetCode) || symbol.equals("USDT") || symbol.equals("USD") || symbol.equals(exchangePair))) {
                                    if (!ChainUiUtils.isStablecoin(symbol) && !symbol.equals("BTC") && !symbol.equals("ETH")) {
                                        CoinInfo coinInfo = realmDb.where(CoinInfo.class).equalTo("symbol", symbol).findFirst();
                                        if (coinInfo != null) {
                                            avgCcy.add(coinInfo.getName());
                                            avgSym.add(coinInfo.getSymbol());
                                        }
                                    }

                                    exchangeSet.add(symbol);
                                }
                            }
                        }
                    }
                    realmDb.close();


                    if (!avgCcy.isEmpty()) {
                        CurrencyRate.fetchCryptoRatesFor(true, avgSym.toArray(new String[0]), avgCcy.toArray(new String[0]), callback::onComplete);
                    } else {
                        callback.onComplete();
                    }
                }

                // Hides the spinner only when there are no quote symbols to fetch, since
                // PairsLoadCallback hides it otherwise.
                private void finishLoading(ChainUiUtils.Callback callback) {
                    if (exchangeSet.isEmpty() && getView() != null) {
                        getView().findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                    callback.onComplete();
                }

                @Override
                public void onFailure(Call<PairListResponse> call, Throwable t) {
                    t.printStackTrace();
                    if (exchangeSet.isEmpty() && getView() != null) {
                        getView().findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                    callback.onComplete();
                }
            });
        } else {
            callback.onComplete();
        }
    }

    /**
     * Rebuilds the whole row list from Realm. The first row is the AVG summary, priced from the
     * CoinInfo with this slug in the supported currency for the argument pair, or zeros if that
     * coin is missing. Then comes one row per exchange market whose base matches the coin and per
     * quote currency, all starting at zero. The loaded flag marks favorites.
     */
    private void updateMarkets() {
        List<TickerInfo> results = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        CoinInfo coinData = realm.where(CoinInfo.class).equalTo("slug", coinSlug).findFirst();
        String extSym = getArguments().getString("exchangePair");
        String toCurrency = ChainUiUtils.toSupportedCurrency(extSym);

        TickerInfo summary = new TickerInfo();
        summary.setMarket("AVG");
        summary.setToSymbol(extSym);
        summary.setVolume24HourTo(coinData != null ? coinData.getVolume(toCurrency, extSym) : 0.0);
        summary.setPrice(coinData != null ? coinData.getPrice(toCurrency, extSym) : 0.0);
        summary.setChangePct24Hour(coinData != null ? coinData.getChange24h() : 0.0);

        results.add(summary);

        RealmResults<FavoritePair> allFavoritePairs = realm.where(FavoritePair.class).findAll();

        for (CoinMarket coinMarket : realm.where(CoinMarket.class).findAll()) {
            RealmResults<ExchangeMarket> exchanges = coinMarket.getPairs().where()
                    .equalTo("base", CurrencyUtils.normalizeSymbol(coinSym))
                    .findAll();

            for (ExchangeMarket marketPair : exchanges) {

                for (PairTicker pairTicker : marketPair.getPairs()) {
                    TickerInfo row = new TickerInfo();
                    row.setMarket(coinMarket.getExchangeName());
                    row.setFromSymbol(marketPair.getBaseCurrency());
                    row.setToSymbol(pairTicker.getQuoteCurrency());

                    // Values start at zero and are filled later by updateExchangeItem, whose diff
                    // check treats any nonzero price as a change.
                    row.setVolume24HourTo(0.0);
                    row.setPrice(0.0);
                    row.setChangePct24Hour(0.0);

                    // A row counts as a favorite only when exchange, base and quote all match a
                    // stored favorite. The scan runs over all favorites for each row.
                    boolean isFavorite = false;
                    for (FavoritePair favoritePair : allFavoritePairs) {
                        isFavorite = favoritePair.getExchangeName().equals(coinMarket.getExchangeName())
                                && favoritePair.getBaseCurrency().equals(marketPair.getBaseCurrency())
                                && favoritePair.getQuoteCurrency().equals(pairTicker.getQuoteCurrency());
                        if (isFavorite)
                            break;
                    }

                    row.setLoaded(isFavorite);

                    results.add(row);
                }
            }
        }
        realm.close();

        adapter.setExchanges(results);
    }

    private void prepareExchangeList() {
        // Defers building the rows until the CoinMarket data has loaded.
        CoinMarket.runOnLoad(this::updateMarkets);
    }

    /**
     * Returns Unit-typed null because the adapter takes Kotlin function callbacks. Without Pro,
     * only the AVG row can be selected and other rows open the upgrade dialog. Tapping the row
     * that is already selected does nothing.
     */
    private Unit onExchangeSelected(TickerInfo marketInfo) {
        if (!BillingUtils.isPro() && !marketInfo.getMarket().equals("AVG")) {
            new UpgradeDialog(requireActivity()).show();
            return null;
        }

        if (!(marketInfo.getMarket().equals(exchangeName) && marketInfo.getToSymbol().equals(exchangePair))) {
            DetailHost listener = ((DetailHost) getParentFragment());
            if (listener != null) {
                // The parent is told before the local selection changes. setExchangeSelection then
                // redraws the rows.
                pendingItem = marketInfo;
                listener.onCoinUpdated(marketInfo);
                setExchangeSelection(marketInfo.getMarket(), marketInfo.getToSymbol());

                AnalyticsEvent event = createEvent();
                event.putString(AnalyticsParam.ExchangeName, marketInfo.getMarket());
                event.putString(AnalyticsParam.ExchangePair, marketInfo.getToSymbol());
                Analytics.logEvent(AnalyticsScreenEvent.TabExchangePair, event);
            }
        }

        return null;
    }

    /**
     * The AVG row gets no context menu. selectedItem must be set before showContextMenu because
     * onCreateContextMenu reads it. requireNonNull throws if the row's view is not currently laid
     * out.
     */
    private Unit onExchangeLongPress(TickerInfo item, Integer position) {
        if (item.getMarket().equals("AVG"))
            return null;

        selectedItem = item;
        Objects.requireNonNull(
                Objects.requireNonNull(
                    recyclerView.getLayoutManager()
                ).findViewByPosition(position)
        ).showContextMenu();

        trackEvent(AnalyticsScreenEvent.TabExchangePairLongPress);

        return null;
    }

    private Unit onAdvancedChartClick(TickerInfo item) {
        ((DetailHost) getParentFragment()).openAdvancedChart();
        return null;
    }

    private Unit onTradeViewClick(TickerInfo item) {
        ((DetailHost) getParentFragment()).openTradeView();
        return null;
    }

    /**
     * Toggles the exchange-name sort. The default or ascending icon switches to descending, and
     * descending switches to ascending. The other three column icons are reset to default.
     */
    private void sortByExchangeName(ImageView sortIcon,
                                    Drawable iconDefault,
                                    Drawable iconAsc,
                                    Drawable iconDesc,
                                    ImageView anotherSortIcon,
                                    ImageView thirdSortIcon,
                                    ImageView fourthSortIcon,
                                    View ignore) {
        // Compares Drawable references, so it relies on the icons having been set from the same
        // instances created in setupViews.
        if (sortIcon.getDrawable() == iconDefault || sortIcon.getDrawable() == iconAsc) {
            adapter.sortByExchange(SortOrder.DESCENDING);
            sortIcon.setImageDrawable(iconDesc);
        } else {
            adapter.sortByExchange(SortOrder.ASCENDING);
            sortIcon.setImageDrawable(iconAsc);
        }

        anotherSortIcon.setImageDrawable(iconDefault);
        thirdSortIcon.setImageDrawable(iconDefault);
        fourthSortIcon.setImageDrawable(iconDefault);

        Analytics.logEvent(AnalyticsScreenEvent.TabExchangeSort);
    }

    /**
     * Same toggle as sortByExchangeName, applied to 24h volume.
     */
    private void sortByVolume(ImageView sortIcon,
                              Drawable iconDefault,
                              Drawable iconAsc,
                              Drawable iconDesc,
                              ImageView anotherSortIcon,
                              ImageView thirdSortIcon,
                              ImageView fourthSortIcon,
                              View ignore) {
        if (sortIcon.getDrawable() == iconDefault || sortIcon.getDrawable() == iconAsc) {
            adapter.sortByVolume(SortOrder.DESCENDING);
            sortIcon.setImageDrawable(iconDesc);
        } else {
            adapter.sortByVolume(SortOrder.ASCENDING);
            sortIcon.setImageDrawable(iconAsc);
        }

        anotherSortIcon.setImageDrawable(iconDefault);
        thirdSortIcon.setImageDrawable(iconDefault);
        fourthSortIcon.setImageDrawable(iconDefault);

        Analytics.logEvent(AnalyticsScreenEvent.TabExchangeSortVolume);
    }

    /**
     * Same toggle as sortByExchangeName, applied to 24h percent change.
     */
    private void sortByChange(ImageView sortIcon,
                              Drawable iconDefault,
                              Drawable iconAsc,
                              Drawable iconDesc,
                              ImageView anotherSortIcon,
                              ImageView thirdSortIcon,
                              ImageView fourthSortIcon,
                              View ignore) {
        if (sortIcon.getDrawable() == iconDefault || sortIcon.getDrawable() == iconAsc) {
            adapter.sortByChange(SortOrder.DESCENDING);
            sortIcon.setImageDrawable(iconDesc);
        } else {
            adapter.sortByChange(SortOrder.ASCENDING);
            sortIcon.setImageDrawable(iconAsc);
        }

        anotherSortIcon.setImageDrawable(iconDefault);
        thirdSortIcon.setImageDrawable(iconDefault);
        fourthSortIcon.setImageDrawable(iconDefault);

        Analytics.logEvent(AnalyticsScreenEvent.TabExchangeSortChange);
    }

    /**
     * Same toggle as sortByExchangeName, applied to price.
     */
    private void sortByPrice(ImageView sortIcon,
                             Drawable iconDefault,
                             Drawable iconAsc,
                             Drawable iconDesc,
                             ImageView anotherSortIcon,
                             ImageView thirdSortIcon,
                             ImageView fourthSortIcon,
                             View ignore) {
        if (sortIcon.getDrawable() == iconDefault || sortIcon.getDrawable() == iconAsc) {
            adapter.sortByPrice(SortOrder.DESCENDING);
            sortIcon.setImageDrawable(iconDesc);
        } else {
            adapter.sortByPrice(SortOrder.ASCENDING);
            sortIcon.setImageDrawable(iconAsc);
        }

        anotherSortIcon.setImageDrawable(iconDefault);
        thirdSortIcon.setImageDrawable(iconDefault);
        fourthSortIcon.setImageDrawable(iconDefault);

        Analytics.logEvent(AnalyticsScreenEvent.TabExchangeSortPrice);
    }

    /**
     * Sends one pair-ticker request per quote symbol in exchangeSet and zips them into a single
     * ticker list, delivered to PairsLoadCallback on the main thread. With zip, one failing
     * request fails the whole batch and goes to onError.
     */
    private void fetchExchangePrices() {
        // only while attached and the view exists
        if (getActivity() != null && getView() != null) {
            String coinSymbol = CurrencyUtils.normalizeSymbol(coinSym);

            List<Single<MarketTickerResponse>> tickers = new ArrayList<>();
            for (String asset : exchangeSet)
                tickers.add(App.appRoot.getTickerApi().getPairTickers(coinSymbol, asset, 50));


            Single.zip(
                    tickers,
                    array -> {
                        List<TickerInfo> tickerList = new ArrayList<>();
                        for (Object elem : array) {
                            MarketTickerResponse body = (MarketTickerResponse) elem;
                            if (body != null && body.getData() != null && body.getData().getTickers() != null)
                                tickerList.addAll(body.getData().getTickers());
                        }

                        return tickerList;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PairsLoadCallback(this));


            // enqueue exchange avg call
            if (!exchangeName.equals("AVG")) {
                // The AVG request uses the pair from the arguments, not the currently selected
                // exchangePair, which matches the AVG row built in updateMarkets.
                String extSym = getArguments().getString("exchangePair");
                String toCurrency = ChainUiUtils.toSupportedCurrency(extSym);
                App.appRoot.getCoinApi().getPriceBySlugs(ApiKeys.getApiKey(), coinSlug, toCurrency)
                        .enqueue(new ExchangeAvgCallback(this, extSym, toCurrency));
            }
        }
    }

    /**
     * The argument keys written here are read in onCreateView, updateMarkets and
     * fetchExchangePrices.
     */
    public static ExchangeTabFragment newInstance(String coinSym, String coinSlug, String extSym) {
        ExchangeTabFragment fragment = new ExchangeTabFragment();

        Bundle args = new Bundle();
        args.putString("coinSym", coinSym);
        args.putString("coinSlug", coinSlug);
        args.putString("exchangePair", extSym);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coinSym = getArguments().getString("coinSym");
        coinSlug = getArguments().getString("coinSlug");

        // A saved selection takes precedence over the parent's current exchange and currency.
        if (savedInstanceState != null) {
            exchangeName = savedInstanceState.getString("exchangeName");
            exchangePair = savedInstanceState.getString("exchangePair");
        } else {
            DetailHost listener = ((DetailHost) getParentFragment());
            if (listener != null) {
                exchangeName = listener.getExchangeName();
                exchangePair = listener.getCurrency();
            }
        }

        return inflater.inflate(R.layout.fragment_detail_tab_exchanges, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("exchangeName", exchangeName);
        outState.putString("exchangePair", exchangePair);
    }

    /**
     * Refreshes when the tab becomes visible and its view exists. refreshData still applies its
     * interval throttle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            refreshData(false);
        }
    }

    /**
     * Redraws every row after the selection changes.
     */
    public void setExchangeSelection(String name, String pair) {
        exchangeName = name;
        exchangePair = pair;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingBar = view.findViewById(R.id.loading);

        setScreenName(ScreenName.CoinDetails);

        setupViews(view);
        lastLoadTime = 0;
        dataLoaded = false;

        tutorialContainer = view.findViewById(R.id.tutorial_container);
        if (getActivity() != null) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int dpi = metrics.densityDpi;
        }

        // Paid plans never show the spinner, and showLoadingSpinner also skips showing it for
        // them.
        if (AppPrefs.getPlan().isPaid())
            loadingBar.setVisibility(View.GONE);

        showLoadingSpinner();

        // Restores the exchange-name sort direction from saved state.
        if (savedInstanceState != null) {
            boolean isDesc = savedInstanceState.getBoolean("sort_desc");
            SortOrder order = isDesc ? SortOrder.DESCENDING : SortOrder.ASCENDING;

            // apply initial sort order
            adapter.sortByExchange(order);
        }

    }

    private void setupViews(@NonNull View view) {
        adapter = new ExchangeAdapter(requireActivity(), coinSym, AppPrefs.getPlan(),
                this::onExchangeSelected,
                this::onExchangeLongPress,
                this::onAdvancedChartClick,
                this::onTradeViewClick);

        recyclerView = view.findViewById(R.id.rvExchanges);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);

        LinearLayout exchangeSortBtn = view.findViewById(R.id.layExchangeWithSort);
        LinearLayout volSortBtn = view.findViewById(R.id.layVol24Sort);
        LinearLayout percentSortBtn = view.findViewById(R.id.lay24HPercentSort);
        LinearLayout priceSortBtn = view.findViewById(R.id.layPriceSort);

        ImageView exchangeSortIcon = view.findViewById(R.id.ivOrderExchange);
        ImageView volSortIcon = view.findViewById(R.id.ivOrderVolume);
        ImageView percentSortIcon = view.findViewById(R.id.ivOrderPercent24);
        ImageView priceSortIcon = view.findViewById(R.id.ivOrderPrice);

        DrawableLoader loader = DrawableLoader.INSTANCE;

        Drawable sortDefaultIcon = loader.getDrawable(R.drawable.ic_sortable);
        Drawable sortIconAsc = loader.getDrawable(R.drawable.ic_sorted_asc);
        Drawable sortIconDesc = loader.getDrawable(R.drawable.ic_sorted_desc);

        exchangeSortBtn.setOnClickListener(v -> sortByExchangeName(exchangeSortIcon, sortDefaultIcon, sortIconAsc, sortIconDesc, volSortIcon, percentSortIcon, priceSortIcon, v));
        volSortBtn.setOnClickListener(v -> sortByVolume(volSortIcon, sortDefaultIcon, sortIconAsc, sortIconDesc, exchangeSortIcon, percentSortIcon, priceSortIcon, v));
        percentSortBtn.setOnClickListener(v -> sortByChange(percentSortIcon, sortDefaultIcon, sortIconAsc, sortIconDesc, exchangeSortIcon, volSortIcon, priceSortIcon, v));
        priceSortBtn.setOnClickListener(v -> sortByPrice(priceSortIcon, sortDefaultIcon, sortIconAsc, sortIconDesc, exchangeSortIcon, volSortIcon, percentSortIcon, v));
    }

    /**
     * Groups favorites by exchange into a set of base currencies and a set of quote currencies,
     * then sends one request per exchange with each set joined by commas. For example, two
     * favorites on one exchange with base BTC and quotes EUR and GBP produce a single call with
     * "BTC" and "EUR,GBP" (HashSet order is unspecified). That request covers every base-quote
     * combination of the exchange.
     */
    private void loadPrices(List<FavoritePair> pairs) {
        Map<String, Set<String>> exchangePairs = new HashMap<>();
        Map<String, Set<String>> exchangeSymbols = new HashMap<>();
        for (FavoritePair pair : pairs) {
            // collect data per exchange
            if (!exchangePairs.containsKey(pair.getExchangeName()))
                exchangePairs.put(pair.getExchangeName(), new HashSet<>());
            exchangePairs.get(pair.getExchangeName()).add(pair.getBaseCurrency());
            if (!exchangeSymbols.containsKey(pair.getExchangeName()))
                exchangeSymbols.put(pair.getExchangeName(), new HashSet<>());
            exchangeSymbols.get(pair.getExchangeName()).add(pair.getQuoteCurrency());
        }

        List<Single<ExchangeTickerResponse>> calls = new ArrayList<>();
        for (String exchange : exchangePairs.keySet()) {
            if (!exchangePairs.get(exchange).isEmpty() && !exchangeSymbols.get(exchange).isEmpty())
                calls.add(
                        App.appRoot.getTickerApi().getExchangeTickers(
                                TextUtils.join(",", exchangePairs.get(exchange)),
                                TextUtils.join(",", exchangeSymbols.get(exchange)),
                                exchange));
        }

        Single.zip(
                calls,
                array -> {
                    List<TickerInfo> result = new ArrayList<>();
                    for (Object elem : array) {
                        ExchangeTickerResponse response = (ExchangeTickerResponse) elem;
                        if (response != null)
                            result.addAll(response.getTickers());
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<TickerInfo>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(@NonNull List<TickerInfo> tickerInfos) {
                        // Merges each ticker without per-row redraws, then redraws once.
                        if (getView() != null && !tickerInfos.isEmpty()) {
                            for (TickerInfo info : tickerInfos) {
                                updateExchangeItem(info, false);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Updates only the first row with the same market and quote symbol. A null item or a missing
     * adapter is ignored. The row's price, change and volume are copied only when the price
     * differs, so an equal price leaves the old change and volume in place. For example, a row at
     * 100 updated to 101 gives diff 1 and is flagged as a rise, while 99 gives -1 and is flagged
     * as a fall.
     */
    public void updateExchangeItem(TickerInfo item, boolean updateUI) {
        if (adapter == null || item == null) {
            return;
        }

        for (TickerInfo exchange : adapter.getExchanges()) {
            if (exchange.getMarket().equals(item.getMarket()) && exchange.getToSymbol().equals(item.getToSymbol())) {
                // process its data
                double diff = item.getPrice() - exchange.getPrice();

                if (diff != 0) {
                    HashMap<String, ChangedItem> update = new HashMap<>();
                    // Change entries are keyed "market_toSymbol" and carry the current time and
                    // the direction, with true meaning up.
                    update.put(exchange.getMarket() + "_" + exchange.getToSymbol(), new ChangedItem(System.currentTimeMillis(), diff >= 0));
                    exchange.setPrice(item.getPrice());
                    exchange.setChangePct24Hour(item.getChangePct24Hour());
                    exchange.setChange24Hour(item.getChange24Hour());
                    exchange.setVolume24HourTo(item.getVolume24HourTo());
                    adapter.updateChangedItems(update, item, updateUI);
                }
                break;
            }
        }
    }

    /**
     * Skips the pass when offline, detached, without a view, or before updateMarkets has filled
     * the adapter. Unless forced, it also runs at most once per TickerFragment.updateIntervalMs.
     */
    public void refreshData(boolean force) {
        if (NetworkStatus.isConnected() && getView() != null && !adapter.isEmpty() && isAdded()) {

            if (force || System.currentTimeMillis() - lastLoadTime > TickerFragment.updateIntervalMs) {
                // The timestamp is set before the requests start, so another call inside the
                // interval is skipped even while this one is in flight.
                lastLoadTime = System.currentTimeMillis();

                adapter.clearChangedItems();

                // ensure pairs are loaded first
                ensurePairsLoaded(this::fetchExchangePrices);
            }
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!selectedItem.isLoaded())
            menu.add(0, 0, 0, getString(R.string.context_menu_favorite));
        else
            menu.add(0, 1, 0, getString(R.string.context_menu_unfavorite));

        menu.add(0, 2, 1, getString(R.string.alert));

        if (ChainUiUtils.getAffiliateUrl(selectedItem.getMarket()) != null)
            menu.add(0, 3, 1, getString(R.string.context_menu_exchange_open));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When detached it returns false without handling. Otherwise it returns true for every ID
        // and clears selectedItem.
        if (!isAdded())
            return false;

        switch (item.getItemId()) {
            case 2:
                // Alerts need Pro, and the flow opens in FlowActivity. The analytics event is
                // logged whether or not the user has Pro.
                if (BillingUtils.isPro()) {
                    Intent intent = new Intent(getActivity(), FlowActivity.class);
                    intent.putExtra("alertProcess", AlertProcess.Update.name());
                    intent.putExtra("alertSlug", coinSlug);
                    intent.putExtra("alertSym", coinSym);
                    intent.putExtra("alertExchange", selectedItem.getMarket());
                    intent.putExtra("alertPair", selectedItem.getToSymbol());
                    intent.putExtra("type", 3);
                    getActivity().startActivity(intent);
                } else {
                    ChainUiUtils.showProFeatureMessage(getActivity(), getView());
                }

                final AnalyticsEvent alertEvent = createEvent();
                alertEvent.putString(AnalyticsParam.ExchangeName, selectedItem.getMarket());
                alertEvent.putString(AnalyticsParam.ExchangePair, selectedItem.getMarket() + " @ " + selectedItem.getFromSymbol() + "/" + selectedItem.getToSymbol());
                Analytics.logEvent(AnalyticsScreenEvent.TabExchangePairAlert, alertEvent);
                break;
            case 0:
                // Marks the row as a favorite and stores it. If its quote symbol is new to
                // exchangeSet, the symbol is added so later refreshes include it, and one ticker
                // is fetched now so the row gets values at once.
                selectedItem.setLoaded(true);

                FavoritePair.addFavorite(selectedItem.getMarket(), selectedItem.getFromSymbol(), selectedItem.getToSymbol());
                adapter.notifyDataSetChanged();

                Toast.makeText(requireContext(), requireContext().getResources().getText(R.string.exchange_favorite_success), Toast.LENGTH_SHORT).show();

                // fetch data if not already fetched
                if (!exchangeSet.contains(selectedItem.getToSymbol())) {
                    exchangeSet.add(selectedItem.getToSymbol());

                    String coinSymbol = CurrencyUtils.normalizeSymbol(coinSym);
                    String pairSymbol = selectedItem.getToSymbol();

                    App.appRoot.getTickerApi().getExchangeTicker(coinSymbol, pairSymbol, selectedItem.getMarket()).enqueue(new Callback<ExchangeTickerResponse>() {
                        @Override
                        public void onResponse(Call<ExchangeTickerResponse> call, Response<ExchangeTickerResponse> response) {
                            if (getActivity() == null || getView() == null)
                                return;

                            if (response.isSuccessful() && response.body() != null) {
                                // findTicker may return null, and updateExchangeItem ignores a
                                // null item.
                                TickerInfo item = response.body().findTicker(coinSymbol, pairSymbol);

                                // update exchange item
                                updateExchangeItem(item, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ExchangeTickerResponse> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }

                final AnalyticsEvent event = createEvent();
                event.putString(AnalyticsParam.ExchangeName, selectedItem.getMarket());
                event.putString(AnalyticsParam.ExchangePair, selectedItem.getMarket() + " @ " + selectedItem.getFromSymbol() + "/" + selectedItem.getToSymbol());
                Analytics.logEvent(AnalyticsScreenEvent.TabExchangePairFavourite, event);
                break;
            case 1:
                // Removing a favorite leaves exchangeSet unchanged, so that quote symbol is still
                // fetched on refresh.
                selectedItem.setLoaded(false);
                FavoritePair.removeFavorite(selectedItem.getMarket(), selectedItem.getFromSymbol(), selectedItem.getToSymbol());

                adapter.notifyDataSetChanged();

                final AnalyticsEvent event2 = createEvent();
                event2.putString(AnalyticsParam.ExchangeName, selectedItem.getMarket());
                event2.putString(AnalyticsParam.ExchangePair, selectedItem.getMarket() + " @ " + selectedItem.getFromSymbol() + "/" + selectedItem.getToSymbol());
                Analytics.logEvent(AnalyticsScreenEvent.TabExchangePairUnFavourite, event2);
                break;
            case 3:
                LinkOpener.INSTANCE.open(requireContext(), ChainUiUtils.getAffiliateUrl(selectedItem.getMarket()));

                final AnalyticsEvent event3 = createEvent();
                event3.putString(AnalyticsParam.ExchangeName, selectedItem.getMarket());
                event3.putString(AnalyticsParam.ExchangePair, selectedItem.getMarket() + " @ " + selectedItem.getFromSymbol() + "/" + selectedItem.getToSymbol());
                Analytics.logEvent(AnalyticsScreenEvent.TabExchangePairOpenWebsite, event3);
                break;
        }

        selectedItem = null;
        return true;
    }
}
