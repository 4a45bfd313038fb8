/*
 * Drives the coin detail screen in Robolectric. Each test builds a FlowActivity from an intent
 * that carries a type extra and coin or exchange extras, then waits with until for the
 * asynchronous data to reach the views before asserting. Backend.server is read once per class
 * before any activity starts. emptyStore clears the Realm coin, ticker, market and favourite-pair
 * tables before every test, so one test's cached rows cannot satisfy another's waits. The markets
 * tab is reached by selecting tab 0 and then tab 1, because that selection is what fetches prices
 * for the rows listed so far.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CoinDetailJobTest {
    companion object {
        /**
         * The only purpose of this method is to read Backend.server before any test runs; the
         * value itself is discarded.
         */
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    @Before
    fun emptyStore() {
        // All five deletes run in one Realm transaction before each test, so rows stored by an
        // earlier test cannot show on the screen ahead of the server's answer.
        AnalyticsTracker.getRealm().executeTransaction {
            it.delete(CoinInfo::class.java)
            it.delete(PairTicker::class.java)
            it.delete(ExchangeMarket::class.java)
            it.delete(CoinMarket::class.java)
            it.delete(FavoritePair::class.java)
        }
    }

    /** Opens the coin screen as the coin list, alert pushes and widgets do: FlowActivity with type 1 or 4. */
    private fun detail(type: Int, vararg extras: Pair<String, String>): FragmentActivity {
        // Every extra is put as a String, so numeric extras such as a price cannot be passed
        // through this helper.
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity already has its views.
        return Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get()
    }

    /**
     * Gives an empty string when the view is missing or has no text, so a wait such as text(rank)
     * == "2" keeps failing instead of throwing while the screen loads.
     */
    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString() ?: ""

    /** The markets tab's rows, each under its text "exchange pair price", as the user sees them. */
    private fun FragmentActivity.marketRows(): Map<String, View> = findViewById<RecyclerView>(R.id.rvExchanges).let { l ->
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        // A RecyclerView has no child rows until it is measured and laid out, so this is done by
        // hand; the 8000-pixel height lets every row become a child at once. Rows without
        // tvExchangeName are dropped, and when two rows have the same text associateBy keeps only
        // the last.
        l.layout(0, 0, 1080, 8000)
        (0 until l.childCount).map { l.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvExchangeName) != null }.associateBy { row ->
            listOf(R.id.tvExchangeName, R.id.tvPair, R.id.tvPriceDollar).joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    /**
     * associateBy builds a LinkedHashMap, so the keys keep the adapter's row order and index 0 is
     * the top row.
     */
    private fun FragmentActivity.markets(): List<String> = marketRows().keys.toList()

    @Test
    fun theCoinScreenShowsTheCoinItsFiguresAndItsMarkets() {
        val activity = detail(1, "coinSlug" to "ethereum")
        // A rank of 2 shows the coin details have arrived; the title, description and ATH date are
        // then read without waiting.
        assertTrue(until { activity.text(R.id.rank) == "2" })
        assertEquals("ETH", activity.text(R.id.title_detail))
        assertEquals("Ethereum (ETH) is number 2 by market cap.", activity.findViewById<TextView>(R.id.expandable_text).text.toString())
        assertTrue(activity.text(R.id.ath_date).isNotEmpty())
        // The chart's top axis label fills separately, so it gets its own wait; the $ prefix shows
        // it is priced in dollars.
        assertTrue(until { activity.text(R.id.tv_chart_y_axis_lbl5_max).startsWith("$") })

        // selecting the markets tab fetches the prices of the rows listed by then: wait for the exchanges' answer first
        assertTrue(until { activity.markets().any { it.startsWith("Binance ETH/USDT ") } })
        // Selecting tab 0 first makes the selection of tab 1 a real change, even when the markets
        // tab is already the current one.
        activity.findViewById<TabLayout>(R.id.tabs).run { getTabAt(0)!!.select(); getTabAt(1)!!.select() }
        // A price beginning with $3, means the row's ticker price has arrived, not just its
        // listing.
        assertTrue(until { activity.markets().any { it.startsWith("Binance ETH/USDT $3,") } })
        // The top row is the average over the markets, priced in USD at $3,120.50.
        assertEquals("AVG ETH/USD $3,120.50", activity.markets()[0])
        // the average's 24h change is the coin's (1.45%), not its rank
        assertTrue(activity.marketRows().values.first().findViewById<TextView>(R.id.tvPercent24).text.contains("1.45"))

        // Tab 2 holds the alert button. Idling the main looper lets the tab's content, and after
        // the click the bottom sheet, attach before they are looked up.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.button_add).performClick()
        ShadowLooper.idleMainLooper()
        // Walks fragments depth-first through each child manager, so a sheet attached under a
        // tab's fragment is found as well as one attached to the activity.
        fun all(f: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = f.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // single() also fails if the click opened more than one selector sheet.
        val sheet = all(activity.supportFragmentManager).filterIsInstance<AlertTypeSelectorBottomSheet>().single()
        sheet.requireView().findViewById<View>(R.id.alert_type_volume).performClick()
        // The volume choice starts the alert flow with type 3, the volume alert type, the coin's
        // slug and Create; all four extras are compared in one list.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(3, "alertTypeVolume", "ethereum", "Create"), listOf(started.getIntExtra("type", 0),
            started.getStringExtra("alertType"), started.getStringExtra("alertSlug"), started.getStringExtra("alertProcess")))

        // Tab 3 is the news list; its adapter fills asynchronously, so the item count is awaited
        // before any item is read.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        val news = activity.findViewById<android.widget.ListView>(R.id.list_news)
        assertTrue(until { (news.adapter?.count ?: 0) > 0 })
        // Titles are compared as sets, so the order in which the news arrives does not matter.
        assertEquals(setOf("Ethereum developers set date for the next network upgrade", "Solana and Ethereum lead weekly gains among large caps"),
            (0 until news.adapter.count).map { (news.adapter.getItem(it) as NewsItem).title }.toSet())
    }

    @Test
    fun anExchangePairShowsThatExchangesPriceAndCandlesAndTheStarMakesAFavourite() {
        // Type 4 adds the exchange name and the pair's quote currency to the coin slug.
        val activity = detail(4, "coinSlug" to "bitcoin", "exchangeName" to "Binance", "exchangePair" to "USDT")
        assertTrue(until { activity.text(R.id.info_label).startsWith("BTC/USDT • Binance") })
        // the pair's price comes after the title, once the exchange's ticker and candles are in
        val price = activity.findViewById<com.robinhood.ticker.TickerView>(R.id.price)
        // The wait's result is not asserted here; the assertEquals below reports the actual text
        // if the price never arrives.
        until { price.text == "64,250 ₮" }
        assertEquals("64,250 ₮", price.text)
        // the chart's axis is priced in the pair's currency, from the exchange's candles
        assertTrue(until { activity.text(R.id.tv_chart_y_axis_lbl5_max).endsWith(" ₮") })

        // the star makes the coin a favourite of the list and tells the list so
        activity.findViewById<View>(R.id.action_favorite).performClick()
        // The star stores the coin's slug, not the exchange pair, in the Prefs favourites.
        assertEquals(listOf("bitcoin"), Prefs.getFavorites())
        // The result code is read from the activity's shadow; 100 is the value set after the
        // favourite changes.
        assertEquals(100, shadowOf(activity).resultCode)
    }

    @Test
    fun aPairQuotedInACoinShowsTheInfoTabInTheDisplayCurrency() {
        // the details are asked in BTC, the pair's coin; the info tab reads them in dollars
        val activity = detail(4, "coinSlug" to "solana", "exchangeName" to "Binance", "exchangePair" to "BTC")
        // A rank of 5 shows the details arrived even though the pair is quoted in BTC.
        assertTrue(until { activity.text(R.id.rank) == "5" })
        assertTrue(activity.text(R.id.ath).startsWith("$"))
    }

    @Test
    fun aMarketRowSwitchesTheScreenToThatExchangeOnPaidPlansOnly() {
        // pick runs the same steps on either activity: it waits for the coin, waits for the Kraken
        // row to be listed and then priced, clicks that row, and idles the looper so the click's
        // outcome is shown.
        val pick = { a: FragmentActivity ->
            assertTrue(until { a.text(R.id.rank) == "2" })
            // the screen reopens on the last tab used: the markets load when their tab is selected, once listed
            assertTrue(until { a.markets().any { it.startsWith("Kraken ETH/USD ") } })
            a.findViewById<TabLayout>(R.id.tabs).run { getTabAt(0)!!.select(); getTabAt(1)!!.select() }
            assertTrue(until { a.markets().any { it.startsWith("Kraken ETH/USD $3,") } })
            a.marketRows().entries.first { it.key.startsWith("Kraken ETH/USD") }.value.performClick()
            ShadowLooper.idleMainLooper()
        }
        val free = detail(1, "coinSlug" to "ethereum")
        pick(free)
        // On the free plan, the click opens UpgradeDialog and the info label stays on ETH/USD
        // without Kraken.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() is UpgradeDialog)
        assertTrue(free.text(R.id.info_label).startsWith("ETH/USD • ") && !free.text(R.id.info_label).contains("Kraken"))

        // The Pro plan is set before the second activity is built, so the same steps now move the
        // label to Kraken.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        val paid = detail(1, "coinSlug" to "ethereum")
        pick(paid)
        assertTrue(until { paid.text(R.id.info_label).startsWith("ETH/USD • Kraken") })
    }
}
