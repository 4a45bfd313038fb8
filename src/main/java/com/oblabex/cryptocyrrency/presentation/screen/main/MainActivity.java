/*
 * Runs the app's main screen: a navigation drawer whose entries swap fragments into one
 * placeholder, a banner ad area for users whose plan is not unlimited, and an about dialog that
 * can mail a diagnostics report. onCreate runs the startup sequence: ad consent, the onboarding
 * redirect, routing from intent extras or the saved tab, one-time topic subscriptions, then
 * version, notice, deep-link and menu setup. selectedNavItem is the state most methods share: each
 * show method sets it, onSaveInstanceState stores it, and onBackPressed maps it back to a
 * home-screen index. Drawer taps are held in pendingNavItem until the drawer has closed. Results
 * from the settings and promotion screens come back through onActivityResult.
 */
package com.oblabex.cryptocyrrency.presentation.screen.main;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.appsflyer.deeplink.DeepLink;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import unnamed.BenefitsFragment;
import unnamed.MarketAnalysisFragment;
import unnamed.VersionInfo;
import unnamed.BillingUtils;
import unnamed.DateHelper;
import com.oblabex.cryptocyrrency.presentation.ui.OnboardingActivity;
import com.oblabex.cryptocyrrency.presentation.ui.short_interstitals.ShortInterstitials;
import unnamed.ApiKeys;
import unnamed.BillingManager;
import unnamed.BaseActivity;
import unnamed.DebugConfig;
import unnamed.DeepLinkParser;
import unnamed.PlanLimits;
import unnamed.WebViewFragment;
import unnamed.NotificationPolicy;
import unnamed.UriReceiver;
import unnamed.DeepLinkReceiver;
import unnamed.FragmentType;
import unnamed.AppPrefs;
import unnamed.FeatureToggles;
import unnamed.BlockstoreSync;
import unnamed.TopicSuffixProvider;
import unnamed.SettingKey;
import unnamed.SyncHelper;
import unnamed.Key;
import unnamed.CurrencyConverterFragment;
import unnamed.Prefs;
import unnamed.AdManager;
import unnamed.GiveawayState;
import unnamed.AlertListFragment;
import unnamed.PriceAlert;
import unnamed.PurchaseSource;
import unnamed.FeatureType;
import unnamed.AnalyticsEvent;
import unnamed.NetworkStatus;
import unnamed.PortfolioFragment;
import unnamed.LinkOpener;
import unnamed.NotificationTopic;
import unnamed.ColorUtils;
import unnamed.Connection;
import unnamed.Wallet;
import unnamed.AnalyticsParam;
import unnamed.FeedbackHelper;
import unnamed.CoinMarket;
import unnamed.TickerFragment;
import unnamed.Analytics;
import unnamed.PlanTier;
import unnamed.BillingCycle;
import unnamed.ToastUtils;
import unnamed.PurchaseRequest;
import unnamed.PurchaseType;
import unnamed.BlockstoreRestorer;
import unnamed.ActionEvent;
import unnamed.EventName;
import unnamed.UpgradeEvent;
import unnamed.GiveawayFragment;
import unnamed.DebugFragment;
import unnamed.NoticeDialog;
import unnamed.NoticeLoader;
import unnamed.PendingNotice;
import unnamed.MessariFragment;
import unnamed.ProResearchFragment;
import unnamed.VersionChecker;
import unnamed.RemoteInit;
import unnamed.MainThread;
import unnamed.DestinationNavigator;
import unnamed.PlanDestination;
import unnamed.NotificationSubscriber;
import unnamed.TimeUtils;
import unnamed.TradeViewTipsDialog;
import unnamed.PermissionRequester;
import unnamed.NewsFragment;
import unnamed.BuildFlags;
import unnamed.ChainUiUtils;
import unnamed.UpdatePolicy;
import unnamed.DateUtils;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Per-activity billing helper built with a product lambda that returns null. The about dialog
     * uses it to find the subscription behind the manage button, the diagnostics report uses it to
     * list purchases, and the pro popup uses it to launch a purchase.
     */
    private final BillingManager billingManager = new BillingManager(this,(productId)->null);
    /**
     * Guards MobileAds.initialize. Both onCreate and the consent form callback can reach
     * initMobileAds, and getAndSet makes sure only the first of them initializes.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Identifies the settings screen started by openSettings. onActivityResult acts on result
     * codes 101 and 102 only when they come back under this request code.
     */
    private final int activityRequestCode = 100;
    /** Request code for a promotion's short offer, which answers 103. */
    private final int promoRequestCode = 104;
    private DrawerLayout drawerLayout;
    /**
     * Menu id of the screen now shown; 0 means none yet. It is saved under "lastOpenedView",
     * restored in onCreate and read by onBackPressed.
     */
    private int selectedNavItem = 0;
    /**
     * Menu id tapped while the drawer was open, or -1 when there is none. The drawer's
     * onDrawerClosed opens it and resets it to -1.
     */
    private int pendingNavItem = -1;
    /**
     * Locale code read in onCreate. onRestart compares it with the stored code to decide whether
     * to restart; updateLocale brings it up to date.
     */
    private String locale;
    /**
     * Banner host view, looked up in onCreate and initAdView. hideAdView and showAdView check it
     * for null.
     */
    private FrameLayout adContainer;

    /**
     * Sparkline timescale read in onCreate (default 2). onRestart restarts the activity when the
     * stored value no longer matches it.
     */
    private int sparklineTimescale;
    /**
     * Set in onCreate only when the plan is not unlimited. onConsentFormResult reads it, and that
     * callback is registered only in the same branch.
     */
    private ConsentInformation consentInformation;

    /**
     * Run in onCreate only when no block-store value is stored yet.
     */
    BlockstoreRestorer startupHandler = new BlockstoreSync();

    /**
     * Starts the notice loader. It hands each result to showPendingNotice.
     */
    private void observeNotices(){
        new NoticeLoader().load(this::showPendingNotice);
    }

    /**
     * Shows a dialog with an empty title and the notice's message, but only when the notice is
     * pending. It returns null because the callback has Kotlin's Unit return type.
     */
    private Unit showPendingNotice(PendingNotice notice){
        if (!notice.isPending()) return null;
        new NoticeDialog().show(this,"",notice.getMessage(),()->null);
        return null;
    }

    /**
     * getAndSet returns the old flag, so a second caller sees true and returns without
     * initializing again.
     */
    private void initMobileAds() {
        if (adsInitialized.getAndSet(true)) return;
        MobileAds.initialize(this, initializationStatus -> {});
    }

    /**
     * The UMP library shows the consent form only when one is required, then calls
     * onConsentFormResult either way.
     */
    private void requestConsent() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            this,
            this::onConsentFormResult);
    }

    /**
     * The form error is ignored. Ads start only when the consent state allows ad requests.
     */
    private void onConsentFormResult(FormError formError) {
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Runs the version check. handleVersionCheck receives the result.
     */
    private void observeVersionCheck(){
        new VersionChecker().check(this::handleVersionCheck);
    }

    /**
     * 343 is this build's number, also reported as "App:" in the diagnostics mail. Example: with
     * latest 350 and min 345, the forced dialog appears. With latest 350 and min 340, the optional
     * dialog appears when UpdatePolicy allows it, and the rating dialog appears otherwise. With
     * latest 343 or lower, nothing is shown.
     */
    private Unit handleVersionCheck(VersionInfo info){
        if (343 < info.getLatestVersion()){
            if (343 < info.getMinVersion()){
                showUpdateDialog(true);
            } else if (UpdatePolicy.isUpdateAllowed()){
                // Stores the current time before the optional dialog is shown, through
                // setLastSentNotification.
                AppPrefs.getInstance().setLastSentNotification(TimeUtils.now());
                showUpdateDialog(false);
                onUpdateCheckPassed();
            } else {
                showRatingDialog();
            }
        }
        return null;
    }
    private void onUpdateCheckPassed(){
    }

    /**
     * Attaches the banner only for plans that are not unlimited. It also listens for plan changes
     * so the banner can be removed once a purchase makes the plan unlimited.
     */
    private void initBillingAndAds(){
        if (!PlanLimits.isUnlimited()) initAdView();
        BillingManager.getInstance().addPlanListener(this::onPlanChanged);
    }

    /**
     * Shows the trading menu entry only when the remote flag is on. With the flag off, the item is
     * left as the menu layout defines it.
     */
    private void configureTradingMenuItem(Menu menu){
        boolean showTrading =
            FirebaseRemoteConfig.getInstance().getBoolean("show_menu_trading_entry");
        if (!showTrading)return;
        MenuItem item = menu.findItem(R.id.nav_unizen);
        item.setVisible(showTrading);
        String leftEmoji =
            FirebaseRemoteConfig.getInstance().getString("menu_trading_emoji_prefix");
        String rightEmoji =
            FirebaseRemoteConfig.getInstance().getString("menu_trading_emoji_postfix");
        // Adds the optional remote emoji with a tab on each side. Example: prefix "A", title
        // "Trade", postfix "B" gives "A\tTrade\tB". An empty prefix or postfix adds nothing, not
        // even the tab.
        String title = (!leftEmoji.isEmpty() ?  leftEmoji + "\t" : "") + item.getTitle();
        title = (!rightEmoji.isEmpty() ? title + "\t" + rightEmoji : title);
        item.setTitle(title);
    }

    /**
     * Called by the billing manager whenever the plan changes. It hides ads only if the new plan
     * is unlimited; a change to a limited plan leaves the ads as they are.
     */
    private Unit onPlanChanged(PlanTier plan) {
        if (PlanLimits.isUnlimited()) {
            // Posted to the main thread, because hiding the banner touches views.
            hideAdViewAsync();
        }
        return null;
    }
   
    /**
     * Both link sources go the same way: DeepLinkParser turns the link into a PlanDestination and
     * DestinationNavigator opens it.
     */
    private void setupDeepLinkListeners(){
        new UriReceiver().listen(this,this::onUriReceived);
        new DeepLinkReceiver().listen(this::onDeepLinkReceived);
    }
    
   
    private Unit onUriReceived(Uri uri){
        PlanDestination action = new DeepLinkParser().parseUri(uri);
        new DestinationNavigator(this).navigate(action);
        return null;
    }
    
    private Unit onDeepLinkReceived(DeepLink link){
        PlanDestination action = new DeepLinkParser().parseDeepLink(link);
        new DestinationNavigator(this).navigate(action);
        return null;
    }

    /**
     * Builds the drawer header first and then sets up ads and the plan listener.
     */
    private void setupNavigationAndBilling() {
        setupNavHeader();
        initBillingAndAds();
    }

    /**
     * The debug button is hidden whenever DebugConfig says so. Otherwise it is shown only on debug
     * builds, where it opens the debug screen.
     */
    private void setupDebugButton(){
        Button debugButton = (Button)findViewById(R.id.btnDebugScreen);
        if (DebugConfig.instance.isHidden()) {
            debugButton.setVisibility(View.GONE);
        }else{
            debugButton.setVisibility(BuildFlags.isDebug() ? View.VISIBLE : View.GONE);
            debugButton.setOnClickListener(this::openDebugScreen);
        }
    }

    /**
     * Shows the trade-view tips dialog only to users without an active plan and only while the
     * TradeView feature toggle is off.
     */
    private void showTradeView() {
        if (BillingUtils.hasActivePlan()) return;
        boolean tradeView =
            FeatureToggles.isEnabled(FeatureType.TradeView);
        if (tradeView) return;
        new TradeViewTipsDialog().show(getSupportFragmentManager());
    }

    /**
     * Asks for the notification permission only when the policy requires it. The permission result
     * is not used.
     */
    private void requestNotificationPermission(){
        NotificationPolicy policy = NotificationPolicy.instance;
        if (!policy.isRequired()) return;
        new PermissionRequester(this).request(
            new String[]{Manifest.permission.POST_NOTIFICATIONS},
            s -> null);
    }

    /**
     * Puts the debug screen in the placeholder under the tag "debug". selectedNavItem is left
     * unchanged, so Back handles it as the screen shown before.
     */
    private void openDebugScreen(View view) {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, new DebugFragment(), "debug")
            .commit();
    }

    /**
     * Styles the drawer header by plan. All plans gets a flat background and a text-only label,
     * pro plus gets its gradient and logo, and any other plan gets the upgrade background and pro
     * logo. Tapping the header always opens the upgrade flow.
     */
    private void setupNavHeader() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menuNav        = navigationView.getMenu();
        // Night mode is read from the UI mode bits of the current configuration, so the colors
        // follow the system theme.
        boolean isDarkMode =
            (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES;
        // Puts the pro-plus badge on the menu item at index 3, the index openHomeScreen checks for
        // nav_pro_research. Users who already have all plans get no badge.
        if (!BillingUtils.isAllPlans()) {
            menuNav
                .getItem(3)
                .setActionView(R.layout.pro_plus_badge_actionview);
        }            

        View headerView     = navigationView.getHeaderView(0);
        ViewGroup layout          = headerView.findViewById(R.id.headerPlanLayout);
        ImageView logoImage = headerView.findViewById(R.id.menu_nav_header_logo);
        TextView statusText = headerView.findViewById(R.id.tv_menu_nav_header);
        if (BillingUtils.isAllPlans()) {
            if (isDarkMode) {
                layout.setBackgroundColor(
                    ColorUtils.getColor(MainActivity.this, R.color.grey_shark));
            }else {
                layout.setBackgroundColor(ColorUtils.getColor(
                    MainActivity.this, R.color.filter_button_tint_default));
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout
                .LayoutParams) statusText.getLayoutParams();
            // Converts 27 dp to pixels, rounded to the nearest pixel. Example: density 2.0 gives
            // 54.5, which truncates to 54. The label takes the logo's place because the logo is
            // hidden here.
            int pxForLeftMargin =
                (int)(27 * getResources().getDisplayMetrics().density + 0.5f);
            params.setMarginStart(pxForLeftMargin);
            statusText.setLayoutParams(params);

            statusText.setText(R.string.all_plans);
            logoImage.setVisibility(View.GONE);
        }else if (BillingUtils.isProPlus()) {
            if (isDarkMode) {
                layout.setBackgroundResource(
                    R.drawable.pro_plus_gradient_drawable_night);
            }else {
                layout.setBackgroundResource(
                    R.drawable.pro_plus_gradient_drawable);
            }
            logoImage.setImageResource(R.drawable.pro_plus_logo_menu_nav_header);
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            layout.setBackgroundResource(R.drawable.bg_upgrade_to_pro_menu);
            logoImage.setImageResource(R.drawable.pro_logo_menu_nav_header);
            logoImage.setVisibility(View.VISIBLE);
        }

        layout.setOnClickListener(this::onUpgradeMenuClicked);
    }

    /**
     * Logs the user's plan name with the upgrade event, then opens the upgrade flow.
     */
    private void onUpgradeMenuClicked(View v){
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().getAnalyticsName());
        Analytics.logEvent(EventName.MainMenuUpGradeToPro, event);
        openUpgradeFlow();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the ad providers, attaches the banner to its container and requests an ad. Called from
     * initBillingAndAds and when settings return result 102.
     */
    private void initAdView() {
        adContainer = findViewById(R.id.ad_view_container);
        AdManager.getInstance().loadProviders(this);
        AdManager.getInstance().attachBanner(adContainer);
        AdManager.getInstance().loadAd(this);
    }

    /**
     * Hides the banner on the main thread through MainThread.post.
     */
    private void hideAdViewAsync() {
        MainThread.post(() -> this.hideAdView());
    }

    /**
     * Hides the container if it was found, then destroys the ad manager's ads. Returns null for
     * the Kotlin callback type.
     */
    private Unit hideAdView() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        AdManager.getInstance().destroy();
        return null;
    }

    /**
     * Shows the banner again for plans that are not unlimited. showNavItem calls it on every
     * navigation, so a limited user sees the banner on each screen.
     */
    public void showAdView(){
        if (!PlanLimits.isUnlimited() && adContainer!=null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the ad manager's ads before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        AdManager.getInstance().destroy();
        super.onDestroy();
    }

    /**
     * Pauses ads while the activity is in the background; onResume resumes them.
     */
    @Override
    public void onPause() {
        AdManager.getInstance().pause();
        super.onPause();
    }

    /**
     * Opens the alert list in delete mode when the intent carries "deleteAlert" with that same
     * string as its value. The extra is not removed here, so it is checked again on each resume
     * with this intent.
     */
    @Override
    protected void onResume() {
        if (getIntent() != null && Objects.equals(getIntent().getStringExtra("deleteAlert"),
                "deleteAlert")){
            showAlertsListWithDelete();
        }
        super.onResume();

        // The banner is attached and loaded again on every resume for limited plans, as onCreate
        // sets it up. This uses adContainer, which onCreate looks up.
        AdManager.getInstance().resume();
        if (!PlanLimits.isUnlimited()) {
            AdManager.getInstance().attachBanner(adContainer);
            AdManager.getInstance().loadAd(this);
        }
        updateSettingsBadge();
    }

    /**
     * Inflates a new action view for the settings entry on each call and shows its badge until
     * settings have been opened once. openSettings sets that flag, and the next resume hides the
     * badge.
     */
    private void updateSettingsBadge() {
        View actionView = LayoutInflater.from(this).inflate(
            R.layout.setting_side_menu_item_layout, null, false);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menuNav = navigationView.getMenu();
        MenuItem nav_settings = menuNav.findItem(R.id.nav_settings);
        nav_settings.setActionView(actionView);
        ImageView ivBadge = (ImageView) nav_settings.getActionView()
            .findViewById(R.id.ivBadge);
        if (!AppPrefs.getInstance().isSettingSideMenuOpened()){
            ivBadge.setVisibility(View.VISIBLE);
        }else{
            ivBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the theme before super.onCreate so it is in place before any view is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();

        super.onCreate(savedInstanceState);
        // A launch from the launcher opens onboarding until it was shown once; it ends by starting
        // this activity again.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !Prefs.getBoolean("onboardingShown", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // === Ads Setup ===
        if (!PlanLimits.isUnlimited()) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::requestConsent,
                formError -> {});
            if (consentInformation.canRequestAds()) {
                initMobileAds();
            }
        }

        // === Remote Config ===
        ApiKeys.setRemoteConfigDefaults(R.xml.remote_config_defaults);

        AppPrefs.getInstance().getBlockStoreUniqueValue();
        // A block-store value is restored only when none is stored locally.
        if (AppPrefs.getInstance().getBlockStoreUniqueValue().isEmpty()) {
            startupHandler.restore(this);
        }

        new RemoteInit().start();

        // Snapshots compared in onRestart to detect a change made in settings.
        sparklineTimescale = Prefs.getInt("sparklineTimescale", 2);
        locale = Prefs.getLocaleCode();

        // === Navigation Drawer ===
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {

            // Opens the screen tapped in onNavigationItemSelected only after the close animation
            // has ended. Resetting to -1 keeps a later plain close from opening it again.
            @Override
            public void onDrawerClosed(View drawerView) {
                if (pendingNavItem != -1) {
                    showNavItem(pendingNavItem);
                    pendingNavItem = -1;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any drag of the drawer clears focus and hides the soft keyboard, so an open text
                // field's keyboard does not stay over the drawer. The logo touch listener is set
                // again on each slide event.
                if (slideOffset != 0) {
                    View currentFucus = getCurrentFocus();
                    if (currentFucus != null) {
                        currentFucus.clearFocus();
                        InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(currentFucus.getWindowToken(), 0);
                        }
                    }

                    ImageView logo = drawerView.findViewById(R.id.logo_image);
                    if (logo != null) {
                        logo.setOnTouchListener(this::onLogoClick);
                    }
                }

                super.onDrawerSlide(drawerView, slideOffset);
            }

            // Returns false so the touch goes on to the view's normal handling after the event is
            // logged.
            private boolean onLogoClick(View view, MotionEvent event){
                Analytics.logEvent(EventName.MainMenuLogoLink);
                return false;
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toolbar toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        // === Ad View Init ===
        adContainer = findViewById(R.id.ad_view_container);

        // === App Launch Routing ===
        CoinMarket.prepare(null);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On a fresh start, the "fragmentToOpen" extra picks the first screen, and any unknown
        // value falls back to the home screen. The extra is removed afterwards, so a restart by
        // onRestart, which reuses this intent, does not route again.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("fragmentToOpen")) {
                String fragmentToOpen = getIntent().getStringExtra("fragmentToOpen");
                switch (fragmentToOpen) {
                    case "marketanalysis":
                        showMarketAnalysis();
                        break;

                    case "portfolio":
                        showPortfolio();
                        break;

                    case "news":
                        showNews(
                            getIntent().getStringExtra("url"),
                            getIntent().getStringExtra("publisher"),
                            getIntent().getStringExtra("title"));
                        break;

                    // Opens the home screen underneath and then starts the upgrade flow on top of
                    // it.
                    case "upgradetopro":
                        // Open Default Tab
                        openHomeScreen();
                        openUpgradeFlow();
                        break;

                    default:
                        openHomeScreen();
                        break;
                }
                getIntent().removeExtra("fragmentToOpen");
            } else {
                // With no routing extra, the home screen opens and the promotion offer may follow
                // if its conditions hold.
                openHomeScreen();
                showPromoOffer();
            }
            //Subscribe for notifications upon open of the app
            NotificationSubscriber subscriber = new NotificationSubscriber(this);
            subscriber.subscribe();

            // Run only on first time instalation!!
            if (!Prefs.getBoolean("newsSubscribedFirstTime", false)) {
                ChainUiUtils.subscribeNewsByFrequency(2);
                Prefs.putBoolean("newsSubscribedFirstTime", true);
            }
            // Run only on first time instalation!!
            if (!Prefs.getBoolean("promoSubscribedFirstTimeV3", false)) {
                ChainUiUtils.subscribePromotions(this);
                Prefs.putBoolean("promoSubscribedFirstTimeV3", true);
            }
            // Run only on first time instalation!!
            if (!Prefs.getBoolean("marketMovementsSubscribedFirstTime",false)){

                // The topic name is the market-movements topic with TopicSuffixProvider's suffix
                // appended.
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(String.format("%s%s",
                        NotificationTopic.MarketMovements.getTopic(),
                        TopicSuffixProvider.getSuffix()));

                Prefs.putBoolean("marketMovementsSubscribedFirstTime", true);
            }

            // Run only on first time instalation!!
            if (!Prefs.getBoolean("generalMessagesSubscribedFirstTime",false)){
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(NotificationTopic.General.getTopic());
                Prefs.putBoolean("generalMessagesSubscribedFirstTime", true);
            }

            // Network monitoring starts only on a fresh start, not on recreation.
            NetworkStatus.startMonitoring(App.getAppContext());
            NetworkStatus.refresh(App.getAppContext());

        } else {
            // Restore last opened tab
            selectedNavItem = savedInstanceState.getInt("lastOpenedView");
            showNavItem(selectedNavItem);
            // On recreation, "upgradetopro" is the only routing value still acted on.
            if (getIntent().hasExtra("fragmentToOpen")) {
                String fragmentToOpen = getIntent().getStringExtra("fragmentToOpen");
                switch (fragmentToOpen) {
                    case "upgradetopro":
                        openUpgradeFlow();
                        break;
                }
                getIntent().removeExtra("fragmentToOpen");
            }
        }
        
        // Analytics event passed in the intent
        if (getIntent().hasExtra("analyticsEvent")){
            if (getIntent().hasExtra("analyticsParams")) {
                Analytics.logBundleEvent(
                    Objects.requireNonNull(getIntent().getStringExtra("analyticsEvent")),
                    Objects.requireNonNull(getIntent().getBundleExtra("analyticsParams")));
                getIntent().removeExtra("analyticsParams");
            }else {
                Analytics.logCustomEvent(
                    Objects.requireNonNull(getIntent().getStringExtra("analyticsEvent")));
            }
            getIntent().removeExtra("analyticsEvent");
        }
        // Runs after routing, so these checks and dialogs appear above whichever screen was
        // opened.
        observeVersionCheck();
        observeNotices();
        setupDeepLinkListeners();
        setupNavigationAndBilling();
        setupDebugButton();
        showTradeView();
        requestNotificationPermission();

        // The giveaway and trading entries are set up on the same drawer menu that handles
        // selection.
        Menu menu = navigationView.getMenu();
        setupGiveawayMenu(menu);
        configureTradingMenuItem(menu);
    }

    /**
     * Returning true marks the tapped item as selected in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The selected item is opened once the drawer has closed.
        pendingNavItem = item.getItemId();

        // Close the navigation drawer
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Maps a drawer menu id to the method that shows its screen. 0 means nothing to show. The pro
     * research entry picks a screen by plan: the three ProPlus plans get showProPlusResearch, and
     * every other plan gets showProResearch.
     */
    private void showNavItem(int navId) {
        if (navId == 0) {
            return;
        }

        showAdView();

        switch (navId) {
            case R.id.nav_settings:
                openSettings();
                break;
            case R.id.nav_about:
                showAboutDialog();
                break;
            case R.id.nav_coins:
                showCoinsList();
                break;
            case R.id.nav_alerts:
                showAlertsList();
                break;
            case R.id.nav_marketanalysis:
                showMarketAnalysis();
                break;
            case R.id.nav_portfolio:
                showPortfolio();
                break;
            case R.id.nav_benefits:
                showBenefits();
                break;
            case R.id.nav_news:
                showNews(null, null, null);
                break;
            case R.id.nav_giveaway:
                openGiveaway();
                break;
            case R.id.nav_converter:
                showConverter();
                break;
            case R.id.nav_unizen:
                showUnizenWidget();
                break;
            case R.id.nav_pro_research:
                switch (AppPrefs.getPlan()) {
                    case ProPlus:
                    case ProPlusYearly:
                    case ProPlusYearlySwapStakers:
                        showProPlusResearch();
                        break;
                    default:
                        showProResearch();
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Restart the activity if the sparkline timescale or the locale changed
    @Override
    public void onRestart() {
        super.onRestart();
        // Example: the timescale was 2 when the activity was created and settings stored 1, so
        // settingsChanged is true. The activity finishes and starts again with the same intent and
        // fade animations, rebuilding every screen.
        boolean settingsChanged = sparklineTimescale != Prefs.getInt("sparklineTimescale",
            2) ||
            !locale.equals(Prefs.getLocaleCode());

        if (!settingsChanged){
            return;
        }
        Intent intent = getIntent();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The "homescreen" pref is an index into the drawer menu: 0 coins, 1 portfolio, 2 alerts, 3
     * pro research, 4 news, 5 converter, 6 market analysis. Any other value opens coins. The item
     * at that index is checked, and onBackPressed uses the same mapping in reverse. Example: 4
     * checks item 4 and opens news.
     */
    private void openHomeScreen(){
        NavigationView navigationView   = findViewById(R.id.nav_view);
        int index = Prefs.getInt("homescreen", 0);
        switch (index) {
            case 1:
                selectedNavItem = R.id.nav_portfolio;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            case 2:
                selectedNavItem = R.id.nav_alerts;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            case 3:
                selectedNavItem = R.id.nav_pro_research;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            case 4:
                selectedNavItem = R.id.nav_news;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            case 5:
                selectedNavItem = R.id.nav_converter;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            case 6:
                selectedNavItem = R.id.nav_marketanalysis;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
            default:
                selectedNavItem = R.id.nav_coins;
                navigationView.getMenu().getItem(index).setChecked(true);
                break;
        }
        showNavItem(selectedNavItem);
        showAdView();
    }

    /**
     * Shows the menu item at index 7 only while the giveaway is running and claimable. When a
     * launch is pending, the launch pref is cleared before the giveaway opens, so it opens by
     * itself only once for each time the flag is set.
     */
    private void setupGiveawayMenu(Menu menu){
        GiveawayState state = GiveawayState.instance;
        if(state.isRunning() && state.isClaimable()){
            MenuItem giveawayMenu = menu.getItem(7);
            giveawayMenu.setVisible(true);
        }
        if(state.shouldLaunch()){
            Prefs.putBoolean(SettingKey.GiveawayLaunch.getKey(), false);
            openGiveaway();
        }
    }

    /**
     * Call this after changing the locale yourself, so onRestart does not treat the new
     * locale as a change and restart the activity.
     */
    /**
     * Sets the coin list's title again, after the list changed what it shows (its currency).
     */
    public void refreshTitle() {
        setTitle(R.string.full_list);
    }

    public void updateLocale() {
        locale = Prefs.getLocaleCode();
    }

    /**
     * Builds the about dialog: version label, current plan with its billing cycle, upgrade and
     * manage-subscription controls, links, share, and a contact button controlled remotely. Five
     * taps on the plan label open the promo code prompt. Repeated taps on the logo start the
     * diagnostics e-mail.
     */
    private void showAboutDialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.popup_about);
        ImageView closeImageView = (ImageView) d.findViewById(R.id.close);
        closeImageView.setOnClickListener(v -> {
            d.dismiss();
            Analytics.logEvent(ActionEvent.AboutClose);
        });

        TextView vn = (TextView) d.findViewById(R.id.versionName);
        vn.setText("v3.6.9");
        vn.setOnClickListener(view -> {
            AnalyticsEvent event = new AnalyticsEvent();
            event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().getAnalyticsName());
            Analytics.logEvent(EventName.AboutUpGrade, event);
        });

        // Example: a monthly plan shows its name followed by " (monthly)". A plan with neither a
        // monthly nor a yearly cycle shows the name alone.
        String cycle = "";
        if (AppPrefs.getPlan().getBillingCycle() == BillingCycle.Monthly) {
            cycle = " (" +getString(R.string.monthly).toLowerCase() + ")";
        }else if (AppPrefs.getPlan().getBillingCycle() == BillingCycle.Yearly) {
            cycle = " (" +getString(R.string.annually).toLowerCase() + ")";
        }
        TextView currentPlan = d.findViewById(R.id.tvCurrentPlan);
        currentPlan.setText(AppPrefs.getPlan().getAnalyticsName() + cycle);

        // A one-element array lets the click lambda change the count. A new counter is made each
        // time the dialog opens, so taps do not carry over between dialogs.
        final int[] selectPlanTapCounter = {0};
        currentPlan.setOnClickListener(view -> onPromoTapCounted(selectPlanTapCounter, view));

        ViewGroup upgradeToProLayout = d.findViewById(R.id.upgradeToProLayout);
        Button mangeSubscriptionButton = d.findViewById(R.id.manage_subscription_button);

        // Pro plus keeps the upgrade row but hides its pro icon. All plans hides the upgrade row.
        // Any other plan shows the upgrade row and hides the manage-subscription button.
        if (BillingUtils.isProPlus() || BillingUtils.isAllPlans()) {
            if (BillingUtils.isProPlus()) {
                upgradeToProLayout.setVisibility(View.VISIBLE);
                ((ImageView)d.findViewById(R.id.pro_mode_icon))
                    .setVisibility(View.GONE);
            } else {
                upgradeToProLayout.setVisibility(View.GONE);
            }
        } else {
            upgradeToProLayout.setVisibility(View.VISIBLE);
            mangeSubscriptionButton.setVisibility(View.GONE);
        }

        upgradeToProLayout.setOnClickListener(this::onUpgradeFlowClicked);

        // The subscription query returns asynchronously. The manage button gets a click action
        // only if at least one subscription is found.
        billingManager.queryPurchases(PurchaseType.Subs, purchases -> bindManageSubscription(mangeSubscriptionButton, purchases));

        TextView twitterLink = d.findViewById(R.id.twitterLink);
        Linkify.addLinks(twitterLink, Linkify.ALL);
        twitterLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning false lets LinkMovementMethod still open the link after the touch is logged.
        // The same pattern repeats for each link below.
        twitterLink.setOnTouchListener((view, motionEvent) -> {
                Analytics.logEvent(ActionEvent.AboutTCATwitterLink);
                return false;
        });

        TextView termsOfService = d.findViewById(R.id.termsOfServiceLink);
        Linkify.addLinks(termsOfService, Linkify.ALL);
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfService.setOnTouchListener((view, motionEvent) -> {
                Analytics.logEvent(ActionEvent.AboutTermsOfServiceLink);
                return false;
            });
        TextView privacyPolicy = d.findViewById(R.id.privacyPolicyLink);
        Linkify.addLinks(privacyPolicy, Linkify.ALL);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setOnTouchListener((view, motionEvent) -> {
                Analytics.logEvent(ActionEvent.AboutPrivacyPolicyLink);
                return false;
        });
        TextView FAQ = d.findViewById(R.id.FAQLink);
        Linkify.addLinks(FAQ, Linkify.ALL);
        FAQ.setMovementMethod(LinkMovementMethod.getInstance());
        FAQ.setOnTouchListener((view, motionEvent) -> {
                Analytics.logEvent(ActionEvent.AboutFAQLink);
                return false;
            });
        TextView massariLink = d.findViewById(R.id.massariLink);
        Linkify.addLinks(massariLink, Linkify.ALL);
        massariLink.setMovementMethod(LinkMovementMethod.getInstance());
        massariLink.setOnTouchListener((view, motionEvent) -> {
                Analytics.logEvent(ActionEvent.AboutMassariLink);
                return false;
            });

        // Repeated taps on the logo open the diagnostics e-mail
        FirebaseRemoteConfig remoteConfig =
            FirebaseRemoteConfig.getInstance();
        ImageView logo = (ImageView) d.findViewById(R.id.about_logo);
        final int[] count = {0};
        logo.setOnClickListener(view -> onAboutLogoTapped(remoteConfig, count, view));

        Button shareButton = d.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this::onShareAppClicked);

        // Contact Us button, remote configurable
        Button reportButton = (Button) d.findViewById(R.id.report_button);
        boolean show = remoteConfig.getBoolean("show_contact_button");
        if (show) {
            reportButton.setOnClickListener(this::onContactUsClicked);
        } else {
            reportButton.setVisibility(View.GONE);
        }

        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        d.show();
        Analytics.logEvent(EventName.MenuAbout);
    }

    /// Share App
    private void shareApp()
    {
        Analytics.logEvent(ActionEvent.ActionShareApp);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"https://download.example/android");
        shareIntent.setType("text/plain");


        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent,getString(R.string.button_share)));
        }
    }

    /**
     * Reuses the fragment held under the tag "alertlist" if there is one. Otherwise a new list is
     * created.
     */
    private void showAlertsList() {
        AlertListFragment fragment = (AlertListFragment) getSupportFragmentManager().findFragmentByTag("alertlist");
        if (fragment == null) {
            fragment = new AlertListFragment();
        }

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "alertlist")
            .commit();
        setTitle(R.string.alerts);
        selectedNavItem = R.id.nav_alerts;
        Analytics.logEvent(EventName.MenuAlertList);
    }

    /**
     * Opens the alert list with the "deleteAlert" extra passed to a newly created fragment. A
     * fragment found under "alertlist" is reused and does not receive the extra.
     */
    private void showAlertsListWithDelete() {
        AlertListFragment fragment = (AlertListFragment) getSupportFragmentManager().findFragmentByTag("alertlist");
        if (fragment == null) {
            fragment = AlertListFragment.newInstance(getIntent().getStringExtra("deleteAlert"));
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "alertList")
                .commit();
        setTitle(R.string.alerts);
        selectedNavItem = R.id.nav_alerts;
        Analytics.logEvent(EventName.MenuAlertList);
    }

    /**
     * A "timescale" extra always makes a new fragment with that timescale (default 2), even when
     * one already exists. Without the extra, an existing fragment is reused.
     */
    public void showMarketAnalysis(){
        MarketAnalysisFragment fragment = (MarketAnalysisFragment) getSupportFragmentManager()
            .findFragmentByTag("marketanalysis");
        if (fragment == null || getIntent().hasExtra("timescale")) {
            fragment = new MarketAnalysisFragment(getIntent().getIntExtra("timescale", 2));
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "marketanalysis")
                .commit();
        setTitle(R.string.menu_entry_market_analysis);
        selectedNavItem = R.id.nav_marketanalysis;
        Analytics.logEvent(EventName.MenuMarketAnalysis);
    }

    /**
     * A non-null url queues that article on the fragment before it is shown. The drawer passes
     * nulls, which opens the plain feed.
     */
    public void showNews(String url, String publisher, String title){
        NewsFragment fragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news");
        if (fragment == null) {
            fragment = new NewsFragment();
        }

        if (url != null) {
            fragment.setPendingArticle(url, publisher, title);
        }

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "news")
            .commit();
        setTitle(R.string.menu_entry_news);
        selectedNavItem = R.id.nav_news;
        Analytics.logEvent(EventName.MenuNewsFeed);
    }

    /**
     * Uses the base activity's findFragment and showFragment helpers instead of a direct
     * transaction. No analytics event is logged for this screen.
     */
    private void openGiveaway(){
        GiveawayFragment fragment =
            (GiveawayFragment)findFragment(FragmentType.Giveaway);
        if (fragment == null) {
            fragment = GiveawayFragment.newInstance();
        }
        showFragment(fragment,FragmentType.Giveaway);
        setTitle(R.string.giveaway);
        selectedNavItem = R.id.nav_giveaway;
    }

    /**
     * The tag "list" must match the lookup in onBackPressed that closes the coin search.
     */
    private void showCoinsList() {
        TickerFragment fragment = (TickerFragment) getSupportFragmentManager().findFragmentByTag("list");
        if (fragment == null) {
            fragment = new TickerFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "list")
                .commit();
        setTitle(R.string.full_list);
        selectedNavItem = R.id.nav_coins;
        Analytics.logEvent(EventName.MainMenuMainList);
    }

    private void showBenefits() {
        BenefitsFragment fragment = (BenefitsFragment) getSupportFragmentManager().findFragmentByTag("fragmentBenefits");
        if (fragment == null) {
            fragment = new BenefitsFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "fragmentBenefits")
                .commit();
        setTitle(R.string.benefits_and_giveaways);
        selectedNavItem = R.id.nav_benefits;
        Analytics.logEvent(EventName.MenuBenefitsList);
    }

    private void showConverter() {
        CurrencyConverterFragment fragment = (CurrencyConverterFragment) getSupportFragmentManager().findFragmentByTag("converter");
        if (fragment == null) {
            fragment = new CurrencyConverterFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "converter")
                .commit();
        setTitle(R.string.menu_entry_converter);
        selectedNavItem = R.id.nav_converter;
        Analytics.logEvent(EventName.MenuConvertor);
    }

    /**
     * When the intent carries a wallet address, the address and the alert trigger are passed to
     * the fragment as arguments.
     */
    private void showPortfolio() {
        PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("portfolio");
        if (fragment == null) {
            fragment = new PortfolioFragment();
        }

        if (getIntent().getStringExtra("walletAddress") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("walletAddress", getIntent().getStringExtra("walletAddress"));
            bundle.putString("alertTrigger", getIntent().getStringExtra("alertTrigger"));
            fragment.setArguments(bundle);
        }

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "portfolio")
            .commit();
        setTitle(R.string.portfolio);
        selectedNavItem = R.id.nav_portfolio;
        Analytics.logEvent(EventName.MenuPortfolio);
    }

    /**
     * Shows the full-screen upgrade popup with five feature pages, dot paging, a close button and
     * an upgrade button. Users who already have pro get a toast and no popup. The dialog is stored
     * in proDialog so the close handler can dismiss it.
     */
    private void showProPopup() {
        if (BillingUtils.isPro()) {
            ToastUtils.show(R.string.you_are_pro);
            return;
        }

        proDialog = new Dialog(this);
        proDialog.setContentView(R.layout.popup_pro);
        proDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FirebaseRemoteConfig.getInstance();

        // View pager showing the pro feature pages
        ViewPager viewPager = proDialog.findViewById(R.id.viewpager);
        // Each page is inflated and added to the container, and the view itself is returned as the
        // page key. isViewFromObject compares by identity, and destroyItem removes that same view.
        PagerAdapter adapter = new PagerAdapter() {

            private int[] layouts = {
                R.layout.popup_pro_features_intro,
                R.layout.popup_pro_feature_1,
                R.layout.popup_pro_feature_2,
                R.layout.popup_pro_feature_3,
                R.layout.popup_pro_feature_4 };

            @Override
            public int getCount() {
                return layouts.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                LayoutInflater inflater =
                    LayoutInflater.from(MainActivity.this);
                ViewGroup layout = (ViewGroup) inflater.inflate(layouts[index], container, false);
                container.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        };
        viewPager.setAdapter(adapter);

        viewPager.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> Analytics.logEvent(UpgradeEvent.UpgradeToProSwipe));

        DotsIndicator dotsIndicator = proDialog.findViewById(R.id.spring_dots_indicator);
        dotsIndicator.setViewPager(viewPager);
        dotsIndicator.setOnClickListener(view -> {
            Analytics.logEvent(UpgradeEvent.UpgradeToProCircles);
        });

        // Close and Upgrade Buttons

        ImageView closeImageView = (ImageView) proDialog.findViewById(R.id.close);
        closeImageView.setOnClickListener(this::onCloseUpgradeClicked);

        View upgradeButton     = proDialog.findViewById(R.id.btn_upgrade_to_pro);
        upgradeButton.setOnClickListener(this::onUpgradeToProClicked);

        proDialog.show();
        if (proDialog.getWindow() != null) {
            // The window is sized to full screen after show(), once the dialog's window has been
            // set up.
            proDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Analytics.logEvent(EventName.MenuOpenProPopUp);
    }

    /**
     * Both research screens use the tag "messari", so the two fragments share one slot in the
     * fragment manager. The event logs the user's plan name.
     */
    private void showProPlusResearch(){
        MessariFragment fragment = (MessariFragment) getSupportFragmentManager()
            .findFragmentByTag("messari");
        if (fragment == null) {
            fragment = new MessariFragment();
        }
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "messari")
            .commit();
        setTitle(R.string.professional_research);
        selectedNavItem = R.id.nav_pro_research;

        AnalyticsEvent event = new AnalyticsEvent();

        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().getAnalyticsName());
        Analytics.logEvent(EventName.MenuProResearch, event);
    }

    /**
     * Used for every plan outside the ProPlus group in showNavItem. It shares the tag "messari"
     * with showProPlusResearch.
     */
    private void showProResearch(){
        ProResearchFragment fragment = (ProResearchFragment) getSupportFragmentManager()
            .findFragmentByTag("messari");

        if (fragment == null) {
            fragment = new ProResearchFragment();
        }

        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_placeholder, fragment, "messari")
            .commit();
        setTitle(R.string.professional_research);
        selectedNavItem = R.id.nav_pro_research;

        AnalyticsEvent event = new AnalyticsEvent();

        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().getAnalyticsName());
        Analytics.logEvent(EventName.MenuProResearch, event);
    }

    private void showUnizenWidget() {
        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("unizen");
        if (fragment == null) {
            // Arguments are built only when the fragment is new. A reused fragment keeps the ones
            // it was created with.
            Bundle bundle =new Bundle();
            bundle.putString("linkUrl","https://media.cdn.example/unizen/widget.html");
            bundle.putString("page_name", "unizen_widget");
            bundle.putString("Tille",getString(R.string.menu_entry_trading));
            fragment = new WebViewFragment().withArguments(bundle);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, "unizen")
                .commit();
        setTitle(getString(R.string.menu_entry_trading));
        selectedNavItem = R.id.nav_unizen;
        Analytics.logEvent(EventName.MenuUnizenWidget);
    }

    /**
     * Marks settings as opened so the badge is hidden on the next resume. The settings flow is
     * started for a result under activityRequestCode.
     */
    private void openSettings() {

        AppPrefs.getInstance().setSettingSideMenuOpened(true);
        Intent intent = new Intent(this, FlowActivity.class);
        intent.putExtra("type", 2);
        this.startActivityForResult(intent, activityRequestCode);
        Analytics.logEvent(EventName.MenuSetting);
    }

    /**
     * Example: settings returning 101 open the pro popup, and 102 sets up the banner again. For
     * any other request code, result 103 opens the upgrade flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == activityRequestCode) {
            if (resultCode == 101) {
                showProPopup();
            } else if (resultCode == 102) {
                initAdView();
            }
        }else if (resultCode == 103) {
            openUpgradeFlow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * A promotion push without a link stored its offer type and deadline. Until then, and while no
     * plan is bought, a launch shows that offer at most once a day.
     */
    private void showPromoOffer() {
        String promoType = Prefs.getString(SettingKey.ProPromoType);
        // Example: with a stored type, no subscription and a deadline one hour away, the offer
        // shows unless today's date matches the date stored for short interstitials. The default
        // deadline of 0 always counts as past.
        if (promoType.isEmpty() || BillingUtils.isSubscribed()
                || Prefs.getLong(SettingKey.ProPromoDeadline.getKey(), 0) <= System.currentTimeMillis()
                || new DateHelper().currentDate().equals(AppPrefs.getInstance().getShortInterstitialsDate())) {
            return;
        }
        startActivityForResult(new Intent(this, ShortInterstitials.class).putExtra("type", promoType), promoRequestCode);
    }

    /**
     * Logs the current plan and opens the upgrade screen as flow type 8 without waiting for a
     * result.
     */
    private void openUpgradeFlow(){
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().getAnalyticsName());
        Analytics.logEvent(EventName.AboutCurrentPlan, event);
        Intent intent = new Intent(MainActivity.this, FlowActivity.class);
        intent.putExtra("type", 8);
        startActivity(intent);    
    }

    private void onUpgradeFlowClicked(View v){
        openUpgradeFlow();
    }
    
    /**
     * Binds the button to the first purchase only, which is why the loop breaks at once. An empty
     * list leaves the button without a click action.
     */
    private Unit bindManageSubscription(Button button, List<? extends Purchase> purchases){
        for(Purchase purchase : purchases){
            button.setOnClickListener(v -> openSubscriptionManagement(purchase, v));
            break;
        }
        return null;
    }
    
    /**
     * Builds the store's subscription page address from the purchase's first product id and the
     * package name, then opens it with LinkOpener.
     */
    private void openSubscriptionManagement(Purchase purchase, View v){
        String url = "https://play.google.com/store/account/subscriptions?sku=" + purchase.getProducts()
                .get(0) + "&package=" + "com.oblabex.cryptocyrrency";
        LinkOpener.INSTANCE.open(MainActivity.this, Uri.parse(url));
    }
    
    /**
     * Saves the trimmed code as the AppsFlyer sub1 value, then opens the AnnualProPlusSwapStaker
     * plan destination.
     */
    private void savePromoCode(EditText edittext, DialogInterface dialogInterface, int i){
        AppPrefs.getInstance().setAppsFlyerSub1(edittext.getText().toString().trim());
        new DestinationNavigator(this).navigate(PlanDestination.AnnualProPlusSwapStaker);
    }
    
    /**
     * Only every fifth tap opens the prompt, and the counter resets at that point. Example: taps 1
     * to 4 only count, tap 5 opens the prompt, and the next five taps open it again. The field
     * gets 20 dp margins on each side.
     */
    private void onPromoTapCounted(int[] selectPlanTapCounter, View view){
        selectPlanTapCounter[0]++;
        if (selectPlanTapCounter[0] == 5) {
            EditText edittext = new EditText(MainActivity.this);
            int margin = ChainUiUtils.dpToPx(20, MainActivity.this);
            ViewGroup container = new FrameLayout(MainActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;
            edittext.setLayoutParams(params);
            container.addView(edittext);
            new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle)
                .setTitle(R.string.promo_code).setView(container)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> savePromoCode(edittext, dialogInterface, i))
                .setNegativeButton(R.string.cancel, null).create().show();

            selectPlanTapCounter[0] = 0; //Reset promo
        }
    }
    
    /**
     * Taps 1 to 3 raise the counter, and taps 2 and 3 toast the count. The fourth tap finds the
     * count at 3, resets it to 0 and starts the diagnostics e-mail.
     */
    private void onAboutLogoTapped(FirebaseRemoteConfig remoteConfig, int[] count, View view){
        if (count[0] == 3){
            count[0] = 0;
            requestDiagnostics();
        }else{
            count[0]++;
            if (count[0] > 1) {
                Toast.makeText(getApplication(), String.valueOf(count[0]),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void onShareAppClicked(View v){
        shareApp();
        Analytics.logEvent(ActionEvent.AboutShare);
    }
    
    /**
     * The contact button sends the same diagnostics e-mail as the logo taps.
     */
    private void onContactUsClicked(View v) {
        requestDiagnostics();
        Analytics.logEvent(ActionEvent.AboutContactUs);
    }
    
    /**
     * Runs the chain in-app purchases, then subscriptions, then the e-mail. Each step starts the
     * next from inside its asynchronous callback.
     */
    private void requestDiagnostics() {
        collectPurchaseReport(this::sendSupportEmail);
    }
    
    interface TextCallback {
        void accept(String value);
    }
    
    /**
     * Dates use day/month/year with a 24-hour time, in the device's default locale.
     */
    private void collectPurchaseReport(TextCallback callback) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        billingManager.queryPurchases(PurchaseType.InApp, purchases ->
                appendInAppPurchases(format, callback, purchases));
    }
    
    /**
     * Written by the two append steps and passed in full to the e-mail callback.
     */
    String purchaseReport = "";
    
    /**
     * Adds one line per in-app purchase: first product id, purchase time, order id, token and
     * acknowledged flag. The subscription query starts only afterwards, so in-app lines always
     * come first.
     */
    private Unit appendInAppPurchases(SimpleDateFormat format, TextCallback callback, List<? extends Purchase> purchases) {
        for (Purchase p : purchases) {
            purchaseReport += p.getProducts().get(0) + "," +
                    format.format(new Date(p.getPurchaseTime())) + "," + p.getOrderId() + "," +
                    p.getPurchaseToken() + "," + p.isAcknowledged() + "\n";
        }
        billingManager.queryPurchases(PurchaseType.Subs, subscriptions ->
                appendSubsPurchases(format, callback, subscriptions));
        
        return null;
    }
    
    /**
     * Adds one line per subscription, ending with the auto-renewing flag. Then it adds a
     * remote-upgrade line when the forced-pro pref equals the encoded "true", and the stored pro
     * order id when one exists. Only after that is the finished text handed on.
     */
    private Unit appendSubsPurchases(SimpleDateFormat format, TextCallback callback, List<? extends Purchase> purchases) {
        for (Purchase p : purchases) {
            purchaseReport += p.getProducts().get(0) + "," +
                    format.format(new Date(p.getPurchaseTime())) + "," + p.getOrderId() + "," +
                    p.getPurchaseToken() + "," + p.isAutoRenewing() + "\n";
        }
        if (SyncHelper.encode(this, "true").equals(Prefs.getString(SettingKey.ForcedProKey.getKey(), ""))) {
            purchaseReport += "pro (remote upgrade)\n";
        }
        if (AppPrefs.getInstance().hasKey(Key.PurchaseItem)){
            purchaseReport +=
                "PRO order ID: " + Objects.requireNonNull(AppPrefs.getInstance().getPurchaseItem()).getOrderId() +
                "\n";

        }

        callback.accept(purchaseReport);
        return null;
    }

    /**
     * Gathers alerts, widget prefs, wallets and exchange connections, together with device,
     * locale, key and call-count details. The Base64 text is then placed in the body of an e-mail
     * intent. The token, wallets and exchanges are Base64 encoded once inside the report, and the
     * whole report is encoded again.
     */
    private void sendSupportEmail(String purchaseReport) {
        String alerts        = "";
        String widgets       = "";
        String wallets       = "";
        String exchanges     = "";

        // The results are read while the Realm instance is open, because Realm results cannot be
        // read after close().
        Realm realm = Realm.getDefaultInstance();
        for (PriceAlert alert : realm.where(PriceAlert.class).findAll()) {
            alerts += alert.toSummary() + ", ";
        }
        realm.close();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Map<String, ?> prefs = Prefs.getAll();
        if (prefs != null) {
            for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                // Only prefs whose key contains "widget_" are listed, one "key: value" per line.
                if (entry.getKey().contains("widget_")) {
                    widgets += entry.getKey() + ": " + entry.getValue().toString() + " \n";
                }
            }
        }

        realm = Realm.getDefaultInstance();
        for (Wallet wallet : realm.where(Wallet.class).findAll()) {
            wallets += wallet.getAddress() + ":" + wallet.getBlockchain() + ",";
        }
    
        for (Connection connection : realm.where(Connection.class).findAll()) {
            exchanges += connection.getName() + ":" + DateUtils.formatDate(this, connection.getFirstValue()) +
                    " --- " + DateUtils.formatDate(this, connection.getSecondValue()) + ",";
        }
    
        realm.close();

        String favorites = Prefs.getString("favorites", "");

        String key = ApiKeys.getApiKey();
        // Keeps at most the first 10 characters. Example: a 16-character key is cut to its first
        // 10, and a shorter key is sent whole.
        if (key.length() > 10) {
            key = key.substring(0, 10);
        }

        String token = AppPrefs.getInstance().getFirebaseToken();

        String chain = Prefs.getString("updateChain", "");
        // Drops the first character of a non-empty chain value before it is reported.
        if (!chain.isEmpty()) {
            chain = chain.substring(1);
        }

        // The widget interval is stored in milliseconds. Example: the default 300000 divided by
        // 60000 reports "5 min".
        String diagnosticStr = "User: " + AppPrefs.getPlan().name() + "\n" +
            "App: " + 343 +
            " (" + chain + ") \n" +
            "Phone: " + Build.MANUFACTURER + " (" + Build.MODEL + "), " +
            "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), " +
            metrics.widthPixels + "x" + metrics.heightPixels + " (" + metrics.densityDpi + " dpi)" + "\n" +
            "Locale: " + Prefs.getLocaleCode() + " " + Locale.getDefault().getLanguage() + "_" +
            Locale.getDefault().getCountry() + "\n" +
            "Token: " + ((!token.isEmpty()) ? new String(Base64.encode(token.getBytes(), Base64.DEFAULT)) : "\n") +
            "Key: " + key + "\n" +
            "CC calls: " + Prefs.getString("ccCallsMade", "") + "/" + Prefs.getString("ccCallsLeft", "") + "\n" +
            "Widgets (" + Prefs.getInt("widgetsUpdateInterval", 300000) / 60000 + " min):" + "\n" +
            ((!widgets.isEmpty()) ? widgets + " \n" : "") +
            "Favorites:\n" + ((!favorites.isEmpty()) ? favorites + "\n" : "") +
            "Alerts:\n" + ((!alerts.isEmpty()) ? alerts + "\n" : "") +
            "Portfolio wallets:\n" + ((!wallets.isEmpty()) ? new String(Base64.encode(wallets.getBytes(),Base64.DEFAULT)) + "\n" : "") +
            "Portfolio exchanges:\n" + ((!exchanges.isEmpty()) ? new String(Base64.encode(exchanges.getBytes(),Base64.DEFAULT)) + "\n" : "") +
            "IAPs:\n" + ((!purchaseReport.isEmpty()) ? purchaseReport + "\n" : "");

        // ACTION_SENDTO with a mailto: address keeps the chooser to e-mail apps. With none
        // installed, the catch below shows a toast instead.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (" + AppPrefs.getPlan().toString() + " user)" );

        email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + "* Please attach a screenshot of the problem if possible."+ "\n\n" + " --- " + "Diagnostics" + " --- " + "\n" + new String(Base64.encode(diagnosticStr.getBytes(),Base64.DEFAULT)));

        try {
            startActivity(email);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "Error: no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the popup that showProPopup stored in proDialog.
     */
    private void onCloseUpgradeClicked(View view) {
        proDialog.dismiss();
        Analytics.logEvent(UpgradeEvent.CloseUpgradeTpPro);
    }

    /**
     * Starts a purchase of the Premium tier as a new purchase, with no third argument.
     */
    private void onUpgradeToProClicked(View view) {
        PurchaseRequest pi = new PurchaseRequest(PlanTier.Premium, PurchaseSource.New, null);
        billingManager.launchPurchase(this, pi);
        Analytics.logEvent(UpgradeEvent.UpgradeTpProCTA);
    }

    /**
     * A forced update makes the dialog non-cancelable and removes the Later button. The update
     * click handler is attached through getButton after show(), which replaces the built-in
     * handler that would close the dialog. So a forced dialog stays open after the store opens,
     * and an optional one dismisses itself.
     */
    private void showUpdateDialog(boolean forceUpdate){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle)
                        .setTitle(R.string.new_version_available)
                        .setMessage(R.string.please_update_app)
                        .setCancelable(!forceUpdate)
                        .setPositiveButton(R.string.update, null);

        if (!forceUpdate) {
            builder.setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss());
        }

        AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {openPlayStore(); if (!forceUpdate) { dialog.dismiss(); }});

    }

    /**
     * Tries the store app's scheme first. If that open call throws ActivityNotFoundException, it
     * opens the web store page instead.
     */
    private void openPlayStore(){
        // Open this app's Play Store page
        try {
            LinkOpener.INSTANCE.open(MainActivity.this,
                    Uri.parse("market://details?id=com.oblabex.cryptocyrrency"));
        } catch (ActivityNotFoundException e) {
            // Fall back to the web Play Store page
            LinkOpener.INSTANCE.open(
                    MainActivity.this, Uri.parse("https://play.google.com/store/apps/details?id=com.oblabex.cryptocyrrency"));
        }
    }

    /**
     * Shown when a newer version exists but UpdatePolicy does not allow the optional update
     * dialog.
     */
    private void showRatingDialog() {
        FeedbackHelper feedbackHelper = new FeedbackHelper(this);
        feedbackHelper.showFeedbackDialog(R.drawable.tca_logo,
        this.getString(R.string.rating_title),
            this.getString(R.string.neverask),
            this.getString(R.string.later),
            this.getString(R.string.send_email));
    }

    /**
     * Back first closes an open drawer, then closes the coin search or news filters when they are
     * showing. Otherwise the current screen is mapped to its home-screen index. If that index
     * equals the "homescreen" pref, the default back runs. Any other screen, including ones with
     * no index such as benefits or giveaway, returns to the home screen. Example: with home 0,
     * back on portfolio (1) opens coins, and back on coins (0) runs the default back.
     */
    @Override
    public void onBackPressed() {
        int actualSelectedItem = -1;
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            switch(selectedNavItem) {
                case R.id.nav_coins:
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("list");
                    if (fragment instanceof TickerFragment) {
                        TickerFragment listFragment = (TickerFragment)fragment;
                        if (listFragment.isSearchVisible()) {
                            listFragment.hideSearch(false);
                            return;
                        }
                        actualSelectedItem = 0;
                    }
                    break;
                case R.id.nav_portfolio:
                    actualSelectedItem = 1;
                    break;
                case R.id.nav_alerts:
                    actualSelectedItem = 2;
                    break;
                case R.id.nav_pro_research:
                    actualSelectedItem = 3;
                    break;
                case R.id.nav_news:
                    Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("news");
                    if (fragment2 instanceof NewsFragment) {
                        NewsFragment newsFragment = (NewsFragment)fragment2;
                        if (newsFragment.isFiltersVisible()) {
                            newsFragment.hideFilters();
                            return;
                        }
                        actualSelectedItem = 4;
                    }
                    break;
                case R.id.nav_converter:
                    actualSelectedItem = 5;
                    break;
                case R.id.nav_marketanalysis:
                    actualSelectedItem = 6;
                    break;
            }

            if (actualSelectedItem != -1 && actualSelectedItem == Prefs.getInt("homescreen", 0)) {
                super.onBackPressed();
            } else {
                openHomeScreen();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate reopen the same tab after recreation.
        outState.putInt("lastOpenedView", selectedNavItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set each time showProPopup builds the popup and read by onCloseUpgradeClicked.
     */
    private Dialog proDialog;
}
