package unnamed

import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.widgets.GlobalDataWidgetProvider
import common.views.chart.bar.CustomBarChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketAnalysisJobTest {

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    @Before
    fun backend() {
        App.appRoot = Backend.appRoot()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString() ?: ""
    private fun MainActivity.bars() = findViewById<CustomBarChart>(R.id.chartExchangesVolumeShares)?.mChartData?.items ?: emptyList()

    @Test
    fun theGlobalWidgetOpensTheAnalysisOnItsTimescaleWithGasFees() {
        val app = ApplicationProvider.getApplicationContext<App>()
        GlobalDataWidgetProvider().onReceive(app, Intent("THECRYPTOAPP_WIDGET_CLICK").putExtra("timescale", 0))
        val started = shadowOf(app).nextStartedActivity
        ActivityScenario.launch<MainActivity>(started).use {
            it.onActivity { a ->
                // On this cold start the requests leave before the window shows: an answer that comes
                // first is dropped (isVisible() fails), as the fragment does, so only the gas fees
                // (bound whenever they come) are awaited here; the drawer test below checks the rest.
                Drawer.until { a.text(R.id.tvLowCostUSD).startsWith("$") }
                assertEquals(a.getString(R.string.menu_entry_market_analysis), a.title)
                // timescale 0 is one day: the labels are times of day
                assertTrue(a.text(R.id.totalCap_val77), a.text(R.id.totalCap_val77).matches(Regex("\\d\\d:\\d\\d")))
                assertTrue(a.text(R.id.tvLowCostGewi).endsWith(a.getString(R.string.GWEI)))
                assertTrue(a.findViewById<RecyclerView>(R.id.rvCosts).adapter!!.itemCount > 1)
            }
        }
    }

    @Test
    fun fromTheDrawerTheTotalsAndChainStatsShowAndExchangeBarsShareTheVolumeOfTheCheckedGradesOnly() {
        MainScreen.scenario().use { it.onActivity { a ->
            Drawer.tap(a, R.id.nav_marketanalysis)
            Drawer.until { a.bars().isNotEmpty() && a.text(R.id.totalMarketCap).isNotEmpty() &&
                    (a.findViewById<LinearLayout>(R.id.blockchainStats)?.childCount ?: 0) > 0 }
            assertEquals("$1,953,399,963,648", a.text(R.id.totalMarketCap))
            val chains = a.findViewById<LinearLayout>(R.id.blockchainStats)
            assertEquals(listOf("Bitcoin", "Ethereum"), (0 until chains.childCount).map { i -> (chains.getChildAt(i).findViewById<TextView>(R.id.blockchain)).text.toString() })
            // from the drawer: the default month scale, labelled by day and month
            assertTrue(a.text(R.id.totalCap_val7).matches(Regex("\\d+")))
            val shares = { a.bars().associate { b -> b.name to Math.round(b.share * 10) / 10.0 } }
            // Binance, Coinbase and Kraken are graded "AA" (not A to D, so "Other"), Bitstamp "A"
            assertEquals(mapOf("Binance" to 50.0, "Coinbase" to 27.6, "Kraken" to 15.8, "Bitstamp" to 6.6, a.getString(R.string.other) to 0.0), shares())
            a.findViewById<CheckBox>(R.id.checkboxA).performClick()
            assertEquals(mapOf("Binance" to 53.5, "Coinbase" to 29.6, "Kraken" to 16.9, a.getString(R.string.other) to 0.0), shares())
            a.findViewById<CheckBox>(R.id.checkboxA).performClick()
            a.findViewById<CheckBox>(R.id.checkboxOther).performClick()
            assertEquals(mapOf("Bitstamp" to 100.0, a.getString(R.string.other) to 0.0), shares())
        } }
    }
}
