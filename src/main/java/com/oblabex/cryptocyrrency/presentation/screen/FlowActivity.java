/*
 * Hosts one screen, chosen by the intent's integer type extra (default 1), in
 * fragment_placeholder, with an optional ad banner. onCreate applies the theme and sets up or
 * hides ads depending on PlanLimits.isAdFree. On a first launch it dispatches through openScreen
 * to one show method. Each show method reuses a fragment already present under its tag or
 * FragmentType, or builds one from intent extras. Back handling for the two detail types defers to
 * the hosted DetailHost first, and AdManager follows the activity's pause and resume.
 */
package com.oblabex.cryptocyrrency.presentation.screen;

import android.content.Intent;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.presentation.ui.setting.FragmentBlockChainWalletAlerts;

import unnamed.AdManager;
import unnamed.AlertFormFragment;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.Analytics;
import unnamed.AnalyticsScreenEvent;
import unnamed.BaseActivity;
import unnamed.DetailHost;
import unnamed.DetailedChartFragment;
import unnamed.FragmentType;
import unnamed.GiveawayFragment;
import unnamed.LocaleHelper;
import unnamed.PlanLimits;
import unnamed.PlansFragment;
import unnamed.PortfolioSettingsFragment;
import unnamed.PortfoliosOverviewFragment;
import unnamed.SettingsFragment;
import unnamed.ThemeMode;
import unnamed.TradeItem;
import unnamed.TradeViewFragment;
import unnamed.WebViewFragment;

public class FlowActivity extends BaseActivity {

    /**
     * Set from the intent's type extra on a first launch and written to the saved state; onCreate
     * never reads it back from savedInstanceState.
     */
    private int activityType;
    private FrameLayout adViewContainer;

    /**
     * An existing "alert" form is placed again with its state. Only when the lookup yields null is
     * a new one built from seven alert extras, any of which may be null.
     */
    private void showAlertFragment() {
        AlertFormFragment alertFragment = (AlertFormFragment) getSupportFragmentManager().findFragmentByTag("alert");
        if (alertFragment == null) {
            alertFragment = AlertFormFragment.newInstance(
                    getIntent().getStringExtra("alertProcess"),
                    getIntent().getStringExtra("alertGuid"),
                    getIntent().getStringExtra("alertSlug"),
                    getIntent().getStringExtra("alertSym"),
                    getIntent().getStringExtra("alertExchange"),
                    getIntent().getStringExtra("alertPair"),
                    getIntent().getStringExtra("alertType")
            );
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, alertFragment, "alert")
                .commit();
    }

    /**
     * A reused host keeps the arguments it was created with, not the current intent's coinSlug.
     */
    private void showDetailFragment() {
        DetailHost detailFragment = (DetailHost) getSupportFragmentManager().findFragmentByTag("detail");
        if (detailFragment == null) {
            detailFragment = new DetailHost();

            String coinSlug = getIntent().getStringExtra("coinSlug");
            Bundle args = new Bundle(1);
            args.putString("coinSlug", coinSlug);
            detailFragment.setArguments(args);
        }

        getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, detailFragment, "detail")
                .commit();
    }

    /**
     * Works like showDetailFragment but also passes the exchange name, pair and price.
     * alertTrigger is copied only when the intent has it, and a missing exchangePrice becomes 0.0.
     */
    private void showDetailFragmentWithExchange() {
        DetailHost detailFragment = (DetailHost) getSupportFragmentManager().findFragmentByTag("detail");
        if (detailFragment == null) {
            detailFragment = new DetailHost();
            Bundle args = new Bundle();
            args.putString("coinSlug", getIntent().getStringExtra("coinSlug"));
            if (getIntent().hasExtra("alertTrigger")) {
                args.putString("alertTrigger", getIntent().getStringExtra("alertTrigger"));
            }
            args.putString("exchangeName", getIntent().getStringExtra("exchangeName"));
            args.putString("exchangePair", getIntent().getStringExtra("exchangePair"));
            args.putDouble("exchangePrice", getIntent().getDoubleExtra("exchangePrice", 0));

            detailFragment.setArguments(args);
        }

        getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, detailFragment, "detail")
                .commit();
    }

    /**
     * Logs the advanced-chart screen with the Advanced type before placing the chart. A missing
     * timescaleIndex defaults to 1.
     */
    private void showAdvancedChart() {

        String coinName = getIntent().getStringExtra("coinName");
        String coinSlug = getIntent().getStringExtra("coinSlug");
        String exchangeName = getIntent().getStringExtra("exchangeName");
        String coinSym = getIntent().getStringExtra("coinSym");
        String currency = getIntent().getStringExtra("currency");

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.AdvancedChartType, AnalyticsParam.Advanced.getValue());
        Analytics.logEvent(AnalyticsScreenEvent.AdvancedChart, event);

        DetailedChartFragment detailedChartFragment = (DetailedChartFragment) findFragment(FragmentType.DetailedChart);
        if (detailedChartFragment == null) {
            detailedChartFragment = new DetailedChartFragment();

            Bundle bundle = new Bundle();
            bundle.putString("coinName", coinName);
            bundle.putString("coinSym", coinSym);
            bundle.putString("coinSlug", coinSlug);
            bundle.putString("exchangeName", exchangeName);
            bundle.putString("currency", currency);
            bundle.putInt("timescaleIndex", getIntent().getIntExtra("timescaleIndex", 1));
            detailedChartFragment.setArguments(bundle);
        }

        showFragment(detailedChartFragment, FragmentType.DetailedChart);
    }

    /**
     * Maps the type to a screen: 1 detail, 2 settings, 3 alert form, 4 detail with exchange, 5
     * advanced chart, 6 portfolio settings, 7 web view, 8 plans, 9 wallet alerts, 10 trade view,
     * 11 giveaway, 12 portfolios overview. Any other value shows nothing.
     */
    private void openScreen(int type) {
        switch (type) {
            case 1:
                showDetailFragment();
                break;
            case 2:
                showSettings();
                break;
            case 3:
                showAlertFragment();
                break;
            case 4:
                showDetailFragmentWithExchange();
                break;
            case 5:
                showAdvancedChart();
                break;
            case 6:
                showPortfolioSettings();
                break;
            case 7:
                showWebView();
                break;
            case 8:
                showPlansTable();
                break;
            case 9:
                showPortfolioWalletsSettings();
                break;
            case 10:
                showTradeView();
                break;
            case 11:
                showGiveaway();
                break;
            case 12:
                showPortfoliosOverview();
                break;
        }
    }

    /**
     * hideAdView hides the banner only for ad-free users, so for other users the plans table is
     * shown with the banner still visible.
     */
    private void showPlansTable() {
        hideAdView();
        PlansFragment plansFragment = (PlansFragment) getSupportFragmentManager().findFragmentByTag("plansTable");
        if (plansFragment == null) {
            plansFragment = new PlansFragment();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, plansFragment, "plansTable")
                .commit();
    }

    /**
     * walletAddress is always passed, possibly null. portfolioName is added only when the intent
     * carries it.
     */
    private void showPortfolioSettings() {
        PortfolioSettingsFragment portfolioFragment = (PortfolioSettingsFragment) findFragment(FragmentType.PortfolioSettings);
        if (portfolioFragment == null) {
            portfolioFragment = new PortfolioSettingsFragment();
            Bundle data = new Bundle();
            data.putString("walletAddress", getIntent().getStringExtra("walletAddress"));

            if (getIntent().hasExtra("portfolioName")) {
                data.putString("portfolioName", getIntent().getStringExtra("portfolioName"));
            }

            portfolioFragment.setArguments(data);
        }
        showFragment(portfolioFragment, FragmentType.PortfolioSettings);
    }

    private void showPortfolioWalletsSettings() {
        FragmentBlockChainWalletAlerts settingsFragment = (FragmentBlockChainWalletAlerts) getSupportFragmentManager().findFragmentByTag("portfolioWalletsSettings");
        if (settingsFragment == null) {
            settingsFragment = new FragmentBlockChainWalletAlerts();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, settingsFragment, "portfolioWalletsSettings")
                .commit();
    }

    private void showPortfoliosOverview() {
        PortfoliosOverviewFragment portfolioFragment = (PortfoliosOverviewFragment) findFragment(FragmentType.PortfoliosOverview);
        if (portfolioFragment == null) {
            portfolioFragment = new PortfoliosOverviewFragment();
            Bundle data = new Bundle();
            data.putString("walletAddress", getIntent().getStringExtra("walletAddress"));
            portfolioFragment.setArguments(data);
        }
        showFragment(portfolioFragment, FragmentType.PortfoliosOverview);
    }

    private void showSettings() {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, settingsFragment, "settings")
                .commit();
    }

    /**
     * The "Tille" key is read and forwarded as spelled, and it is put into the arguments only when
     * non-null. Zoom and toolbar are always enabled for a newly built fragment.
     */
    private void showWebView() {
        String title = getIntent().getStringExtra("Tille");
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("webview");
        if (webViewFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("linkUrl", getIntent().getStringExtra("linkUrl"));
            bundle.putBoolean("allowZoom", true);
            bundle.putBoolean("showToolBar", true);
            if (title != null) {
                bundle.putString("Tille", title);
            }
            webViewFragment = new WebViewFragment().withArguments(bundle);
        }


        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, webViewFragment, "webview")
                .commit();
    }

    private void showGiveaway() {
        GiveawayFragment fragment = (GiveawayFragment) findFragment(FragmentType.Giveaway);
        if (fragment == null) {
            fragment = GiveawayFragment.newInstance();
        }
        showFragment(fragment, FragmentType.Giveaway);
    }

    /**
     * The TradeItem combines coin extras with the default time zone ID, locale tag and current
     * theme. It is used only when no TradeView fragment exists yet. The analytics event is logged
     * after the fragment is shown, with the TradingView type.
     */
    private void showTradeView() {
        String coinSlug = getIntent().getStringExtra("coinSlug");
        String exchangeName = getIntent().getStringExtra("exchangeName");
        String coinSymbol = getIntent().getStringExtra("coinSym");
        String currency = getIntent().getStringExtra("currency");
        String coinName = getIntent().getStringExtra("coinName");
        ThemeMode theme = ThemeMode.fromActivity(this);
        String timeZone = TimeZone.getDefault().getID();
        String language = LocaleHelper.getLocaleTag();

        TradeItem item = new TradeItem(exchangeName, currency, coinSymbol, coinSlug, timeZone, language, theme);

        TradeViewFragment fragment = (TradeViewFragment) findFragment(FragmentType.TradeView);
        if (fragment == null) {
            fragment = TradeViewFragment.newInstance(item);
        }
        showFragment(fragment, FragmentType.TradeView);

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.AdvancedChartType, AnalyticsParam.TradingView.getValue());
        Analytics.logEvent(AnalyticsScreenEvent.AdvancedChart, event);
    }

    /**
     * Hides the container only for ad-free users. The null check covers a call before onCreate has
     * found the container.
     */
    public void hideAdView() {
        if (PlanLimits.isAdFree() && adViewContainer != null) {
            adViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only types 1 and 4 get custom handling, read from the intent rather than activityType.
        // When the DetailHost exists and is visible, its handleBackPressed runs first, and true
        // consumes the press. False on type 4 starts MainActivity with CLEAR_TOP and finishes this
        // activity. False on type 1 falls through to the default.
        if (getIntent().getIntExtra("type", 1) == 1 || getIntent().getIntExtra("type", 1) == 4) {
            DetailHost detailFragment = (DetailHost) getSupportFragmentManager().findFragmentByTag("detail");
            if (detailFragment != null && detailFragment.isVisible()) {
                if (!detailFragment.handleBackPressed()) {
                    if (getIntent().getIntExtra("type", 1) == 4) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView, so whatever it sets comes before the
        // first layout inflation.
        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);

        adViewContainer = findViewById(R.id.ad_view_container);

        // Providers are loaded and the banner attached only for users who are not ad-free. The
        // container must already be found, since attachBanner receives it.
        if (!PlanLimits.isAdFree()) {
            AdManager.getInstance().loadProviders(this);
            AdManager.getInstance().attachBanner(adViewContainer);
            AdManager.getInstance().loadAd(this);
        } else {
            hideAdView();
        }

        // On recreation the fragment manager restores the earlier fragments, so only a fresh
        // launch dispatches a screen; otherwise a second copy would be added.
        if (savedInstanceState == null) {
            activityType = getIntent().getIntExtra("type", 1);
            openScreen(activityType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ads pause before the activity's own pause and resume after its resume, and loadAd is
        // requested again on every resume for users who are not ad-free.
        AdManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
        if (!PlanLimits.isAdFree()) {
            AdManager.getInstance().loadAd(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("activityType", activityType);
        super.onSaveInstanceState(outState);
    }
}
