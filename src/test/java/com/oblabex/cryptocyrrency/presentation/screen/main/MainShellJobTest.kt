/*
 * Drives the main activity's drawer and start-up choices through the MainScreen helpers. A free
 * user starts on the ticker list with the tips dialog, and each drawer entry swaps in its
 * fragment. Settings and about open an activity or a dialog instead of a fragment. The home-screen
 * pref and the launch extras pick the first screen, and the held plan picks the research screen.
 * Remote values force an update dialog and show a notice once. The @After hook clears the remote
 * values so that one test's config never reaches the next.
 */
package com.oblabex.cryptocyrrency.presentation.screen.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.ui.WebviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.AlertListFragment
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.BenefitsFragment
import unnamed.CurrencyConverterFragment
import unnamed.GiveawayFragment
import unnamed.MainScreen
import unnamed.MarketAnalysisFragment
import unnamed.MainScreen.shown
import unnamed.MainScreen.started
import unnamed.MainScreen.tap
import unnamed.MessariFragment
import unnamed.NewsFragment
import unnamed.PlanTier
import unnamed.PortfolioFragment
import unnamed.Prefs
import unnamed.ProResearchFragment
import unnamed.TickerFragment
import unnamed.WebViewFragment
import unnamed.until

@RunWith(RobolectricTestRunner::class)
class MainShellJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @After
    fun defaults() = MainScreen.clearRemote()

    @Test
    fun drawerOpensEachScreen() {
        val main = MainScreen.start()
        // With no pref set, the start shows the ticker list.
        assertTrue(shown(main) is TickerFragment)
        // a free user is shown the TradeView tip at start
        assertTrue(main.supportFragmentManager.findFragmentByTag("TradeViewTipsDialog") != null)

        // linkedMapOf keeps insertion order, so the taps end on the coins entry. That is why the
        // title checked after the loop is the full-list title.
        val screens = linkedMapOf(
            R.id.nav_portfolio to PortfolioFragment::class.java, R.id.nav_alerts to AlertListFragment::class.java,
            R.id.nav_pro_research to ProResearchFragment::class.java, R.id.nav_news to NewsFragment::class.java,
            R.id.nav_converter to CurrencyConverterFragment::class.java, R.id.nav_benefits to BenefitsFragment::class.java,
            R.id.nav_giveaway to GiveawayFragment::class.java, R.id.nav_unizen to WebViewFragment::class.java,
            R.id.nav_coins to TickerFragment::class.java
        )
        for ((item, screen) in screens) {
            tap(main, item)
            assertEquals(screen, shown(main)!!.javaClass)
        }
        assertEquals(main.getString(R.string.full_list), main.title)

        tap(main, R.id.nav_marketanalysis)
        // The chart fills in asynchronously. until waits for the first child, and the next assert
        // then needs at least two.
        val exchanges = (shown(main) as MarketAnalysisFragment).requireView().findViewById<android.view.ViewGroup>(R.id.chartExchangesVolumeShares)
        until { exchanges.childCount > 0 }
        assertTrue(exchanges.childCount > 1)

        tap(main, R.id.nav_settings)
        // Settings is not a fragment. It starts FlowActivity for a result, with type 2 and request
        // code 100.
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(FlowActivity::class.java.name, settings.intent.component!!.className)
        assertEquals(2, settings.intent.getIntExtra("type", 0))
        assertEquals(100, settings.requestCode)

        tap(main, R.id.nav_about)
        assertEquals("v3.6.9", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.versionName).text)
    }

    @Test
    fun homeScreenSettingAndIntentExtrasPickTheFirstScreen() {
        // Home screen 4 is the news screen, as the assert below shows.
        Prefs.putInt("homescreen", 4)
        val main = MainScreen.start()
        assertTrue(shown(main) is NewsFragment)
        // back from another screen goes to the chosen home screen, back there leaves
        tap(main, R.id.nav_converter)
        // The first back press returns from the converter to home; idling lets the fragment change
        // finish.
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(shown(main) is NewsFragment)
        // A back press from the home screen finishes the activity instead of changing screens.
        main.onBackPressed()
        assertTrue(main.isFinishing)

        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Builds an explicit MainActivity intent, applies the given extras and starts it.
        fun open(extras: Intent.() -> Unit) = MainScreen.start(Intent(app, MainActivity::class.java).apply(extras))

        val wallet = open { putExtra("fragmentToOpen", "portfolio"); putExtra("walletAddress", "0xabc") }
        // The walletAddress extra is passed on as the portfolio fragment's argument.
        assertEquals("0xabc", (shown(wallet) as PortfolioFragment).requireArguments().getString("walletAddress"))

        val article = open { putExtra("fragmentToOpen", "news"); putExtra("url", "https://news.example/a") }
        assertTrue(shown(article) is NewsFragment)
        // A url extra still shows the news screen, and it also starts WebviewActivity as the one
        // and only start.
        assertEquals(WebviewActivity::class.java.name, started(article).single().component!!.className)

        val upgrade = open { putExtra("fragmentToOpen", "upgradetopro") }
        // The home-screen pref set above still holds, so the news screen shows here as well.
        assertTrue(shown(upgrade) is NewsFragment)
        // Other starts may happen; single() with the predicate picks the one FlowActivity start
        // and expects type 8.
        assertEquals(8, started(upgrade).single { it.component?.className == FlowActivity::class.java.name }.getIntExtra("type", 0))
    }

    @Test
    fun researchEntryOpensTheResearchOfTheHeldPlan() {
        // A paid plan: the research entry should open the plan's research fragment, and no tips
        // dialog is expected, unlike for the free user above.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlusYearly)
        val main = MainScreen.start()
        tap(main, R.id.nav_pro_research)
        assertTrue(shown(main) is MessariFragment)
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("TradeViewTipsDialog"))
    }

    @Test
    fun announcedVersionForcesTheUpdateAndANoticeShowsOnce() {
        // The latest and minimum version codes are both 400, so the update is forced. The notice
        // is identified by n1.
        MainScreen.remote("latest_version_code" to "400", "min_version_code" to "400",
            "notice_id" to "n1", "notice_message" to "Maintenance tonight")
        val main = MainScreen.start()
        val updateText = main.getString(R.string.please_update_app)
        // Filters every dialog shown during the test by its message text, so the counts add up
        // across both activities.
        fun shownWith(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
        until { shownWith(updateText).isNotEmpty() && shownWith("Maintenance tonight").isNotEmpty() }

        val update = shownWith(updateText).single()
        // A forced update has no negative button, and the dialog stays open after the positive
        // button starts the store page.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(update.isShowing)
        assertEquals("market://details?id=com.oblabex.cryptocyrrency", started(main).single().dataString)

        MainScreen.start()
        // A second start shows the update dialog again, for a total of 2, while the n1 notice
        // keeps its count of 1.
        until { shownWith(updateText).size == 2 }
        assertEquals(1, shownWith("Maintenance tonight").size)
    }
}
