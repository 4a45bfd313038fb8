/*
 * Checks that the coin list's price, market-cap and volume filter sections each filter their own
 * figure, and that their checked state comes back when the list is opened again. Each onCoinList
 * call opens a fresh MainScreen scenario, pumps the main looper for two seconds while prices load,
 * and then runs the block on the activity. The second call in the test sees the filter settings
 * left by the first.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CoinFilterTest {

    /**
     * Pumps the main looper every 20 ms for a fixed span of wall-clock time, so posted work and
     * arriving responses are handled. It waits out the whole span rather than stopping on a
     * condition.
     */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Opens the app on the coin list (prices from the backend stand-in) and runs [block] on it. */
    private fun onCoinList(block: (Activity) -> Unit) = MainScreen.scenario().use {
        idle(2000)
        it.onActivity(block)
    }

    /**
     * Every filter section holds its own checkbox under the shared id checkbox, so the box is
     * looked up inside the section's view.
     */
    private fun Activity.box(section: Int) = findViewById<View>(section).findViewById<CheckBox>(R.id.checkbox)
    private fun Activity.shown() = (findViewById<RecyclerView>(R.id.recycler_ticker).adapter as TickerAdapter).currentList.map { it.symbol }

    @Test
    fun eachFilterSectionFiltersItsOwnMetricAndIsShownCheckedOnTheNextVisit() {
        App.appRoot = Backend.appRoot()
        onCoinList { a ->
            a.findViewById<EditText>(R.id.edit_price_low).setText("1000")
            // Checking the box applies the typed low bound: a price of at least 1000 leaves BTC
            // and ETH. The second click unchecks the box again.
            a.box(R.id.filter_price_checkbox).performClick()
            assertEquals(listOf("BTC", "ETH"), a.shown())
            a.box(R.id.filter_price_checkbox).performClick()

            a.findViewById<EditText>(R.id.edit_cap_low).setText("100000000000")
            a.box(R.id.filter_cap_checkbox).performClick()
            assertEquals(listOf("BTC", "ETH", "USDT"), a.shown())
            // The volume bound stacks on the market-cap filter, which is still checked, and
            // removes ETH.
            a.findViewById<EditText>(R.id.edit_vol_low).setText("20000000000")
            a.box(R.id.filter_vol_checkbox).performClick()
            assertEquals(listOf("BTC", "USDT"), a.shown())
        }
        onCoinList { a ->
            val sections = listOf(R.id.filter_price_checkbox, R.id.filter_cap_checkbox, R.id.filter_vol_checkbox, R.id.filter_exchange_checkbox)
            // Only the market-cap and volume boxes were left checked, so only those come back
            // checked, and the list stays filtered the same way.
            assertEquals(listOf(false, true, true, false), sections.map { a.box(it).isChecked })
            assertEquals(listOf("BTC", "USDT"), a.shown())
        }
    }
}
