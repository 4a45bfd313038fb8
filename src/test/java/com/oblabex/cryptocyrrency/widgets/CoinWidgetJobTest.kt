/*
 * Drives the coin widgets end to end under Robolectric. WidgetHost binds a widget id and returns
 * the intent for its settings screen. settings() opens that screen and waits for its data. Each
 * test then either saves from the screen or writes the widget_<id>_* prefs directly and sends an
 * update broadcast. It waits for the text and images the host draws for that id and checks the
 * intents that clicks on the widget start. The plan is set through AppPrefs before an update
 * whenever a test needs Pro.
 */
package com.oblabex.cryptocyrrency.widgets

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import androidx.work.WorkManager
import com.oblabex.cryptocyrrency.MyWidgetProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.widgets.WidgetHost.app
import com.oblabex.cryptocyrrency.widgets.WidgetHost.text
import com.oblabex.cryptocyrrency.widgets.WidgetHost.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.CryptoSpinnerAdapter
import unnamed.PlanTier
import unnamed.Prefs
import unnamed.await

@RunWith(RobolectricTestRunner::class)
class CoinWidgetJobTest {

    companion object {
        /**
         * Reads Backend.server once before any test of the class runs; the value itself is not
         * used.
         */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    private fun settings(intent: android.content.Intent): WidgetConfigActivity {
        // setup() takes the activity through create, start and resume, but the OK button and the
        // exchange list become ready later. The wait below must pass before any test clicks or
        // reads them.
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()
        await { activity.findViewById<ImageButton>(R.id.action_ok).isEnabled && activity.findViewById<Spinner>(R.id.spinner_exchange).adapter != null }
        return activity
    }

    @Test
    fun placedWidgetShowsThePickedCoinAndOpensItsDetail() {
        val activity = settings(WidgetHost.place(MyWidgetProvider::class.java, 11))
        val coins = activity.findViewById<Spinner>(R.id.spinner_cryptocurrency)
        val adapter = coins.adapter as CryptoSpinnerAdapter
        // The position is found by coin id, not a fixed index, so the order of the coin list does
        // not matter; first throws if no coin has that id.
        coins.setSelection((0 until adapter.count).first { adapter.getCoin(it).id == "ethereum" })
        // Runs the selection callback posted to the main looper before OK is clicked, so the save
        // sees the chosen coin.
        ShadowLooper.idleMainLooper()
        activity.findViewById<ImageButton>(R.id.action_ok).performClick()

        // the stand-in's price and changes of ETH, and its 7-day sparkline image
        await { text(11, R.id.widgetPair_lastPrice)?.isNotEmpty() == true }
        assertEquals(listOf("ETH/USD", "$3,120", "-0.20% ↓", "+1.45% ↑", "+4.80% ↑", "7 days"),
            listOf(R.id.widgetPair, R.id.widgetPair_lastPrice, R.id.last1h, R.id.last24h, R.id.last7d, R.id.sparkline_type).map { text(11, it) })
        await { (view(11)!!.findViewById<ImageView>(R.id.sparkline).drawable as? BitmapDrawable)?.bitmap != null }

        view(11)!!.findViewById<View>(R.id.widgetPair_clickable).performClick()
        ShadowLooper.idleMainLooper()
        // nextStartedActivity removes the intent from Robolectric's queue, so the later read sees
        // only the launch the gear starts.
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(FlowActivity::class.java.name, detail.component!!.className)
        assertEquals(4, detail.getIntExtra("type", 0))
        assertEquals("ethereum", detail.getStringExtra("coinSlug"))

        // the gear opens the settings again, on the widget's coin
        view(11)!!.findViewById<View>(R.id.widget_settings_button).performClick()
        // The gear's intent is passed back through settings(), so the screen opens as the host
        // would open it, and its coin spinner is read only once loaded.
        val edit = settings(shadowOf(app).nextStartedActivity).findViewById<Spinner>(R.id.spinner_cryptocurrency)
        assertEquals("ethereum", (edit.adapter as CryptoSpinnerAdapter).getCoin(edit.selectedItemPosition).id)
    }

    @Test
    fun freeWidgetsOfProKindsShowTheUpgradeLink() {
        // the settings screen saves no extended widget for a free user
        settings(WidgetHost.place(ExtendedWidgetProvider::class.java, 12)).findViewById<ImageButton>(R.id.action_ok).performClick()
        // Nothing was kept for widget 12, so the widget_12_* keys written next stand for a setup
        // made on a paid plan.
        assertFalse(Prefs.contains("widget_12_crypto"))

        // widgets set up while paid: an extended one, and a standard one on an exchange
        WidgetHost.place(MyWidgetProvider::class.java, 13)
        Prefs.putString("widget_12_crypto", "BTC")
        Prefs.putString("widget_13_crypto", "BTC")
        Prefs.putString("widget_13_exchange", "Binance")
        WidgetHost.update(ExtendedWidgetProvider::class.java, 12)
        // Both widgets are updated on the free plan: 12 because of its kind, 13 only because it
        // names an exchange. The loop then requires the upgrade link on each and checks where its
        // click leads.
        WidgetHost.update(MyWidgetProvider::class.java, 13)
        for (id in intArrayOf(12, 13)) {
            assertEquals("Upgrade to Pro", text(id, R.id.widgetLastUpdate))
            view(id)!!.findViewById<View>(R.id.widgetLastUpdate).performClick()
            val upgrade = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, upgrade.component!!.className)
            assertEquals("upgradetopro", upgrade.getStringExtra("fragmentToOpen"))
        }
    }

    @Test
    fun proUsersGetTheExtendedAndCompactWidgetsAndExchangePrices() {
        // The plan is set before the updates, so both Pro-only kinds and the exchange price can be
        // drawn.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        WidgetHost.place(ExtendedWidgetProvider::class.java, 15)
        WidgetHost.place(CompactWidgetProvider::class.java, 16)
        Prefs.putString("widget_15_crypto", "ETH")
        Prefs.putString("widget_15_id", "ethereum")
        Prefs.putString("widget_16_crypto", "BTC")
        Prefs.putString("widget_16_exchange", "Coinbase")
        for (id in 15..16) Prefs.putString("widget_${id}_cur", "USD")
        WidgetHost.update(ExtendedWidgetProvider::class.java, 15)
        WidgetHost.update(CompactWidgetProvider::class.java, 16)

        await { text(15, R.id.widgetPair_lastPrice)?.isNotEmpty() == true && text(16, R.id.widgetPair_lastPrice)?.isNotEmpty() == true }
        // The compact widget shows its exchange's name. Its price is then matched as a 6 followed
        // by four digits with a comma, e.g. 64,250 or 61,003, so any ticker from 60,000 to 69,999
        // passes.
        assertEquals(listOf("ETH/USD", "$3,120", "BTC/USD", "Coinbase"),
            listOf(text(15, R.id.widgetPair), text(15, R.id.widgetPair_lastPrice), text(16, R.id.widgetPair), text(16, R.id.widgetPair_exchange)))
        // the exchange's own ticker, which moves with time
        assertTrue(text(16, R.id.widgetPair_lastPrice)!!.matches(Regex("6\\d,\\d{3}")))
    }

    @Test
    fun failingPriceRequestLeavesTheWidgetUpdatingAndRetriesSoon() {
        WidgetHost.place(MyWidgetProvider::class.java, 14)
        Prefs.putString("widget_14_crypto", "XYZ")
        Prefs.putString("widget_14_id", "no-such-coin")
        WidgetHost.update(MyWidgetProvider::class.java, 14)

        // Reads the tagged work again on every call, blocking on the future, so the await below
        // sees work enqueued after the update.
        val refresh = { WorkManager.getInstance(app).getWorkInfosByTag("widgetUpdate").get() }
        await { refresh().isNotEmpty() }
        assertEquals("Updating…", text(14, R.id.widgetLastUpdate))
        // single() also checks that one retry was queued, not several. Its 10_000 ms is the same
        // delay as the first work after placing in the refresh test, against 300_000 after a good
        // refresh.
        assertEquals(10_000L, refresh().single().initialDelayMillis)
    }
}
