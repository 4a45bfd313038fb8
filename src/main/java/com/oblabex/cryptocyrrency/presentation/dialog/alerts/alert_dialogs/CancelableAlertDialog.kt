/*
 * Shows an upgrade banner whose title, subtitle and visibility depend on the host screen, the
 * user's plan and, on the alert screen, the alert count. bindAlertDialog drives it all: it sets a
 * theme background, takes visibility from per-screen AppPrefs flags, lets the plan override that,
 * then wires the buttons. Those flags are shared state: dismissing writes false so later binds
 * hide the banner, and reaching an alert-count threshold writes true so it returns. Upgrade opens
 * FlowActivity and logs a per-screen analytics event.
 */
package com.oblabex.cryptocyrrency.presentation.dialog.alerts.alert_dialogs

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import unnamed.AlertBannerBinding
import unnamed.AlertScreen
import unnamed.AnalyticsEvent
import unnamed.AnalyticsEventName
import unnamed.AnalyticsParam
import unnamed.Analytics
import unnamed.AppPrefs
import unnamed.BillingUtils
import unnamed.DrawableLoader
import unnamed.PlanTier
import unnamed.ThemeMode

class CancelableAlertDialog @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * The binding root is the only child added to this layout, so toggling the root's visibility
     * shows or hides the whole banner while the layout stays attached.
     */
    private val bannerBinding = AlertBannerBinding(context)

    init {
        addView(bannerBinding.root())
    }

    /**
     * Reveals the banner only when the count is exactly 50, 75, 90 or 100, and records that in the
     * alert-screen flag so later binds keep it shown; any other value, including null or the
     * default 0, leaves visibility as earlier steps set it. For example, 75 shows it and 76 does
     * not.
     */
    private fun showBannerForAlertCount(alertsCount: Int?) {
        when (alertsCount) {
            50, 75, 90, 100 -> {
                AppPrefs.getInstance().setAlertScreen(true)
                bannerBinding.root().visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same behaviour with the thresholds used for the Pro plan; a count of 100 does nothing here.
     */
    private fun showBannerForExtendedAlertCount(alertsCount: Int?){
        when(alertsCount){
            120,140,150->{
                AppPrefs.getInstance().setAlertScreen(true)
                bannerBinding.root().visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * These are private extensions in the companion, so they can reach the private binding and
         * are called with the dialog as receiver from setClickListeners.
         */
        private fun CancelableAlertDialog.onUpgradeClick(screen: AlertScreen){
            val intent = Intent(context, FlowActivity::class.java)
            intent.putExtra("type", 8)
            context.startActivity(intent)
            when (screen) {
                AlertScreen.PortfolioScreen -> {
                    Analytics.logEvent(
                        AnalyticsEventName.PortfolioUpgradeBanner,
                        AnalyticsEvent().apply {
                            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                        }
                    )
                }
                // Both news screens log the same event name and differ only in the feed type
                // parameter.
                AlertScreen.NewsRedditScreen -> {
                    Analytics.logEvent(
                        AnalyticsEventName.NewsFeedUpgradeBanner,
                        AnalyticsEvent().apply {
                            putString(AnalyticsParam.FeedsType, AnalyticsParam.Reddit.value)
                            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                        }
                    )
                }
                AlertScreen.NewsRssScreen -> {
                    Analytics.logEvent(
                        AnalyticsEventName.NewsFeedUpgradeBanner,
                        AnalyticsEvent().apply {
                            putString(AnalyticsParam.FeedsType, AnalyticsParam.Rss.value)
                            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                        }
                    )
                }
                AlertScreen.AlertScreen -> {
                    Analytics.logEvent(
                        AnalyticsEventName.AlertListUpgradeBanner,
                        AnalyticsEvent().apply {
                            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                        }
                    )
                }
                AlertScreen.ListScreen -> {
                    Analytics.logEvent(
                        AnalyticsEventName.MainListUpgradeBanner,
                        AnalyticsEvent().apply {
                            putString(AnalyticsParam.UserPlan, AppPrefs.getPlan().analyticsName)
                        }
                    )
                }
                else -> { }
            }
        }
        /**
         * Persists the dismissal in the screen's flag so updateBannerText hides the banner on
         * later binds, and hides it at once.
         */
        private fun CancelableAlertDialog.onDismissClick(screen: AlertScreen){
            // Dismiss click
            when (screen) {
                AlertScreen.PortfolioScreen -> {
                    AppPrefs.getInstance().setPortfolioScreen(false)
                    bannerBinding.root().visibility = View.GONE
                }
                // Reddit and RSS share one flag, so dismissing on either news screen hides the
                // banner on both.
                AlertScreen.NewsRedditScreen,AlertScreen.NewsRssScreen -> {
                    AppPrefs.getInstance().setNewsScreen(false)
                    bannerBinding.root().visibility = View.GONE
                }
                AlertScreen.AlertScreen -> {
                    // showBannerForAlertCount can set this flag back to true when a threshold
                    // count is reached, which re-shows a dismissed alert banner.
                    AppPrefs.getInstance().setAlertScreen(false)
                    bannerBinding.root().visibility = View.GONE
                }
                AlertScreen.ListScreen->{
                    AppPrefs.getInstance().setListScreen(false)
                    bannerBinding.root().visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Runs after updateBannerText, so any visibility it sets overrides the flag-based one; plans
     * not listed fall to the empty branch and keep that visibility.
     */
    private fun updateBannerByPlan(screen: AlertScreen, alertsCount: Int?) {
        val currentPlan = AppPrefs.getPlan()
        when (currentPlan) {
            PlanTier.RemoveAds,
            PlanTier.Basic -> {
                applyProOrPlusText(screen,alertsCount)
            }

            PlanTier.Premium,
            PlanTier.ProYearlyMinus20,
            PlanTier.ProYearlyMinus25,
            PlanTier.ProMinus20,
            PlanTier.ProMinus25,
            PlanTier.ProMinus50,
            PlanTier.PremiumMonthly,
            PlanTier.PremiumYearly,
            PlanTier.ProYearly -> {
                applyPremiumText(screen, alertsCount)
            }

            PlanTier.Pro -> {
                applyProPlusText(screen,alertsCount)
            }

            // The banner never shows for these plans, whatever the flags say.
            PlanTier.ProPlus,
            PlanTier.ProPlusYearlySwapStakers,
            PlanTier.ProPlusYearly -> {
                bannerBinding.root().visibility = View.GONE
            }

            else -> {

            }
        }
    }

    private fun setClickListeners(screen: AlertScreen) {
        bannerBinding.apply {
            upgradeButton().setOnClickListener {
                onUpgradeClick(screen)
            }
            dismissButton().setOnClickListener {
                onDismissClick(screen)
            }
        }
    }

    /**
     * For RemoveAds and Basic, the alert-screen banner appears at the base thresholds; on other
     * screens only the title changes.
     */
    private fun applyProOrPlusText(screen: AlertScreen,alertsCount: Int?) {
        bannerBinding.title().text = context.getString(R.string.upgrade_to_pro_or_plus)
        when (screen) {
            AlertScreen.AlertScreen -> {
                showBannerForAlertCount(alertsCount)
            }
            else -> {

            }
        }
    }

    /**
     * Premium-like plans never see the portfolio banner, and news screens get a subtitle that
     * replaces the one updateBannerText set.
     */
    private fun applyPremiumText(screen: AlertScreen,alertsCount: Int?) {
        bannerBinding.title().text = context.getString(R.string.upgrade_to_pro_or_plus)
        when (screen) {
            AlertScreen.PortfolioScreen->{
                bannerBinding.root().visibility = View.GONE
            }
            AlertScreen.NewsRedditScreen,AlertScreen.NewsRssScreen->{
                bannerBinding.subtitle().text = context.getString(R.string.upgrade_to_connect_and_track_premium)
            }
            AlertScreen.AlertScreen -> {
                showBannerForAlertCount(alertsCount)
            }
            else->{

            }
        }
    }

    /**
     * Pro uses the extended thresholds on the alert screen: with 120 alerts the banner shows, and
     * with 100 it keeps its flag-based state. The list banner is always hidden, and the portfolio
     * banner is hidden only when BillingUtils says so.
     */
    private fun applyProPlusText(screen: AlertScreen,alertsCount: Int?) {
        bannerBinding.title().text = context.getString(R.string.upgrade_to_pro_plus)
        when (screen) {
            AlertScreen.AlertScreen ->{
                bannerBinding.apply {
                    subtitle().text = context.getString(R.string.upgrade_to_extend_alert)
                }
                showBannerForExtendedAlertCount(alertsCount)
            }
            AlertScreen.PortfolioScreen->{
                    if (BillingUtils.shouldHidePortfolioBanner()){
                        bannerBinding.root().visibility = View.GONE
                    }
            }
            AlertScreen.ListScreen->{
                bannerBinding.root().visibility = View.GONE
            }
            else ->{
            }
        }
    }

    /**
     * Picks the night or light gradient from the activity's theme; the host context must be a
     * FragmentActivity for the cast to succeed.
     */
    private fun applyBannerBackground() {
        // Set gradient background depending on theme
        val activity = context as androidx.fragment.app.FragmentActivity
        val drawableId = when (ThemeMode.fromActivity(activity)) {
            ThemeMode.Night -> R.drawable.night_pro_banner_gradient_bg
            ThemeMode.Light -> R.drawable.light_pro_banner_gradient_bg
        }
        bannerBinding.container().background = DrawableLoader.getDrawable(drawableId)
    }

    /**
     * Sets the subtitle and base visibility from the screen's persisted flag; the plan step may
     * overwrite both.
     */
    private fun updateBannerText(screen: AlertScreen) {
        when (screen) {
            AlertScreen.PortfolioScreen -> {
                bannerBinding.subtitle().text = context.getString(R.string.upgrade_to_connect_and_track)
                if (AppPrefs.getInstance()
                        .isPortfolioScreen()) bannerBinding.root().visibility = View.VISIBLE else bannerBinding.root().visibility =
                    View.GONE
            }
            AlertScreen.NewsRedditScreen, AlertScreen.NewsRssScreen -> {
                bannerBinding.subtitle().text = context.getString(R.string.access_professional_market)
                if (AppPrefs.getInstance().isNewsScreen()) bannerBinding.root().visibility = View.VISIBLE else bannerBinding.root().visibility =
                    View.GONE
            }
            AlertScreen.AlertScreen -> {
                bannerBinding.subtitle().text = context.getString(R.string.upgrade_to_extend_alert)
                if (AppPrefs.getInstance().isAlertScreen()) bannerBinding.root().visibility = View.VISIBLE else bannerBinding.root().visibility =
                    View.GONE
            }
            AlertScreen.ListScreen->{
                bannerBinding.subtitle().text = context.getString(R.string.closable_banner)
                if (AppPrefs.getInstance().isListScreen()) bannerBinding.root().visibility = View.VISIBLE else bannerBinding.root().visibility =
                    View.GONE
            }
        }
    }

    /**
     * The order matters: background, then flag-based text and visibility, then plan overrides,
     * then listeners. Example: Basic plan, AlertScreen, count 90 with the flag false:
     * updateBannerText hides the banner, then showBannerForAlertCount sets the flag and shows it.
     */
    fun bindAlertDialog(screen: AlertScreen, alertsCount: Int? = 0) {
        applyBannerBackground()
        updateBannerText(screen)
        updateBannerByPlan(screen,alertsCount)
        setClickListeners(screen)
    }
}
