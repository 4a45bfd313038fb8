package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdvancedChartJobTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /**
     * setup() takes the activity through create, start and resume, so its view tree exists when
     * get() returns.
     */
    private fun start(intent: Intent): FragmentActivity = Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get()

    /** FlowActivity with the extras the coin screen puts when it opens the chart (type 5) or TradingView (type 10). */
    private fun chartIntent(type: Int, exchange: String, currency: String) =
        Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", type)
            .putExtra("coinSym", "BTC").putExtra("coinSlug", "bitcoin").putExtra("coinName", "Bitcoin")
            .putExtra("exchangeName", exchange).putExtra("currency", currency).putExtra("timescaleIndex", 1)

    @Test
    fun theAdvancedChartDrawsTheServersCandlesForTheChosenTimescale() {
        val activity = start(chartIntent(5, "AVG", "USD"))
        val ohlc = activity.findViewById<CombinedChart>(R.id.ohlcChart)
        // until idles the main looper and returns false after 10 s, which assertTrue turns into a
        // failure; data is null until the candles arrive, hence the safe call.
        assertTrue(until { ohlc.data?.candleData != null })
        assertEquals("BTC / USD", activity.findViewById<TextView>(R.id.title_detail).text.toString())
        // one day of 5-minute candles, both ends included, and their volumes
        assertEquals(289, ohlc.data!!.candleData.entryCount)
        assertEquals(289, activity.findViewById<BarChart>(R.id.volumeChart).data!!.entryCount)
        // the last candle closes at the server's price now
        assertEquals(64250f, ohlc.data!!.candleData.getDataSetByIndex(0).getEntryForIndex(288).close)

        activity.findViewById<View>(R.id.btn_timescale_7d).performClick()
        // A week of hourly candles is 7 × 24 = 168 steps plus one end, giving 169; the width label
        // switches to one hour with it.
        assertTrue(until { ohlc.data!!.candleData.entryCount == 169 })
        assertEquals(activity.getString(R.string._1_hour), activity.findViewById<TextView>(R.id.btn_candle_width_lbl).text.toString())

        // a wider candle: a week of 4-hour candles
        activity.findViewById<View>(R.id.btn_candle_width).performClick()
        ShadowLooper.idleMainLooper()
        // The popup list is only attached after the looper runs, so clickPopupRow can find it.
        clickPopupRow(activity.getString(R.string._4_hour))
        // 7 × 6 = 42 four-hour steps plus one end gives 43.
        assertTrue(until { ohlc.data!!.candleData.entryCount == 43 })
    }

    /** Taps the row with [text] in the topmost popup list. */
    private fun clickPopupRow(text: String) {
        // Popups are separate windows rather than part of the activity's view tree, so reflection
        // reads the root view of every attached window from WindowManagerGlobal's private list.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        // Depth-first search that returns the first ListView under a view, or null.
        fun find(v: View): android.widget.ListView? = v as? android.widget.ListView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Windows added later sit later in the list, so reversing it searches the newest window,
        // the popup, first; firstNotNullOf throws if no window holds a ListView.
        val list = views.filterIsInstance<View>().reversed().firstNotNullOf { find(it) }
        // The list has no child rows until it is measured and laid out. The 2000-pixel height
        // gives every row a child, so child index at matches adapter position at while the list is
        // unscrolled.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The row is found by matching the adapter item's toString to the label; first throws if
        // no row matches.
        val at = (0 until list.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.getChildAt(at), at, list.adapter.getItemId(at))
        // Runs what the click posted so that its effects are in place before the caller's next
        // check.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theCoinScreensTradingViewButtonOpensTheWidgetForThePairOnPaidPlans() {
        // Each call opens a new coin screen (type 4) for Binance BTC/USDT. It waits until the info
        // label shows the pair and then taps the TradingView button.
        val detail = { start(Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", 4)
            .putExtra("coinSlug", "bitcoin").putExtra("exchangeName", "Binance").putExtra("exchangePair", "USDT")).also { a ->
            assertTrue(until { a.findViewById<TextView>(R.id.info_label).text.startsWith("BTC/USDT") })
            a.findViewById<View>(R.id.btnTradeView).performClick()
        } }
        // On the starting plan the tap starts no activity.
        assertEquals(null, shadowOf(detail()).nextStartedActivity)

        // The plan is switched before the second detail() call, so the new screen reads Pro.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        val opened = shadowOf(detail()).nextStartedActivity
        // Type 10 is the TradingView screen that this intent is then started into.
        assertEquals(10, opened.getIntExtra("type", 0))
        val exchange = start(opened)
        // The widget page is loaded only after a looper pass, so the looper is idled before the
        // WebView is read.
        ShadowLooper.idleMainLooper()
        assertEquals("BTC  / USDT", exchange.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The WebView shadow records the last loadDataWithBaseURL call; its data is the HTML
        // handed to the widget.
        val page = shadowOf(exchange.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("\"symbol\": \"Binance:BTCUSDT\"") && page.contains("https://s3.tradingview.com/tv.js"))

        // the average is charted against the dollar
        val average = start(chartIntent(10, "AVG", "EUR"))
        ShadowLooper.idleMainLooper()
        assertEquals("BTC  / USD", average.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(shadowOf(average.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("\"symbol\": \"CRYPTO:BTCUSD\""))
    }
}
