/*
 * Shows the coin price list screen: a sortable, filterable list of coins, a scrolling market
 * summary bar, a search field and a panel of saved range filters. Prices move from refreshPrices
 * through fiat rates, crypto rates and the price API into PriceCallback, which calls back through
 * showPrices. Each batch is then sorted by the stored sortBy code, narrowed to favorites when that
 * mode is on, kept in coins, and passed through the current FilterSettings in updateTickerList
 * before it reaches TickerAdapter. Sort code, favorites mode, default filter name and last update
 * time live in Prefs, while filters live in Realm. onScreenShown starts the timed refresh and
 * onPause removes it again.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.dialog.alerts.alert_dialogs.CancelableAlertDialog;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.CustomAutoscrollTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmResults;
import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AlertTypeCallback so the alert type dialog opened from a coin's long-press menu can
 * report back through onDeleteAlertSelected. Most view fields are bound in onCreateOptionsMenu or
 * onViewCreated. Methods that use them without a null check, such as hideSearch and
 * applyFavoritesFilter, therefore need the view to exist already.
 */
public class TickerFragment extends BaseFragment implements AlertTypeDialog.AlertTypeCallback {

    /**
     * Static, so the value survives into later instances in the same process. The default is 15000
     * ms, and onCreate replaces it only with a remote value above 10000. Example: remote 8000 keeps
     * 15000; remote 30000 gives 30000.
     */
    public static int updateIntervalMs = 15000;

    /**
     * Shown together with its background when the favorites-only list turns out empty.
     * applyFavoritesFilter switches these two against the swipe layout.
     */
    private View favoritesPlaceholder;
    private View favoritesPlaceholderBg;
    /**
     * Hidden by applyFavoritesFilter the first time a non-empty list is shown. Nothing in this
     * class shows it again.
     */
    private View initialLoadPlaceholderBg;
    private Spinner filterSpinner;
    private ArrayAdapter<String> filterSpinnerAdapter;
    /**
     * Badge on the sort menu button. It is bound in onCreateOptionsMenu, so it can still be null
     * when sortCoins or updateTickerList run, and updateBadgeVisibility checks for that.
     */
    private TextView badgeView;
    /**
     * Runs priceUpdateRunnable. onPause clears every pending post on it by passing a null token.
     */
    private Handler handler;
    private Runnable priceUpdateRunnable;
    /**
     * The list after the favorites step of applyFavoritesFilter and before the range filters.
     * Every search, filter and sort change reads this list again, so in favorites mode those
     * changes only ever see the favorite coins.
     */
    private List<CoinInfo> coins = new ArrayList<>();
    /**
     * Set once when the field is created, from the stored currency, and reset by
     * updateCurrencyLabels. setupSortButtons uses it as the price column title.
     */
    private String currencySymbol = ChainUiUtils.getCurrencySymbol(Prefs.getCurrency());
    private Realm realm;
    private CustomAutoscrollTextView marqueeText;
    /**
     * Time in ms of the last market summary request. A value of 0 makes refreshMarquee fetch at
     * once, without waiting out its throttle.
     */
    private long lastMarqueeTime = 0;
    private LinearLayout searchingLayout;
    private EditText searchEdit;
    private SwipeRefreshLayout swipeRefresh;
    private TickerAdapter tickerAdapter;
    /**
     * Name of the filter that the spinner should select. It is set before reloadFilterSpinner runs
     * so that method can find its index.
     */
    private String selectedFilterName;
    /**
     * Managed Realm object, so it can become invalid after a delete. Read it through
     * getCurrentFilter, which loads it again when needed.
     */
    private FilterSettings currentFilter;
    /**
     * Registered in onCreate. The coin details screen is launched through it, so its result comes
     * back to onFilterResult.
     */
    private ActivityResultLauncher<Intent> filterActivityLauncher;
    CancelableAlertDialog alertDialog;
    private FlexboxLayout exchangeTagCloud;
    /**
     * Handle of the running exchange pairs request. onPause disposes it, and the next load passes
     * it back into fetchExchangePairs.
     */
    private DisposableSingleObserver<HashMap<String, JsonObject>> pairsLoader;

    /**
     * These static accessors let PriceCallback, a separate class in the same package, end the
     * refresh spinner and show the fetched prices, sorted and filtered as the list is.
     */
    static void stopRefreshing(TickerFragment fragment) {
        fragment.swipeRefresh.setRefreshing(false);
    }

    static void showPrices(TickerFragment fragment, List<CoinInfo> prices, boolean animate) {
        // Sorting has to come first because applyFavoritesFilter keeps the order it receives. The
        // 2000 cap in updateTickerList then keeps the first 2000 in that order, so with sortBy 6
        // the largest market caps are the ones kept.
        fragment.sortCoins(fragment.getContext(), prices);
        fragment.applyFavoritesFilter(prices, animate);
    }

    /**
     * Only result code 100 runs the favorites step again on the current coins, without animation.
     * Any other result leaves the list as it is.
     */
    private void onFilterResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == 100) {
            applyFavoritesFilter(coins, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX requires registerForActivityResult to be called before the fragment is created.
        // That is why it happens here and not when the details screen is opened.
        filterActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilterResult);
        setHasOptionsMenu(true);
        // Retained across configuration changes, so coins, currentFilter, lastMarqueeTime and the
        // other fields carry over. onViewCreated still builds new views and a new adapter for each
        // view.
        setRetainInstance(true);

        setScreenName(ScreenName.TickerList);

        //get price update rate from firebase
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The remote value is a long cast to int. A value of 10000 or below, including the 0 that
        // Remote Config returns for an unset key, leaves the interval unchanged.
        int frequency = (int) remoteConfig.getLong("price_update_rate");
        if (frequency > 10000)
            updateIntervalMs = frequency;

        // With no looper argument, Handler binds to the looper of the calling thread, which is the
        // main thread in onCreate.
        handler = new Handler();
        // The runnable re-posts itself only while getActivity() is non-null, so the chain ends by itself
        // once that check fails. onPause removes any pending post.
        priceUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    refreshPrices(false, true); //load prices from server
                    // Posted right after refreshPrices returns, while its network calls are still
                    // running. Ticks are therefore spaced by updateIntervalMs from the start of
                    // each tick, not from the end of its requests.
                    handler.postDelayed(priceUpdateRunnable, updateIntervalMs);
                }
            }
        };
        // Starting selection for reloadFilterSpinner. applyFilter keeps this pref in step with the
        // user's choice.
        selectedFilterName = Prefs.getString("default_coinfilter", getString(R.string.default_coinfilter_name));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first, so when invalidateOptionsMenu rebuilds the menu after a
        // currency change this menu's items are not added a second time.
        menu.clear();

        inflater.inflate(R.menu.menu_tickerfragment, menu);
        // The first inflated item gets the currency code as its title, so the menu shows the
        // active currency after every rebuild.
        menu.getItem(0).setTitle(Prefs.getCurrency());

        //setup badged sort menu button
        final MenuItem searchSortItem = menu.findItem(R.id.action_search_sort);
        View searchSortView = searchSortItem.getActionView();
        // A menu item with its own action view does not route clicks to the options callback, so
        // clicks are forwarded to onOptionsItemSelected here.
        searchSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(searchSortItem);
            }
        });
        // The badge depends on the sort code and the filter state. It is set here right away and
        // again after each sort or list update.
        badgeView = searchSortView.findViewById(R.id.tvBadge);
        ImageView iconView = searchSortView.findViewById(R.id.iwAction);
        iconView.setImageResource(R.drawable.funnel_icon);
        updateBadgeVisibility();

        //setup favorites button
        final MenuItem favoriteItem = menu.findItem(R.id.action_favoriteview);
        View favoriteActionView = favoriteItem.getActionView();
        favoriteActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(favoriteItem);
            }
        });
        // Each time the menu is rebuilt, the star icon is set to match the stored favorites mode.
        boolean onlyFavorites = Prefs.getBoolean("list_favorites", false);
        ImageView favIcon = favoriteActionView.findViewById(R.id.iwAction);
        if (onlyFavorites)
            tintIcon(favIcon, R.drawable.star_icon, R.color.star_color);
        else
            tintIcon(favIcon, R.drawable.star_outline_icon, R.color.colorText);
    }

    private void tintIcon(ImageView iconView, final int icon, final int colorId) {
        // SRC_IN paints every opaque pixel of the drawable in the given color and keeps the
        // drawable's alpha shape.
        iconView.setColorFilter(ContextCompat.getColor(getContext(), colorId), PorterDuff.Mode.SRC_IN);
        iconView.setImageResource(icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticker, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_currency) { //if pressed settings from Menu

            // onCurrencyChanged receives the chosen currency once the picker returns.
            CurrencyPicker.showCategoryPicker(getParentFragmentManager(), null, this::onCurrencyChanged);
            trackEvent(AnalyticsScreen.CurrencyList);

        } else if (id == R.id.action_search_sort) {
            //toggle search field
            if (searchingLayout.getVisibility() == View.GONE) {
                showSearch();
            } else {
                hideSearch(false);
            }

            trackEvent(AnalyticsScreen.ListFilter);

        } else if (id == R.id.action_favoriteview) {
            // The old mode is read before it is flipped, so the toast and icon below test the old
            // value: false here means favorites-only mode has just been turned on.
            boolean onlyFavorites = Prefs.getBoolean("list_favorites", false);
            Prefs.putBoolean("list_favorites", !onlyFavorites);

            Toast.makeText(getActivity(),
                    getString(onlyFavorites ? R.string.showing_all : R.string.showing_favorites),
                    Toast.LENGTH_SHORT).show();

            ImageView favIcon = item.getActionView().findViewById(R.id.iwAction);
            if (!onlyFavorites) {
                tintIcon(favIcon, R.drawable.star_icon, R.color.star_color);
            } else {
                tintIcon(favIcon, R.drawable.star_outline_icon, R.color.colorText);
            }

            // The adapter's volume display is turned off on every favorites toggle, in both
            // directions.
            tickerAdapter.setVolumeEnabled(false);

            //fill the adapter with all coins from realm db
            RealmResults<CoinInfo> allCoins = getRealmInstance().where(CoinInfo.class).findAll();
            if (allCoins != null) {
                // copyFromRealm returns detached in-memory objects, which can be sorted and kept
                // after the Realm instance closes.
                List<CoinInfo> coins = getRealmInstance().copyFromRealm(allCoins);
                sortCoins(getContext(), coins);
                applyFavoritesFilter(coins, false);
            }

            trackEvent(AnalyticsScreen.FavouritesList);
        }

        // Returns true for every id, including ids not handled above.
        return true;
    }

    private void onCurrencyChanged(CoinRegistry currency, int position) {
        // The old code is read before the new one is stored so that the two can be compared.
        String oldCurrencySymbol = Prefs.getCurrency();
        Prefs.setCurrency(currency.getSymbol());
        //change of fiat to/from btc or eth
        if (!oldCurrencySymbol.equals(currency.getSymbol())
                && (currency.getSymbol().equals("BTC") || oldCurrencySymbol.equals("BTC")
                || currency.getSymbol().equals("ETH") || oldCurrencySymbol.equals("ETH"))) {
            // A switch to or from BTC or ETH resets the last update time to "0", so refreshPrices
            // skips its interval check and fetches again. For example, USD to BTC fetches again,
            // while USD to EUR only reformats through the adapter.
            Prefs.putString("lastGlobalUpdate", "0");
            refreshPrices(true, false);
        } else {//not changed between btc or eth
            // Other currency changes keep the stored prices. The adapter only reloads its currency
            // settings and redraws.
            tickerAdapter.refreshCurrency();
            tickerAdapter.notifyDataSetChanged();
        }

        //update menu title
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshTitle();
            // Rebuilds the options menu, which writes the new code into the currency item's title.
            getActivity().invalidateOptionsMenu();
        }

        //update the currency symbol on filter labels
        if (getView() != null) {
            updateCurrencyLabels(getView());
        }

        // Setting the timer to zero makes refreshMarquee skip its 10 minute throttle, so the
        // summary is fetched again in the new currency.
        lastMarqueeTime = 0;
        refreshMarquee();
    }

    /**
     * Needs the view to exist, since searchEdit, searchingLayout and marqueeText are used without
     * null checks. With clearText false the query stays in the filter, because only the search
     * text watcher changes it.
     */
    public void hideSearch(boolean clearText) {
        searchEdit.clearFocus();
        if (clearText)
            searchEdit.setText("");
        searchingLayout.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(searchEdit, getContext());
        // The summary bar and the search bar share the same space: showSearch hides the bar and
        // hideSearch shows it.
        marqueeText.setVisibility(View.VISIBLE);
    }

    public boolean isSearchVisible() {
        return searchingLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback on this handler, so the self-posting price
        // update chain stops until onScreenShown posts it again.
        handler.removeCallbacksAndMessages(null);
        if (pairsLoader != null) {//remove callback
            // Disposing drops any pending exchange pairs result, so its callback cannot redraw the
            // adapter after pause.
            pairsLoader.dispose();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        if (tickerAdapter != null) {
            tickerAdapter.closeRealm();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set up sort buttons
        setupSortButtons(view);

        marqueeText = view.findViewById(R.id.marquee_text);
        marqueeText.setOnClickListener(this::onMarqueeClick);

        alertDialog = view.findViewById(R.id.cancelable_alert_dialog_rss);
        alertDialog.bindAlertDialog(AlertScreen.ListScreen, 0);

        searchingLayout = view.findViewById(R.id.searching_layout);
        searchEdit = view.findViewById(R.id.edit_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches put the text into the filter's query and filter coins again. An
                // empty field sets the query to an empty string, which brings back the unsearched
                // list.
                if (s.length() > 0) {
                    getCurrentFilter().setQuery(s.toString());
                    updateTickerList(coins, false);
                } else {
                    getCurrentFilter().setQuery("");
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsScreen.FilterSearchbar);
            }
        });

        ImageView closeIc = view.findViewById(R.id.icon_closesearch);
        closeIc.setOnClickListener(this::onCloseSearchClick);

        //create adapter
        RecyclerView coinsView = view.findViewById(R.id.recycler_ticker);
        // Tells RecyclerView that item changes never change its own size, so it can skip laying
        // itself out again on each update.
        coinsView.setHasFixedSize(true); //optimize
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        coinsView.setLayoutManager(layoutManager);
        // With no item animator, each timed refresh redraws rows without change animations.
        coinsView.setItemAnimator(null);

        tickerAdapter = new TickerAdapter(getContext(),
                new TickerAdapter.OnCoinActionListener() {
                    @Override
                    public void onCoinClick(CoinInfo coin) {//coin clicked in the ticker list
                        // When search is open, focus and keyboard are cleared before leaving for
                        // the details screen.
                        if (searchingLayout.getVisibility() == View.VISIBLE) {//searching UI
                            searchEdit.clearFocus();
                            KeyboardUtils.hideKeyboard(searchEdit, TickerFragment.this.getContext());
                        }

                        // The details screen gets the slug and type 1. Launching through
                        // filterActivityLauncher sends its result back to onFilterResult.
                        Intent detailsIntent = new Intent(TickerFragment.this.getActivity(), FlowActivity.class);
                        detailsIntent.putExtra("coinSlug", coin.getSlug());
                        detailsIntent.putExtra("type", 1);
                        filterActivityLauncher.launch(detailsIntent);
                    }

                    @Override
                    public void onCoinLongClick(final CoinInfo coin, View view) {//coin LongClicked in the ticker list
                        if (searchingLayout.getVisibility() == View.VISIBLE) {
                            searchEdit.clearFocus();
                            KeyboardUtils.hideKeyboard(searchEdit, TickerFragment.this.getContext());
                        }

                        if (TickerFragment.this.getActivity() != null) {
                            if (coin != null && view != null) {
                                PopupMenu popupMenu = new PopupMenu(TickerFragment.this.getActivity(), view);
                                // Exactly one of id 1 (unfavorite) or id 2 (favorite) is added,
                                // depending on whether the coin is currently a favorite. Id 3
                                // (alert) is always added.
                                boolean favorite = Prefs.isFavorite(coin.getSlug());
                                if (favorite) {
                                    popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.context_menu_unfavorite);
                                } else {
                                    popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.context_menu_favorite);
                                }
                                popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.alert);

                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        AnalyticsEvent event = new AnalyticsEvent();
                                        event.putEvent(AnalyticsParam.FirebaseScreenName, TickerFragment.this.getScreenName());
                                        event.putString(AnalyticsParam.CoinSlug, coin.getSlug());
                                        switch (item.getItemId()) {
                                            case 1: // unfavorite
                                                Prefs.removeFavorite(coin.getSlug());
                                                //in favorites only mode, refresh the list
                                                if (Prefs.getBoolean("list_favorites", false)) {
                                                    RealmResults<CoinInfo> allCoins = getRealmInstance().where(CoinInfo.class).findAll();
                                                    if (allCoins != null) {
                                                        List<CoinInfo> realmList = getRealmInstance().copyFromRealm(allCoins);
                                                        sortCoins(TickerFragment.this.getContext(), realmList);
                                                        applyFavoritesFilter(realmList, false);
                                                    }
                                                } else {//just notify the adapter
                                                    tickerAdapter.refreshFavorites();
                                                    tickerAdapter.notifyDataSetChanged();
                                                }

                                                Analytics.logEvent(AnalyticsScreen.UnFavouriteCoin, event);
                                                break;

                                            case 2: // favorite
                                                Prefs.addFavorite(coin.getSlug());
                                                tickerAdapter.refreshFavorites();
                                                tickerAdapter.notifyDataSetChanged();

                                                Analytics.logEvent(AnalyticsScreen.FavouriteCoin, event);
                                                break;

                                            case 3: // alert
                                                // True only when both the total number of alerts and
                                                // the number of alerts with belowEnabled set reach
                                                // PlanLimits.getAlertLimit(). Only then, and only
                                                // for a subscriber, the alert type dialog opens in
                                                // place of the create flow.
                                                boolean reachedAlertLimit = getRealmInstance().where(PriceAlert.class).count() >= PlanLimits.getAlertLimit()
                                                        && getRealmInstance().where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count() >= PlanLimits.getAlertLimit();
                                                if (reachedAlertLimit && BillingUtils.isSubscribed()) {
                                                    new AlertTypeDialog(TickerFragment.this).showDialog(TickerFragment.this.getActivity().getSupportFragmentManager());
                                                    // Returning here skips the CoinAlert analytics event
                                                    // that the create flow logs below.
                                                    return true;
                                                }
                                                // Starts the create flow directly, not through the
                                                // launcher, so no result comes back to this
                                                // fragment.
                                                Intent createIntent = new Intent(TickerFragment.this.getActivity(), FlowActivity.class);
                                                createIntent.putExtra("alertProcess", AlertProcess.Create.name());
                                                createIntent.putExtra("alertSlug", coin.getSlug());
                                                createIntent.putExtra("alertSym", coin.getSymbol());
                                                createIntent.putExtra("type", 3);
                                                TickerFragment.this.getActivity().startActivity(createIntent);

                                                Analytics.logEvent(AnalyticsScreen.CoinAlert, event);
                                        }
                                        return true;
                                    }
                                });
                                popupMenu.show();

                                TickerFragment.this.trackEvent(AnalyticsScreen.CoinLongPress);
                            }
                        }
                    }
                },
                Prefs.getInt("sparklineTimescale", 2) == 5,
                Prefs.getBoolean("list_favorites", false));
        coinsView.setAdapter(tickerAdapter);

        favoritesPlaceholder = view.findViewById(R.id.favorites_placeholder);
        favoritesPlaceholderBg = view.findViewById(R.id.favorites_placeholder_bg);
        initialLoadPlaceholderBg = view.findViewById(R.id.initial_load_placeholder_bg);

        swipeRefresh = view.findViewById(R.id.swipe);
        // The refresh spinner starts 50 dp and settles 100 dp from the top of the swipe layout.
        // Both values are converted to pixels for this screen's density.
        swipeRefresh.setProgressViewOffset(false,
                ChainUiUtils.dpToPx(50, getContext()),
                ChainUiUtils.dpToPx(100, getContext()));
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        //show hide up scroll fab
        final ImageView upscroll = view.findViewById(R.id.fab_scrolltotop);
        // Scrolling to the top also hides the button at once instead of waiting for the idle
        // timer.
        upscroll.setOnClickListener(v -> {
            coinsView.smoothScrollToPosition(0);
            upscroll.setVisibility(View.GONE);
        });

        coinsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Each time scrolling stops, the button is hidden 4000 ms later, using a new
                // Handler.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // Stopped
                    //hide after delay
                    new Handler().postDelayed(
                            () -> upscroll.setVisibility(View.GONE),
                            4000);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) { //dx, dy scrolled pixels
                // Shows the button only for an upward scroll of more than 200 px within one
                // callback. For example, dy -250 shows it and dy -150 does not, and a downward
                // scroll never shows it.
                if (dy < -200) {
                    upscroll.setVisibility(View.VISIBLE);
                }

                //hide button if at the top
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // At the first row the button is hidden again straight away.
                if (firstVisibleItem == 0)
                    upscroll.setVisibility(View.GONE);
            }
        });
    }

    private void onMarqueeClick(View view) {
        // Tapping the summary bar only logs an analytics event.
        trackEvent(AnalyticsScreen.InfoBar);
    }

    private void onCloseSearchClick(View v) {
        // Unlike the menu toggle, the close icon clears the text, and the text watcher then clears
        // the query.
        hideSearch(true);
    }

    private void onRefresh() {
        // Our swipe gesture was detected
        refreshPrices(true, true);
    }

    private void showSearch() {
        marqueeText.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);

        // Focus is requested before the keyboard is shown, so the keyboard opens for the search
        // field.
        searchEdit.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }

    private void setupSortButtons(View view) {
        //price button
        View sortButton1 = view.findViewById(R.id.sort_price_button);
        TextView sortButtonText1 = sortButton1.findViewById(R.id.sort_button_text);
        // The price column's title is the currency symbol, not a fixed label.
        sortButtonText1.setText(currencySymbol);

        //market cap button
        View sortButton2 = view.findViewById(R.id.sort_cap_button);
        TextView sortButtonText2 = sortButton2.findViewById(R.id.sort_button_text);
        sortButtonText2.setText(R.string.mkt_cap_short);

        //volume button
        View sortButton3 = view.findViewById(R.id.sort_vol_button);
        TextView sortButtonText3 = sortButton3.findViewById(R.id.sort_button_text);
        sortButtonText3.setText(R.string.vol_short);

        //hour button
        View sortButton4 = view.findViewById(R.id.sort_hour_button);
        TextView sortButtonText4 = sortButton4.findViewById(R.id.sort_button_text);
        sortButtonText4.setText(R.string._1_hour);

        //day button
        View sortButton5 = view.findViewById(R.id.sort_day_button);
        TextView sortButtonText5 = sortButton5.findViewById(R.id.sort_button_text);
        sortButtonText5.setText(R.string._1_day);

        //week button
        View sortButton6 = view.findViewById(R.id.sort_week_button);
        TextView sortButtonText6 = sortButton6.findViewById(R.id.sort_button_text);
        sortButtonText6.setText(R.string._7_day);

        //sort buttons; the selected one is taken from preferences
        final ArrayList<View> sortButtons = new ArrayList<>();
        sortButtons.add(sortButton1);
        sortButtons.add(sortButton2);
        sortButtons.add(sortButton3);
        sortButtons.add(sortButton4);
        sortButtons.add(sortButton5);
        sortButtons.add(sortButton6);

        // Sort codes come in pairs per column, with odd for ascending and even for descending: 7/8
        // price, 5/6 cap, 15/16 volume, 9/10 hour, 11/12 day, 13/14 week. The default is 6, market
        // cap descending.
        int currentSort = Prefs.getInt("sortBy", 6);
        // For example, a stored 3 or 4, the name sorts in sortCoins, becomes 6 here. The call
        // below then stores 6 when the cap button is not already selected.
        currentSort = currentSort < 5 ? 6 : currentSort; //values below 5 fall back to the default sort

        // Codes above 16 match no case, so no button is marked and nothing is stored.
        switch (currentSort) {
            case 7:
            case 8:
                setSortButtonSelected(sortButton1, sortButtons, currentSort);
                break;
            case 5:
            case 6:
                setSortButtonSelected(sortButton2, sortButtons, currentSort);
                break;
            case 15:
            case 16:
                setSortButtonSelected(sortButton3, sortButtons, currentSort);
                break;
            case 9:
            case 10:
                setSortButtonSelected(sortButton4, sortButtons, currentSort);
                break;
            case 11:
            case 12:
                setSortButtonSelected(sortButton5, sortButtons, currentSort);
                break;
            case 13:
            case 14:
                setSortButtonSelected(sortButton6, sortButtons, currentSort);
                break;
        }

        sortButton1.setOnClickListener(v -> onSortByPrice(sortButtons, v));

        sortButton2.setOnClickListener(v -> onSortByCap(sortButtons, v));

        sortButton3.setOnClickListener(v -> onSortByVolume(sortButtons, v));

        sortButton4.setOnClickListener(v -> onSortByHour(sortButtons, v));

        sortButton5.setOnClickListener(v -> onSortByDay(sortButtons, v));

        sortButton6.setOnClickListener(v -> onSortByWeek(sortButtons, v));

        // Takes focus when the keyboard's done action fires, so no range field stays focused.
        final View focusThief = view.findViewById(R.id.focusThief);
        final TextView.OnEditorActionListener searchListener =
                (v, actionId, event) -> onSearchEditorAction(focusThief, v, actionId, event);

        final View filterlayout = view.findViewById(R.id.layout_filter_container);

        CheckBox priceCheckBox = view.findViewById(R.id.filter_price_checkbox).findViewById(R.id.checkbox);
        CheckBox capCheckBox = view.findViewById(R.id.filter_cap_checkbox).findViewById(R.id.checkbox);
        CheckBox volCheckBox = view.findViewById(R.id.filter_vol_checkbox).findViewById(R.id.checkbox);
        CheckBox hour1CheckBox = view.findViewById(R.id.filter_1h_checkbox).findViewById(R.id.checkbox);
        CheckBox day1CheckBox = view.findViewById(R.id.filter_1d_checkbox).findViewById(R.id.checkbox);
        CheckBox day7CheckBox = view.findViewById(R.id.filter_7d_checkbox).findViewById(R.id.checkbox);
        CheckBox exchangeCheckBox = view.findViewById(R.id.filter_exchange_checkbox).findViewById(R.id.checkbox);

        final View price = view.findViewById(R.id.layout_price_filter);
        final View cap = view.findViewById(R.id.layout_cap_filter);
        final View vol = view.findViewById(R.id.layout_vol_filter);
        final View hour1 = view.findViewById(R.id.layout_1h_filter);
        final View day1 = view.findViewById(R.id.layout_1d_filter);
        final View day7 = view.findViewById(R.id.layout_7d_filter);
        final View exchange = view.findViewById(R.id.layout_exchange_filter);

        // One shared format for all range fields. Grouping is off, so a comma is never read as a
        // thousands separator.
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // The locale's decimal separator. Both '.' and ',' in the input are mapped to it before
        // parsing, so in a comma locale '2.75' becomes '2,75' and parses as 2.75.
        char sepL = symbols.getDecimalSeparator();

        EditText priceLow = view.findViewById(R.id.edit_price_low);
        priceLow.setOnEditorActionListener(searchListener);
        priceLow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes reach the filter only while the price checkbox is on. With it off,
                // the typed value waits until onPriceFilterToggled reads it.
                if (priceCheckBox.isChecked()) {
                    // The low bound starts at 0. Empty text makes parse throw, so the bound stays
                    // 0, which means no lower price limit.
                    double newValue = 0;
                    try {
                        // NumberFormat.parse reads the longest valid prefix, so '12abc' gives 12
                        // and '1.2.3' gives 1.2. It throws only when the text does not start with
                        // a number.
                        newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setPriceLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText priceHigh = view.findViewById(R.id.edit_price_high);
        priceHigh.setOnEditorActionListener(searchListener);
        priceHigh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (priceCheckBox.isChecked()) {
                    // Empty text keeps the upper bound at Double.MAX_VALUE, which applyFilter
                    // later shows as an empty field.
                    double newValue = Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setPriceHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The checkbox listener reads both fields again, because edits made while it was off never
        // reached the filter.
        priceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPriceFilterToggled(format, priceLow, sepL, priceHigh, price, filterlayout, cap, vol, hour1, day1, day7, exchange, buttonView, isChecked));

        //market cap filter
        EditText capLow = view.findViewById(R.id.edit_cap_low);
        capLow.setOnEditorActionListener(searchListener);
        capLow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the price fields: gated on the checkbox, with the low bound
                // falling back to 0 when the text is empty or not a number.
                if (capCheckBox.isChecked()) {
                    double newValue = 0;
                    try {
                        newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setCapLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText capHigh = view.findViewById(R.id.edit_cap_high);
        capHigh.setOnEditorActionListener(searchListener);
        capHigh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (capCheckBox.isChecked()) {
                    // An empty high field means no upper cap limit, Double.MAX_VALUE.
                    double newValue = Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setCapHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        capCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMarketCapFilterToggled(format, capLow, sepL, capHigh, cap, filterlayout, price, vol, hour1, day1, day7, exchange, buttonView, isChecked));

        //volume filter
        EditText volLow = view.findViewById(R.id.edit_vol_low);
        volLow.setOnEditorActionListener(searchListener);
        volLow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Volume follows the price pattern: gated on its checkbox, 0 as the open low
                // bound, Double.MAX_VALUE as the open high bound.
                if (volCheckBox.isChecked()) {
                    double newValue = 0;
                    try {
                        newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setVolumeLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText volHigh = view.findViewById(R.id.edit_vol_high);
        volHigh.setOnEditorActionListener(searchListener);
        volHigh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (volCheckBox.isChecked()) {
                    double newValue = Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setVolumeHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        volCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onVolumeFilterToggled(format, volLow, sepL, volHigh, vol, filterlayout, price, cap, hour1, day1, day7, exchange, buttonView, isChecked));

        //1h filter
        EditText hour1Low = view.findViewById(R.id.edit_1h_low);
        hour1Low.setOnEditorActionListener(searchListener);
        hour1Low.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hour1CheckBox.isChecked()) {
                    // Change values can be negative, so an empty low field maps to
                    // -Double.MAX_VALUE instead of 0. Unlike the price low, empty text is checked
                    // first and never reaches parse.
                    double newValue = -Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setHourChangeLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText hour1High = view.findViewById(R.id.edit_1h_high);
        hour1High.setOnEditorActionListener(searchListener);
        hour1High.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hour1CheckBox.isChecked()) {
                    // An empty high field opens the hourly range upward with Double.MAX_VALUE.
                    double newValue = Double.MAX_VALUE;

                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setHourChangeHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        hour1CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> on1hFilterToggled(hour1Low, format, sepL, hour1High, hour1, filterlayout, price, cap, vol, day1, day7, exchange, buttonView, isChecked));

        //1d filter
        EditText day1Low = view.findViewById(R.id.edit_1d_low);
        day1Low.setOnEditorActionListener(searchListener);
        day1Low.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (day1CheckBox.isChecked()) {
                    // The 24 hour change uses the same open bounds as the hourly change:
                    // -Double.MAX_VALUE low and Double.MAX_VALUE high when a field is empty.
                    double newValue = -Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setDayChangeLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText day1High = view.findViewById(R.id.edit_1d_high);
        day1High.setOnEditorActionListener(searchListener);
        day1High.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (day1CheckBox.isChecked()) {
                    double newValue = Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setDayChangeHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        day1CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> on1dFilterToggled(day1Low, format, sepL, day1High, day1, filterlayout, price, cap, vol, hour1, day7, exchange, buttonView, isChecked));

        //7d filter
        EditText day7Low = view.findViewById(R.id.edit_7d_low);
        day7Low.setOnEditorActionListener(searchListener);
        day7Low.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (day7CheckBox.isChecked()) {
                    // The 7 day change uses the same open bounds, -Double.MAX_VALUE and
                    // Double.MAX_VALUE, for empty fields.
                    double newValue = -Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setWeekChangeLow(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText day7High = view.findViewById(R.id.edit_7d_high);
        day7High.setOnEditorActionListener(searchListener);
        day7High.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (day7CheckBox.isChecked()) {
                    double newValue = Double.MAX_VALUE;
                    try {
                        if (s.length() != 0) {
                            newValue = format.parse(s.toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    getCurrentFilter().setWeekChangeHigh(newValue);
                    updateTickerList(coins, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        day7CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> on7dFilterToggled(day7Low, format, sepL, day7High, day7, filterlayout, price, cap, vol, hour1, day1, exchange, buttonView, isChecked));

        // Writes the currency symbol next to the price, cap and volume ranges.
        updateCurrencyLabels(view);

        //exchanges button
        exchangeTagCloud = view.findViewById(R.id.tag_cloud_exchanges);
        // The add button sits inside the tag cloud. addExchangeTag inserts tags in front of it, so
        // it stays the last child.
        ImageButton addExchangeButton = exchangeTagCloud.findViewById(R.id.add_exchange_filter_button);
        addExchangeButton.setOnClickListener(this::onAddExchangeClick);

        exchangeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onExchangeFilterToggled(exchange, filterlayout, price, cap, vol, hour1, day1, day7, buttonView, isChecked));

        filterSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item);
        filterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        filterSpinner = view.findViewById(R.id.spinner_coinfilters);
        ViewCompat.setBackgroundTintList(filterSpinner, ColorStateList.valueOf(getResources().getColor(R.color.white)));

        // Touch handling sits on the spinner itself so the keyboard can close before the dropdown
        // opens.
        filterSpinner.setOnTouchListener((v, event) -> onFilterSpinnerTouch(v, event));

        filterSpinner.setAdapter(filterSpinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Items are display names, so selecting one looks up the stored filter by that
                // name.
                applyFilter(filterSpinnerAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Loads the filter, or creates one, before the spinner is filled, so a fresh install has
        // at least one entry to list.
        getCurrentFilter();
        // The filter's values reach the fields either through the selection listener or directly,
        // when the selected index does not change.
        reloadFilterSpinner(); // applies filter

        ImageView filterSettings = view.findViewById(R.id.iw_coinfilters_settings);
        filterSettings.setOnClickListener(this::showFilterMenu);
    }

    private boolean onFilterSpinnerTouch(View v, MotionEvent event) {
        // ACTION_UP hides the keyboard and clicks the spinner. Every other event, including
        // ACTION_DOWN and moves, logs a FilterDropDown event and returns false, so the spinner
        // still receives the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideKeyboard();
            return v.performClick();
        }
        trackEvent(AnalyticsScreen.FilterDropDown);
        return false;
    }

    private void onAddExchangeClick(View v) {
        hideKeyboard();
        CurrencyPicker.showExchangePicker(getParentFragmentManager(), this::onExchangeAdded);
        trackEvent(AnalyticsScreen.AddExchange);
    }

    private void onExchangeAdded(CoinRegistry exchange, int position) {
        // Duplicate ids are ignored, so picking an exchange that is already in the filter adds no
        // second tag.
        if (!getCurrentFilter().containsName(exchange.getId())) {
            // New exchanges start selected. refreshMatchedNames follows each change to the name
            // set, as it does everywhere else in this class.
            getCurrentFilter().addNameFiltered(exchange.getId(), true);
            getCurrentFilter().refreshMatchedNames();
            addExchangeTag(exchange.getId(), true);
            updateTickerList(coins, false);
        }
    }

    /**
     * Builds one request per distinct exchange among the stored favorite pairs. Each request holds
     * parallel lists in which index i of firstSymbols and secondSymbols is one pair's base and
     * quote. For example, pairs A/B and C/D on one exchange give [A, C] and [B, D]. With no stored
     * pairs, no request is sent.
     */
    private void loadExchangePairs() {
        List<NetworkStatus.ExchangeGroup> requests = new ArrayList<>();

        RealmResults<FavoritePair> selectExs =
                getRealmInstance().where(FavoritePair.class).distinct("exchangeName").findAll();
        //iterate through exchanges
        for (FavoritePair ex : selectExs) {
            NetworkStatus.ExchangeGroup request = new NetworkStatus.ExchangeGroup();
            request.exchangeName = ex.getExchangeName(); //exchange name

            RealmResults<FavoritePair> selectPairs =
                    getRealmInstance().where(FavoritePair.class).equalTo("exchangeName", ex.getExchangeName()).findAll();
            //query for pairs on the exchange
            for (FavoritePair pair : selectPairs) {
                request.firstSymbols.add(pair.getBaseCurrency());
                request.secondSymbols.add(pair.getQuoteCurrency());
            }//for pairs

            requests.add(request);
        }//for selectExs

        if (!requests.isEmpty()) {
            // The previous loader is passed in and the returned one is kept, so onPause can
            // dispose the latest request. The adapter redraws when results arrive.
            pairsLoader = NetworkStatus.fetchExchangePairs(pairsLoader,
                    this::notifyAdapterChanged,
                    requests);
        }
    }

    private void notifyAdapterChanged() {
        tickerAdapter.notifyDataSetChanged();
    }

    private void showMarquee(String message) {
        // Returns when the fragment is detached or its view was never built.
        if (getActivity() == null || marqueeText == null)
            return;
        marqueeText.setText(message);
        //start textview scrolling
        marqueeText.setSelected(true);
        // A TextView marquee only scrolls while the view is selected, which is why setSelected is
        // called above. The bar stays hidden while search is open.
        if (searchingLayout.getVisibility() == View.GONE)
            marqueeText.setVisibility(View.VISIBLE);
    }

    private void refreshMarquee() {
        if (getActivity() == null || getView() == null || marqueeText == null)
            return;

        // With the marquee pref off, the bar is hidden and no request is made.
        if (!Prefs.getBoolean("marquee", true)) {
            marqueeText.setVisibility(View.GONE);
            return;
        }

        // A hidden bar resets the timer, so the bar is filled as soon as it becomes visible again.
        if (marqueeText.getVisibility() == View.GONE) {
            //reset load timer so content loaded immediately
            lastMarqueeTime = 0;
        }

        // Throttle: a call within 10 minutes of the last request does nothing. For example, a
        // request 4 minutes ago gives a delta of 240000 ms, which is under 600000, so the method
        // returns.
        long delta = System.currentTimeMillis() - lastMarqueeTime;
        if (delta <= TimeUnit.MINUTES.toMillis(10)) {
            return;
        }
        // The timestamp is set before the request is sent, so a failed or dropped response still
        // blocks new requests for 10 minutes.
        lastMarqueeTime = System.currentTimeMillis();

        // API results are localized to these languages only
        String lang = LocaleHelper.currentLanguage();
        // Any other language, for example ja, falls back to en.
        switch (lang) {
            case "de":
            case "en":
            case "es":
            case "fr":
            case "it":
            case "nl":
            case "pt":
            case "ru":
                break;
            default:
                lang = "en";
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        App.appRoot.getApi().getMarketOverview(remoteConfig.getString("data_v2_api_key"), lang)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {
                        // Drops the response when the HTTP call failed, the fragment is detached,
                        // or the fragment is not visible.
                        if (!resp.isSuccessful() || TickerFragment.this.getActivity() == null || !TickerFragment.this.isVisible()) //break if response not successful
                            return;

                        JsonObject body = resp.body();
                        // The body must have msg equal to OK and a data object. Anything else is
                        // ignored without a message.
                        if (body == null || !body.has("msg") || !body.get("msg").getAsString().equals("OK") || !body.has("data"))
                            return;

                        StringBuilder sb = new StringBuilder();
                        // A leading run of spaces pads the start of the scrolling text.
                        sb.append("                                       ");

                        JsonObject cryptoVariables = body.getAsJsonObject("data");
                        // cap and vol are read only when both are present. Otherwise both stay 0.
                        double cap = 0, vol = 0;
                        if (cryptoVariables.has("cap") && cryptoVariables.has("vol")) {
                            cap = cryptoVariables.get("cap").getAsDouble();
                            vol = cryptoVariables.get("vol").getAsDouble();
                        }

                        String currencyCode = Prefs.getCurrency();
                        // Both values are multiplied by the CurrencyRate rate for the chosen
                        // currency code.
                        double currencyRatio = CurrencyRate.getRateFor(currencyCode);

                        cap = cap * currencyRatio;
                        vol = vol * currencyRatio;

                        if (cryptoVariables.has("cap_chg_24_pct")) {
                            double cap_chg_24_pct = cryptoVariables.get("cap_chg_24_pct").getAsDouble();
                            // The change as an amount in the same currency. For example, cap 2000
                            // with cap_chg_24_pct 5 gives 100.
                            double changeAmount = cap * (cap_chg_24_pct / 100);
                            String arrow = "  ";
                            // Arrow bands: above 10 gives three up arrows, above 5 gives two, and
                            // 0 to 5 gives one. Below -10 gives three down arrows, below -5 gives
                            // two, and below 0 gives one. For example, 7.2 gives ' ↑↑ ', -3 gives
                            // ' ↓ ', and exactly 0 counts as up.
                            if (cap_chg_24_pct > 10)
                                arrow = " ↑↑↑ ";
                            else if (cap_chg_24_pct > 5)
                                arrow = " ↑↑ ";
                            else if (cap_chg_24_pct >= 0)
                                arrow = " ↑ ";
                            else if (cap_chg_24_pct < -10)
                                arrow = " ↓↓↓ ";
                            else if (cap_chg_24_pct < -5)
                                arrow = " ↓↓ ";
                            else if (cap_chg_24_pct < 0)
                                arrow = " ↓ ";

                            // The block with cap, 24 hour change and volume is added only when
                            // cap_chg_24_pct is present, so volume is not shown without it.
                            sb.append(TickerFragment.this.getString(R.string.market_cap))
                                    .append(":    ")
                                    .append(ChainUiUtils.formatCurrencyValue(cap, currencyCode,
                                            true,
                                            false,
                                            true, false))
                                    .append("    (")
                                    .append(TickerFragment.this.getString(R.string._24_hour))
                                    .append(":  ")
                                    .append(String.format(Locale.getDefault(), "%.2f%%", cap_chg_24_pct))
                                    .append(arrow)
                                    .append(ChainUiUtils.formatCurrencyValue(changeAmount,
                                            currencyCode,
                                            true,
                                            false,
                                            true, false))
                                    .append(")      |      ")
                                    .append(TickerFragment.this.getString(R.string.volume))
                                    .append(":    ")
                                    .append(ChainUiUtils.formatCurrencyValue(vol, currencyCode,
                                            true,
                                            false,
                                            true, false))
                                    .append("      |      ");
                        }

                        if (cryptoVariables.has("dominance")) {
                            sb.append(TickerFragment.this.getString(R.string.dominance))
                                    .append(":    ");
                            JsonObject coins = cryptoVariables.getAsJsonObject("dominance");
                            // At most three dominance entries are shown, in the JSON key order.
                            // The separator is left out after the third.
                            int count = 0;
                            Set<String> keys = coins.keySet();
                            for (String key : keys) {
                                sb.append(key.toUpperCase())
                                        .append("  ")
                                        .append(String.format(
                                                Locale.getDefault(),
                                                "%.0f%%", coins.get(key).getAsDouble()))
                                        .append("  ");

                                count++;
                                if (count >= 3)
                                    break;
                                sb.append("•  ");
                            }
                        }

                        if (cryptoVariables.has("news")) {
                            sb.append("      |      ")
                                    .append(TickerFragment.this.getString(R.string.menu_entry_news))
                                    .append(":    ");
                            Set<Map.Entry<String, JsonElement>> news_ents = cryptoVariables.getAsJsonObject("news").entrySet();
                            // The count is checked before it is incremented, so up to four
                            // headlines are shown: the fourth is appended and then the loop
                            // breaks.
                            int count = 0;
                            for (Map.Entry<String, JsonElement> news_ent : news_ents) {
                                sb.append(news_ent.getValue().getAsString())
                                        .append("  ");
                                if (count >= 3) {
                                    break;
                                }
                                sb.append("•  ");
                                count++;
                            }
                        }

                        showMarquee(sb.toString());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // On failure the error is only logged. lastMarqueeTime stays set, so the
                        // next attempt waits for the throttle.
                        t.printStackTrace();
                    }
                });

    }

    /**
     * Turning the exchange filter on copies every tagged child of the tag cloud into the filter,
     * with its selected state; children without a tag are skipped. Turning it off clears the
     * filter's name set, while the tag views stay in the cloud.
     */
    private void onExchangeFilterToggled(View exchange, View filterlayout, View price, View cap, View vol, View hour1, View day1, View day7, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setExchangeFilterEnabled(isChecked);
        if (isChecked) {
            // The beta notice is shown once per install, on the first time the filter is enabled.
            if (!Prefs.getBoolean("exchange_filter_beta_msg_shown", false)) {
                Prefs.putBoolean("exchange_filter_beta_msg_shown", true);
                Toast.makeText(getActivity(), R.string.msg_beta_feature, Toast.LENGTH_LONG).show();
            }
            for (int i = 0; i < exchangeTagCloud.getChildCount(); i++) {
                if (exchangeTagCloud.getChildAt(i).getTag() != null) {
                    String exchangeId = exchangeTagCloud.getChildAt(i).getTag().toString();
                    getCurrentFilter().addNameFiltered(exchangeId, exchangeTagCloud.getChildAt(i).isSelected());
                }
            }
            getCurrentFilter().refreshMatchedNames();
        } else {
            getCurrentFilter().clearAllNamesFiltered();
        }
        updateTickerList(coins, false);

        //expand
        exchange.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            // The filter container stays visible while any other panel is open. It hides only when
            // all six other panels are gone.
            if (price.getVisibility() == View.GONE &&
                    cap.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, ConnectionType.Exchange.getValue());
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Enabling reads both 7 day fields at once, because text edited while the box was off never
     * reached the filter. Disabling resets the bounds to the open range from -Double.MAX_VALUE to
     * Double.MAX_VALUE. Both parses share one try block, so a parse failure on the low text skips
     * the high text and leaves it open.
     */
    private void on7dFilterToggled(EditText day7Low, NumberFormat format, char sepL,
                                   EditText day7High, View day7,
                                   View filterlayout, View price, View cap, View vol,
                                   View hour1, View day1, View exchange,
                                   CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setWeekChangeFilterEnabled(isChecked);
        if (isChecked) {
            double low = -Double.MAX_VALUE;
            double high = Double.MAX_VALUE;
            try {
                if (day7Low.getText().toString().length() != 0) {
                    low = format.parse(day7Low.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (day7High.getText().toString().length() != 0) {
                    high = format.parse(day7High.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            getCurrentFilter().setWeekChangeLow(low);
            getCurrentFilter().setWeekChangeHigh(high);
        } else {
            getCurrentFilter().setWeekChangeLow(-Double.MAX_VALUE);
            getCurrentFilter().setWeekChangeHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        day7.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (price.getVisibility() == View.GONE &&
                    cap.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, TimeScale.D_7.getValue());
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Same steps as on7dFilterToggled, for the 24 hour change bounds. Empty fields give the open
     * range, and the container hides only when the six other panels are gone.
     */
    private void on1dFilterToggled(EditText day1Low, NumberFormat format, char sepL, EditText day1High, View day1, View filterlayout, View price, View cap, View vol, View hour1, View day7, View exchange, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setDayChangeFilterEnabled(isChecked);
        if (isChecked) {
            double low = -Double.MAX_VALUE;
            double high = Double.MAX_VALUE;
            try {
                if (day1Low.getText().toString().length() != 0) {
                    low = format.parse(day1Low.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (day1High.getText().toString().length() != 0) {
                    high = format.parse(day1High.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            getCurrentFilter().setDayChangeLow(low);
            getCurrentFilter().setDayChangeHigh(high);
        } else {
            getCurrentFilter().setDayChangeLow(-Double.MAX_VALUE);
            getCurrentFilter().setDayChangeHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        day1.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (price.getVisibility() == View.GONE &&
                    cap.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, TimeScale.D_1.getValue());
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Same steps for the hourly change bounds. The low bound starts at -Double.MAX_VALUE because
     * hourly change can be negative.
     */
    private void on1hFilterToggled(EditText hour1Low, NumberFormat format, char sepL, EditText hour1High, View hour1, View filterlayout, View price, View cap, View vol, View day1, View day7, View exchange, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setHourChangeFilterEnabled(isChecked);
        if (isChecked) {
            double low = -Double.MAX_VALUE;
            double high = Double.MAX_VALUE;
            try {
                if (hour1Low.getText().toString().length() != 0) {
                    low = format.parse(hour1Low.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (hour1High.getText().toString().length() != 0) {
                    high = format.parse(hour1High.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            getCurrentFilter().setHourChangeLow(low);
            getCurrentFilter().setHourChangeHigh(high);
        } else {
            getCurrentFilter().setHourChangeLow(-Double.MAX_VALUE);
            getCurrentFilter().setHourChangeHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        hour1.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (price.getVisibility() == View.GONE &&
                    cap.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, TimeScale.H_1.getValue());
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Volume lows default to 0 instead of -Double.MAX_VALUE, as for price and cap. Disabling
     * resets the range to 0 through Double.MAX_VALUE.
     */
    private void onVolumeFilterToggled(NumberFormat format, EditText volLow, char sepL, EditText volHigh, View vol, View filterlayout, View price, View cap, View hour1, View day1, View day7, View exchange, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setVolumeFilterEnabled(isChecked);
        if (isChecked) { //volume
            double low = 0;
            double high = Double.MAX_VALUE;
            try {
                if (volLow.getText().toString().length() != 0) {
                    low = format.parse(volLow.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (volHigh.getText().toString().length() != 0) {
                    high = format.parse(volHigh.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            getCurrentFilter().setVolumeLow(low);
            getCurrentFilter().setVolumeHigh(high);
        } else {
            getCurrentFilter().setVolumeLow(0);
            getCurrentFilter().setVolumeHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        vol.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (price.getVisibility() == View.GONE &&
                    cap.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, "volume");
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Same steps for market cap, with 0 as the open low bound and Double.MAX_VALUE as the open
     * high bound.
     */
    private void onMarketCapFilterToggled(NumberFormat format, EditText capLow, char sepL, EditText capHigh, View cap, View filterlayout, View price, View vol, View hour1, View day1, View day7, View exchange, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setCapFilterEnabled(isChecked);
        if (isChecked) { //cap
            double low = 0;
            double high = Double.MAX_VALUE;
            try {
                if (capLow.getText().toString().length() != 0) {
                    low = format.parse(capLow.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (capHigh.getText().toString().length() != 0) {
                    high = format.parse(capHigh.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            getCurrentFilter().setCapLow(low);
            getCurrentFilter().setCapHigh(high);
        } else {
            getCurrentFilter().setCapLow(0);
            getCurrentFilter().setCapHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        cap.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (price.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, "market_cap");
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Same steps for price. The panel list it checks before hiding the container covers the six
     * non-price panels.
     */
    private void onPriceFilterToggled(NumberFormat format, EditText priceLow, char sepL, EditText priceHigh, View price, View filterlayout, View cap, View vol, View hour1, View day1, View day7, View exchange, CompoundButton buttonView, boolean isChecked) {
        getCurrentFilter().setPriceFilterEnabled(isChecked);
        if (isChecked) {
            double low = 0;
            double high = Double.MAX_VALUE;
            try {
                if (priceLow.getText().toString().length() != 0) {
                    low = format.parse(priceLow.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
                if (priceHigh.getText().toString().length() != 0) {
                    high = format.parse(priceHigh.getText().toString().replace('.', sepL).replace(',', sepL).trim()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            getCurrentFilter().setPriceLow(low);
            getCurrentFilter().setPriceHigh(high);
        } else {
            getCurrentFilter().setPriceLow(0);
            getCurrentFilter().setPriceHigh(Double.MAX_VALUE);
        }
        updateTickerList(coins, false);

        //expand
        price.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        //update title
        if (isChecked) {
            filterlayout.setVisibility(View.VISIBLE);
        } else {
            if (cap.getVisibility() == View.GONE &&
                    vol.getVisibility() == View.GONE &&
                    hour1.getVisibility() == View.GONE &&
                    day1.getVisibility() == View.GONE &&
                    day7.getVisibility() == View.GONE &&
                    exchange.getVisibility() == View.GONE) {
                filterlayout.setVisibility(View.GONE);
            }
        }

        hideKeyboard();

        AnalyticsEvent event = createEvent();
        event.putString(AnalyticsParam.FilterName, "price");
        Analytics.logEvent(AnalyticsScreen.FilterCheckBox, event);
    }

    /**
     * Only the done action hides the keyboard and moves focus to the focus-stealing view. Every
     * action returns true, so the editor action counts as handled either way.
     */
    private boolean onSearchEditorAction(View view, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(v, getActivity());
            view.requestFocus(); //steal focus from edit fields
        }
        return true;
    }

    /**
     * The 7 day column starts at 14, descending. A second tap switches to 13.
     */
    private void onSortByWeek(ArrayList<View> sortButtons, View v) {
        setSortButtonSelected(v, sortButtons, 14);
        hideKeyboard();
    }

    /**
     * Tapping the already selected button flips direction within its pair of sort codes, using the
     * stored code rather than sortCode. Odd becomes the next even code and even becomes the
     * previous odd one. Example: stored 8 gives 7, and stored 7 gives 8. A different button starts
     * with the code it is called with.
     */
    private void setSortButtonSelected(View newViewToSelect, ArrayList<View> sortButtons, int sortCode) {
        if (newViewToSelect.isSelected()) { //we want to toggle sort direction
            int currentSort = Prefs.getInt("sortBy", sortCode);
            if (currentSort % 2 == 1) {
                sortCode = currentSort + 1;
            } else {
                sortCode = currentSort - 1;
            }
        }

        // Stored before the list is sorted again, because sortCoins reads the code back from
        // Prefs.
        Prefs.putInt("sortBy", sortCode); //persist new sort method

        //for all other buttons
        for (View button : sortButtons) {
            if (button == newViewToSelect)
                continue;

            ImageView selectionIndicator = button.findViewById(R.id.sort_button_indicator);
            selectionIndicator.setVisibility(View.GONE);
            button.setSelected(false);
        }

        //the sort button for this column
        newViewToSelect.setSelected(true);

        //show selected button arrow
        ImageView selectionIndicator = newViewToSelect.findViewById(R.id.sort_button_indicator);
        selectionIndicator.setVisibility(View.VISIBLE);
        int imgRes;
        // Odd codes show the up arrow and even codes the down arrow, matching ascending and
        // descending in sortCoins.
        if (sortCode % 2 == 1)
            imgRes = R.drawable.arrow_up;
        else
            imgRes = R.drawable.arrow_down;
        selectionIndicator.setImageResource(imgRes);

        //refresh ticker list here
        if (tickerAdapter != null) {
            sortCoins(getContext(), coins);
            updateTickerList(coins, false);
        }
    }

    private void onSortByDay(ArrayList<View> sortButton, View v) {
        // The day column starts at 12, 24 hour change descending.
        setSortButtonSelected(v, sortButton, 12);
        hideKeyboard();
    }

    private void onSortByHour(ArrayList<View> sortButton, View v) {
        // The hour column starts at 10, hourly change descending.
        setSortButtonSelected(v, sortButton, 10);
        hideKeyboard();
    }

    private void onSortByVolume(ArrayList<View> sortButton, View v) {
        // The volume column starts at 16, volume descending.
        setSortButtonSelected(v, sortButton, 16);
        hideKeyboard();
    }

    private void onSortByCap(ArrayList<View> sortButton, View v) {//sort by market cap
        // The cap column starts at 6, the default market cap descending.
        setSortButtonSelected(v, sortButton, 6);
        hideKeyboard();
    }

    private void onSortByPrice(ArrayList<View> sortButton, View v) {//sort by price
        // The price column starts at 8, price descending.
        setSortButtonSelected(v, sortButton, 8); //7-8
        hideKeyboard();
    }

    private void onRenameConfirmed(EditText editText, AlertDialog dialog, View v) {
        // Blank input falls back to the default filter name. That name is still rejected below if
        // a filter already has it.
        String newName = editText.getText().toString().trim();
        if (newName.isEmpty()) {
            newName = getString(R.string.default_coinfilter_name);
        }

        // Any filter with the new name blocks the rename, including the current one. Keeping the
        // same name therefore shows the toast, and the dialog stays open.
        if (getRealmInstance().where(FilterSettings.class).equalTo("name", newName).count() > 0) {
            //filter with this name already exists, don't change
            Toast.makeText(getActivity(), R.string.entry_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        String oldName = getCurrentFilter().getNameValue();
        String defaultName = Prefs.getString("default_coinfilter", getString(R.string.default_coinfilter_name));
        // If the renamed filter was the default, the default pref follows the new name so
        // getCurrentFilter can still find it.
        if (defaultName.equals(oldName))
            Prefs.putString("default_coinfilter", newName);

        selectedFilterName = newName;
        // Changes to a managed Realm object must happen inside a transaction. persistFilterName
        // renames the current filter to selectedFilterName.
        getRealmInstance().executeTransaction(this::persistFilterName);

        // Rebuilds the spinner so the new name is listed and selected.
        reloadFilterSpinner();
        dialog.dismiss();
    }

    private void attachRenameListener(EditText editText, AlertDialog dialog, DialogInterface dialogInterface) {
        // Setting the positive button's listener after the dialog is shown keeps it open when the
        // name is rejected. The builder's own listener would dismiss the dialog on any tap.
        Button b = ((AlertDialog) dialogInterface)
                .getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> onRenameConfirmed(editText, dialog, view));
    }

    private boolean onFilterMenuClick(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.rename_filter) {//on rename menu click
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setTitle(R.string.rename);
            EditText editText = new EditText(new ContextThemeWrapper(getActivity(), R.style.EditTextStyle), null, 0);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setHint(getString(R.string.default_coinfilter_name));
            editText.setText(getCurrentFilter().getNameValue());
            FrameLayout container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = ChainUiUtils.dpToPx(10, getActivity());
            params.setMargins(margin * 2, margin, margin * 2, margin);
            editText.setLayoutParams(params);
            container.addView(editText);

            builder.setView(container);
            // The positive listener is null here and is replaced in the show listener, so
            // validation can keep the dialog open.
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(showListener -> attachRenameListener(editText, dialog, showListener));
            dialog.show();
        } else if (i == R.id.duplicate_filter) {//on duplicate menu click
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
            builder.setTitle(getString(R.string.duplicate));
            EditText editText = new EditText(new ContextThemeWrapper(getActivity(), R.style.EditTextStyle), null, 0);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Suggests the current name followed by the localized copy suffix.
            editText.setText(getCurrentFilter().getNameValue() + " " + getString(R.string.copy));
            editText.setHint(getString(R.string.default_coinfilter_name));
            FrameLayout container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = ChainUiUtils.dpToPx(10, getActivity());
            params.setMargins(margin * 2, margin, margin * 2, margin);
            editText.setLayoutParams(params);
            container.addView(editText);
            builder.setView(container);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(showListener -> attachDuplicateListener(editText, dialog, showListener));
            dialog.show();
        } else if (i == R.id.delete_filter) {//on delete menu click
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

            builder.setMessage(R.string.delete_question);
            // The delete runs only after confirmation. Cancel just dismisses the dialog.
            builder.setPositiveButton(R.string.ok, this::onDeleteConfirmed);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        } else {
            // Unknown menu ids are reported as not handled.
            return false;
        }
        return true;
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletes the current filter and picks the next default in one transaction, then reloads
        // the spinner so it selects that filter.
        getRealmInstance().executeTransaction(this::reloadDefaultFilter);
        reloadFilterSpinner();
    }

    private void showFilterMenu(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.button_click_anim));

        hideKeyboard();

        //show popup menu
        PopupMenu popup = new PopupMenu(requireActivity(), v);
        android.view.MenuInflater mi = popup.getMenuInflater();
        mi.inflate(R.menu.menu_coinfilters, popup.getMenu());

        popup.setOnMenuItemClickListener(this::onFilterMenuClick);

        popup.show();

        trackEvent(AnalyticsScreen.FilterSetting);
    }

    /**
     * Last step of the fetch chain: requests the price list in the display currency. PriceCallback
     * receives force and the previous update time.
     */
    private void fetchPrices(final boolean force, final long lastPriceUpdate) {
        App.appRoot.getApi()
                .getPriceList(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency())
                .enqueue(new PriceCallback(this, force, lastPriceUpdate));
    }

    /**
     * Runs once fiat rates are done. The price request is started from the callback of the crypto
     * rate fetch.
     */
    private void scheduleFetch(final boolean force, final long lastPriceUpdate) {
        CurrencyRate.fetchCryptoRates(
                () -> fetchPrices(force, lastPriceUpdate)); //fetch crypto prices
    }

    /**
     * showSpinner only decides whether the refresh spinner is shown. The interval check below
     * applies either way, so a pull-to-refresh inside the interval just stops the spinner again.
     * Only force travels on to PriceCallback.
     */
    private void refreshPrices(boolean showSpinner, final boolean force) {
        if (showSpinner) {
            showRefreshing();
        }

        //check if request is too frequent
        String lgu = Prefs.getString("lastGlobalUpdate", "0");
        // Long.parseLong throws on text that is not a number. This class writes the value only as
        // String.valueOf of a time or as "0".
        final long lastPriceUpdate = Long.parseLong(lgu);
        long lastUpdateMs = System.currentTimeMillis() - updateIntervalMs;
        if (NetworkStatus.isConnected()) {
            // Fetches when the last update time is 0 or older than one interval. With an interval
            // of 15000, an update 10 s ago is newer than now minus 15000, so there is no fetch and
            // the spinner stops; an update 20 s ago gives a fetch.
            if (lastPriceUpdate == 0 || (lastPriceUpdate < lastUpdateMs)) {
                //update time of the last price update in shared prefs
                Prefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));

                // The new time was stored just above, before this async chain starts, so refreshes
                // within the next interval are skipped while this one is still running. The older
                // time still travels down as lastPriceUpdate.
                CurrencyRate.fetchFiatRates(
                        () -> scheduleFetch(force, lastPriceUpdate));
            } else
                swipeRefresh.setRefreshing(false);
        } else
            swipeRefresh.setRefreshing(false);

        //refresh list model from Realm if it's not already loaded
        if (coins.isEmpty()) {
            // Only an empty list is filled from the database, so stored prices show while the
            // network request runs. Once coins has items, this step is skipped.
            RealmResults<CoinInfo> allCoins = getRealmInstance().where(CoinInfo.class).findAll();
            if (!allCoins.isEmpty()) {
                List<CoinInfo> lscopy = getRealmInstance().copyFromRealm(allCoins);
                sortCoins(getContext(), lscopy);
                applyFavoritesFilter(lscopy, false);
            }
        }
    }

    private void showRefreshing() {
        // Offline, the spinner is never started. The matching offline branch in refreshPrices
        // stops it.
        if (!NetworkStatus.isConnected())
            return;
        //show refresh
        swipeRefresh.setRefreshing(true);
    }

    private void sortCoins(Context context, List<CoinInfo> coinInfoList) {
        // A null context means the fragment is detached. The list is left unsorted and the badge
        // is not touched.
        if (context == null) {
            return;
        }

        //retrieve last sort method from preferences
        int lastSort = Prefs.getInt("sortBy", 6);

        // The badge is updated first, even when the code matches no case below.
        updateBadgeVisibility();

        // Codes missing from this switch, such as 1 or 17, leave the list in its current order.
        switch (lastSort) {
            case 3: //NAME_DESC
                // Names are lowercased on both sides, so Bitcoin and bitcoin compare as equal.
                Collections.sort(coinInfoList, (lhs, rhs) -> rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase()));
                break;
            case 4: //NAME
                Collections.sort(coinInfoList, (lhs, rhs) -> lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase()));
                break;
            case 5: //MARKET_CAP
                Collections.sort(coinInfoList, (lhs, rhs) -> Double.compare(lhs.getMarketCap(), rhs.getMarketCap()));
                break;
            case 6: //MARKET_CAP_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> Double.compare(rhs.getMarketCap(), lhs.getMarketCap()));
                break;
            case 7: //PRICE
                // A pair whose getter throws inside the comparator is treated as equal. The same
                // guard is used in every price and change case below.
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Double.compare(lhs.getPrice(), rhs.getPrice());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 8: //PRICE_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Double.compare(rhs.getPrice(), lhs.getPrice());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 9: //1H_CHANGE
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(lhs.getChange1h(), rhs.getChange1h());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 10: // 1H_CHANGE_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(rhs.getChange1h(), lhs.getChange1h());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 11: // 24H_CHANGE
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(lhs.getChange24h(), rhs.getChange24h());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 12: // 24H_CHANGE_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(rhs.getChange24h(), lhs.getChange24h());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 13: // 7D_CHANGE
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(lhs.getChange7d(), rhs.getChange7d());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 14: // 7D_CHANGE_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> {
                    int result = 0;
                    try {
                        result = Float.compare(rhs.getChange7d(), lhs.getChange7d());
                    } catch (Exception ignored) {
                    }
                    return result;
                });
                break;
            case 15: //VOLUME
                Collections.sort(coinInfoList, (lhs, rhs) -> Double.compare(lhs.getVolume(), rhs.getVolume()));
                break;
            case 16: //VOLUME_DESC
                Collections.sort(coinInfoList, (lhs, rhs) -> Double.compare(rhs.getVolume(), lhs.getVolume()));
                break;
        }
    }

    private boolean applyFavoritesFilter(List<CoinInfo> inputCoins, final boolean animate) {
        // Null or empty input returns false and leaves coins, the placeholders and the adapter as
        // they were.
        if (inputCoins == null || inputCoins.isEmpty()) {
            return false;
        }

        List<CoinInfo> filteredCoins = new ArrayList<>();

        boolean needsFav = Prefs.getBoolean("list_favorites", false);

        if (needsFav) {
            // Favorites-only mode keeps the input order and stops scanning once it has as many
            // coins as there are favorite slugs. For example, 3 favorites among 2000 coins stop
            // the loop at the third match.
            List<String> favoriteCoinIds = Prefs.getFavorites();

            // With no favorites stored, the result stays empty and the placeholder is shown.
            if (favoriteCoinIds.size() > 0) {
                for (CoinInfo t : inputCoins) {
                    //show only favorites
                    if (favoriteCoinIds.contains(t.getSlug()))
                        filteredCoins.add(t);
                    if (filteredCoins.size() == favoriteCoinIds.size())
                        break;
                }
            }
        } else {
            filteredCoins.addAll(inputCoins);
        }

        // An empty result swaps the list for the favorites placeholder. A non-empty one also hides
        // the initial load background.
        if (filteredCoins.isEmpty()) {
            swipeRefresh.setVisibility(View.GONE);
            favoritesPlaceholder.setVisibility(View.VISIBLE);
            favoritesPlaceholderBg.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            favoritesPlaceholder.setVisibility(View.GONE);
            favoritesPlaceholderBg.setVisibility(View.GONE);
            initialLoadPlaceholderBg.setVisibility(View.GONE);
        }

        // update coins
        coins = filteredCoins;
        // coins was replaced with the filtered list just above, so later filter edits work on this
        // subset. The adapter reloads its currency settings before the list is pushed.
        tickerAdapter.refreshCurrency();
        //update adapter
        updateTickerList(filteredCoins, animate);

        return true;
    }

    private void updateTickerList(List<CoinInfo> coins, boolean animate) {
        // Active range filters replace the top-2000 cap. Favorites mode without filters passes the
        // whole list.
        if (getCurrentFilter().isFilterActive()) {//filter active -> view filter
            tickerAdapter.updateCoins(getCurrentFilter().filterItems(coins), animate);
        } else {//no filter
            if (Prefs.getBoolean("list_favorites", false)) {
                tickerAdapter.updateCoins(coins, animate);
            } else {//top 2000
                // Copies coins before taking subList, so the adapter gets a view over the copy and
                // not over the caller's list. For example, 3500 coins show the first 2000 in sort
                // order, and 800 coins show all 800.
                List<CoinInfo> shownCoins = new ArrayList<>(coins).subList(0, Math.min(2000, coins.size()));
                tickerAdapter.updateCoins(shownCoins, animate);
            }
        }
        // The badge follows the filter state after every list update.
        updateBadgeVisibility();
    }

    /**
     * The name is captured before deleteFromRealm() runs, since getCurrentFilter() afterwards may no longer
     * resolve to the same filter.
     */
    private void reloadDefaultFilter(Realm realm) {
        final String realmFilterName = getCurrentFilter().getNameValue();

        //delete the current filter from realm
        getCurrentFilter().deleteFromRealm();

        // A count of 1 means the deleted filter was the only one. A new default filter is then
        // created, made current, and stored as the default name.
        if (filterSpinnerAdapter.getCount() == 1) {
            selectedFilterName = getString(R.string.default_coinfilter_name);
            currentFilter = realm.copyToRealm(new FilterSettings(selectedFilterName));
            Prefs.putString("default_coinfilter", selectedFilterName);
        } else {
            // When other filters remain, only deleting the default moves the default to the first
            // stored filter. Deleting a non-default filter leaves selectedFilterName on the
            // deleted name, so reloadFilterSpinner finds no match and selects index 0.
            final String defaultFilterName = Prefs.getString("default_coinfilter", getString(R.string.default_coinfilter_name));
            //check if deleted filter is the default one
            if (realmFilterName.equals(defaultFilterName)) { //yes, deleted filter was default filter
                //set first filter as default
                FilterSettings first = realm.where(FilterSettings.class).findFirst();
                if (first != null) {
                    selectedFilterName = first.getNameValue();
                    Prefs.putString("default_coinfilter", first.getNameValue());
                }
            }
        }
    }

    private void reloadFilterSpinner() {
        int indexToSelect = 0;

        // Change notifications are paused while the list is rebuilt and sent once below.
        filterSpinnerAdapter.setNotifyOnChange(false);
        filterSpinnerAdapter.clear();
        RealmResults<FilterSettings> settingsList = getRealmInstance().where(FilterSettings.class).findAll();
        for (FilterSettings filter : settingsList) {
            String displayName = filter.getNameValue();
            // A filter stored under the literal name My filters is listed under the localized
            // default name.
            if (displayName.equals("My filters"))
                displayName = getString(R.string.default_coinfilter_name);
            filterSpinnerAdapter.add(displayName);
            // Takes the index of the entry just added when its stored name equals
            // selectedFilterName. With no match the index stays 0.
            if (filter.getNameValue().equals(selectedFilterName))
                indexToSelect = filterSpinnerAdapter.getCount() - 1;
        }

        filterSpinnerAdapter.notifyDataSetChanged();

        if (filterSpinner.getSelectedItemPosition() == indexToSelect) {
            //selection does not change, so item selected is not fired
            applyFilter(filterSpinnerAdapter.getItem(indexToSelect));
            return;
        }
        // Selecting a different index fires onItemSelected, which calls applyFilter.
        filterSpinner.setSelection(indexToSelect, true);
    }

    /**
     * Transaction body for a rename. It has to run inside executeTransaction because it changes a
     * managed object.
     */
    private void persistFilterName(Realm realm) {
        getCurrentFilter().setNameValue(selectedFilterName);
    }

    /**
     * Transaction body for a duplicate: the detached copy is renamed and stored as a new managed
     * object, which becomes currentFilter.
     */
    private void saveNewFilter(FilterSettings copyOfCurrentFilter, Realm realm) {
        copyOfCurrentFilter.setNameValue(selectedFilterName);
        currentFilter = realm.copyToRealm(copyOfCurrentFilter);
    }

    private void onDuplicateConfirmed(EditText editText, AlertDialog dialog, View v) {
        // Same name rules as onRenameConfirmed: a blank name becomes the default name, and an
        // existing name is rejected with the dialog left open.
        String newName = editText.getText().toString().trim();
        if (newName.isEmpty()) {
            newName = getString(R.string.default_coinfilter_name);
        }

        if (getRealmInstance().where(FilterSettings.class).equalTo("name", newName).count() > 0) {
            //filter with this name already exists, don't change
            Toast.makeText(getActivity(), getString(R.string.entry_with_this_name_already_exists), Toast.LENGTH_SHORT).show();
            return;
        }

        //set FilterSettings to the clone
        FilterSettings copyOfCurrentFilter = getRealmInstance().copyFromRealm(getCurrentFilter());
        selectedFilterName = newName;
        getRealmInstance().executeTransaction(realm -> saveNewFilter(copyOfCurrentFilter, realm));

        // The spinner is rebuilt and selects the new copy through selectedFilterName.
        reloadFilterSpinner();
        dialog.dismiss();
    }

    private void attachDuplicateListener(EditText editText, AlertDialog dialog, DialogInterface dialogInterface) {
        Button b = ((AlertDialog) dialogInterface)
                .getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> onDuplicateConfirmed(editText, dialog, view));
    }

    private void addExchangeTag(String exchangeId, boolean isSelected) {
        // An empty id, or a null getActivity(), adds no tag.
        if (exchangeId.isEmpty() || getActivity() == null)
            return;

        // The tag view gets a logo address built from the lowercased exchange id.
        final View card = ChainUiUtils.createCloudTagView(exchangeId,
                ApiHosts.url("https://logos.example/api/exchange-logo?exchange=") + exchangeId.toLowerCase(),
                getActivity());

        card.setSelected(isSelected);
        // The id is stored as the view's tag. onExchangeFilterToggled reads it back when the
        // filter is enabled.
        card.setTag(exchangeId);
        card.setOnClickListener(v -> onExchangeTagClick(exchangeId, v));
        card.findViewById(R.id.item_cloud_tag_delete)
                .setOnClickListener(v -> onExchangeTagRemove(card, exchangeId, v));

        // Inserts before the last child, so the add button at the end of the cloud stays last.
        exchangeTagCloud.addView(card, exchangeTagCloud.getChildCount() - 1);
    }

    private void onExchangeTagRemove(View card, String exchangeId, View v) {
        // The tag view is removed even when the filter does not hold the id. The filter and the
        // list change only when it does.
        exchangeTagCloud.removeView(card);
        if (getCurrentFilter().containsName(exchangeId)) {
            getCurrentFilter().removeNameFiltered(exchangeId);
            getCurrentFilter().refreshMatchedNames();
            updateTickerList(coins, false);
            hideKeyboard();
        }
    }

    private void onExchangeTagClick(String exchangeId, View v) {
        // The filter gets the new state, the opposite of the current selection, before the view
        // flips to match.
        getCurrentFilter().updateExchangeName(exchangeId, !v.isSelected());
        getCurrentFilter().refreshMatchedNames();
        v.setSelected(!v.isSelected());

        updateTickerList(coins, false);

        hideKeyboard();
    }

    private void hideKeyboard() {
        // Returns early when the fragment is detached or before onViewCreated has bound
        // searchingLayout.
        if (getActivity() == null || getView() == null || searchingLayout == null)
            return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // Also removes focus from whichever search bar child held it.
        if (searchingLayout.getFocusedChild() != null)
            searchingLayout.getFocusedChild().clearFocus();
    }

    private void updateBadgeVisibility() {
        if (badgeView != null) {
            // The badge is hidden only in the default state: no active filter and sort code 6. For
            // example, sort 5, market cap ascending, shows the badge.
            boolean defaultSorted = !getCurrentFilter().isFilterActive()
                    && Prefs.getInt("sortBy", 6) == 6;
            badgeView.setVisibility(defaultSorted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The filter is looked up again when it is null or isValid() is false. Lookup order: the default
     * name from Prefs, then the first stored filter, then a new default filter created in a
     * transaction. Prefs is then pointed at the chosen name so the next lookup finds it directly.
     */
    private FilterSettings getCurrentFilter() {
        if (currentFilter == null || !currentFilter.isValid()) {
            final String defaultFilterName = Prefs.getString("default_coinfilter", getString(R.string.default_coinfilter_name));
            currentFilter = getRealmInstance().where(FilterSettings.class).equalTo("name", defaultFilterName).findFirst();

            if (currentFilter == null) {
                if (getRealmInstance().where(FilterSettings.class).count() > 0) {
                    currentFilter = getRealmInstance().where(FilterSettings.class).findFirst();
                }

                if (currentFilter == null) {
                    //create default filter
                    Realm realm = getRealmInstance();
                    realm.executeTransaction(this::createDefaultFilter);
                }
                // Reached only when the stored default name matched nothing. The pref now names
                // whichever filter was picked or created.
                Prefs.putString("default_coinfilter", currentFilter.getNameValue());
            }
            // refreshMatchedNames runs after each reload, as it does after every name change
            // elsewhere.
            currentFilter.refreshMatchedNames();
        }
        return currentFilter;
    }

    /**
     * Every Realm query and transaction in this class goes through this accessor.
     */
    private Realm getRealmInstance() {
        return AnalyticsTracker.getRealm();
    }

    /**
     * Transaction body: stores a new filter under the localized default name and makes it current.
     */
    private void createDefaultFilter(Realm realm) {
        currentFilter = realm.copyToRealm(new FilterSettings(getString(R.string.default_coinfilter_name)));
    }

    /**
     * Choosing a filter also makes it the default that onCreate and getCurrentFilter load next time.
     */
    private void applyFilter(String nameToSelect) {
        selectedFilterName = nameToSelect;
        Prefs.putString("default_coinfilter", selectedFilterName);

        Realm realm = getRealmInstance();
        // The name comes from a spinner item. When no stored filter has that name, currentFilter
        // is null and getCurrentFilter below falls back as its own comment describes.
        currentFilter = realm.where(FilterSettings.class).equalTo("name", selectedFilterName).findFirst();
        filterSpinnerAdapter.notifyDataSetChanged();

        //update UI to filter's settings
        if (getView() != null) {
            // setHidden(true) and setHidden(false) bracket the field and checkbox updates below.
            // Those updates fire the text watchers and check listeners, which write into this same
            // filter.
            getCurrentFilter().setHidden(true);

            NumberFormat format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(false);
            EditText priceLow = getView().findViewById(R.id.edit_price_low);
            double priceLowValue = getCurrentFilter().getPriceLow();
            // Bounds at their open defaults are shown as empty fields: 0 for the price, cap and
            // volume lows, Double.MAX_VALUE for every high, and -Double.MAX_VALUE for the change
            // lows.
            priceLow.setText(priceLowValue == 0 ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getPriceLow()));
            EditText priceHigh = getView().findViewById(R.id.edit_price_high);
            priceHigh.setText(getCurrentFilter().getPriceHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getPriceHigh()));
            EditText capLow = getView().findViewById(R.id.edit_cap_low);
            capLow.setText(getCurrentFilter().getCapLow() == 0 ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getCapLow()));
            EditText capHigh = getView().findViewById(R.id.edit_cap_high);
            capHigh.setText(getCurrentFilter().getCapHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getCapHigh()));
            EditText volLow = getView().findViewById(R.id.edit_vol_low);
            volLow.setText(getCurrentFilter().getVolumeLow() == 0 ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getVolumeLow()));
            EditText volHigh = getView().findViewById(R.id.edit_vol_high);
            volHigh.setText(getCurrentFilter().getVolumeHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getVolumeHigh()));
            EditText hour1Low = getView().findViewById(R.id.edit_1h_low);
            hour1Low.setText(getCurrentFilter().getHourChangeLow() == -Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getHourChangeLow()));
            EditText hour1High = getView().findViewById(R.id.edit_1h_high);
            hour1High.setText(getCurrentFilter().getHourChangeHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getHourChangeHigh()));
            EditText day1Low = getView().findViewById(R.id.edit_1d_low);
            day1Low.setText(getCurrentFilter().getDayChangeLow() == -Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getDayChangeLow()));
            EditText day1High = getView().findViewById(R.id.edit_1d_high);
            day1High.setText(getCurrentFilter().getDayChangeHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getDayChangeHigh()));
            EditText day7Low = getView().findViewById(R.id.edit_7d_low);
            day7Low.setText(getCurrentFilter().getWeekChangeLow() == -Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getWeekChangeLow()));
            EditText day7High = getView().findViewById(R.id.edit_7d_high);
            day7High.setText(getCurrentFilter().getWeekChangeHigh() == Double.MAX_VALUE ? "" : ChainUiUtils.formatDecimal(format, getCurrentFilter().getWeekChangeHigh()));

            //remove all tags until just add button remains
            while (exchangeTagCloud.getChildCount() > 1) {
                // Removes index 0 until one child is left. That child is the add button, which
                // addExchangeTag keeps last.
                exchangeTagCloud.removeViewAt(0);
            }

            for (String exchangeId : getCurrentFilter().getNameSet()) {
                // Each stored exchange id gets a tag, selected when containsExchangeName returns
                // true for it.
                addExchangeTag(exchangeId, getCurrentFilter().containsExchangeName(exchangeId));
            }

            //init cached exchange set
            getCurrentFilter().refreshMatchedNames();

            //set checkbox value
            CheckBox priceCheckBox = getView().findViewById(R.id.filter_price_checkbox).findViewById(R.id.checkbox);
            // Checkbox states are set after the fields, so the check listeners read the new
            // filter's bounds from the fields.
            priceCheckBox.setChecked(getCurrentFilter().isPriceFilterEnabled());
            CheckBox capCheckBox = getView().findViewById(R.id.filter_cap_checkbox).findViewById(R.id.checkbox);
            capCheckBox.setChecked(getCurrentFilter().isCapFilterEnabled());
            CheckBox volCheckBox = getView().findViewById(R.id.filter_vol_checkbox).findViewById(R.id.checkbox);
            volCheckBox.setChecked(getCurrentFilter().isVolumeFilterEnabled());
            CheckBox hour1CheckBox = getView().findViewById(R.id.filter_1h_checkbox).findViewById(R.id.checkbox);
            hour1CheckBox.setChecked(getCurrentFilter().isHourChangeFilterEnabled());
            CheckBox day1CheckBox = getView().findViewById(R.id.filter_1d_checkbox).findViewById(R.id.checkbox);
            day1CheckBox.setChecked(getCurrentFilter().isDayChangeFilterEnabled());

            //set checkbox value
            CheckBox day7CheckBox = getView().findViewById(R.id.filter_7d_checkbox).findViewById(R.id.checkbox);
            day7CheckBox.setChecked(getCurrentFilter().isWeekChangeFilterEnabled());

            CheckBox exchangeCheckBox = getView().findViewById(R.id.filter_exchange_checkbox).findViewById(R.id.checkbox);
            exchangeCheckBox.setChecked(getCurrentFilter().isExchangeFilterEnabled());

            getCurrentFilter().setHidden(false);

            // Filters the list once more after all the listeners have run.
            updateTickerList(coins, false);
        }
    }

    private void updateCurrencyLabels(View view) {
        // Also updates the field, so later uses pick up the new symbol.
        currencySymbol = ChainUiUtils.getCurrencySymbol(Prefs.getCurrency());

        TextView tvLow = view.findViewById(R.id.edit_price_label2);
        tvLow.setText(currencySymbol);
        TextView tvCapLow = view.findViewById(R.id.edit_cap_label2);
        tvCapLow.setText(currencySymbol);
        TextView tvVolHigh = view.findViewById(R.id.edit_vol_label2);
        tvVolHigh.setText(currencySymbol);
    }

    @Override
    public void onDeleteAlertSelected() {
        // Leaves this screen by starting MainActivity with the deleteAlert extra. getActivity()
        // must not be null here.
        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        intent.putExtra("deleteAlert", "deleteAlert");
        startActivity(intent);
    }

    @Override
    public void onScreenShown() {
        if (tickerAdapter != null) {
            // The adapter reloads its stored settings each time the screen is shown.
            tickerAdapter.loadSettings();
        }
        // Exchange pairs load only with the entitlement, at least one stored pair and the pref
        // switched on. The pref defaults to the entitlement value.
        if (BillingUtils.hasExchangePairs() && getRealmInstance().where(FavoritePair.class).count() > 0
                && Prefs.getBoolean("favoriteExchangePairs", BillingUtils.hasExchangePairs())) {
            loadExchangePairs();
        }
        // Starts the timed refresh chain. onPause removes it again.
        handler.postDelayed(priceUpdateRunnable, updateIntervalMs);
        // Immediate refresh with the spinner. Because of the interval check, it fetches only when
        // the last update is old enough.
        refreshPrices(true, true);
        refreshMarquee();
    }
}
