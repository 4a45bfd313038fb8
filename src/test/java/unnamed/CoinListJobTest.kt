/*
 * Drives the main coin list against Backend.server. Each test builds MainActivity with Robolectric
 * and waits until the rows read BY_CAP before acting. emptyStore clears the Realm coins, filter
 * settings and favourite pairs, so rows stored by another test do not reach the list first. Rows
 * are read by laying out the RecyclerView by hand, and popup menus by reflection over the window
 * manager's root views. The tests cover opening a coin, sorting, search and change filters,
 * long-press favourites and alerts, the display currency, favourite exchange pairs on paid plans,
 * a failed price request, and the price formatter.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CoinListJobTest {
    companion object {
        /**
         * Backend.server is read here only so that it is touched before any test; its value is
         * unused.
         */
        @BeforeClass @JvmStatic fun backend() { Backend.server }

        /** The stand-in's coins by market cap, the list's default order. */
        val BY_CAP = listOf("Bitcoin", "Ethereum", "Tether", "BNB", "Solana", "XRP", "Cardano", "Polygon")
    }

    @Before
    fun emptyStore() {
        AnalyticsTracker.getRealm().executeTransaction {
            it.delete(CoinInfo::class.java)
            it.delete(FilterSettings::class.java)
            it.delete(FavoritePair::class.java)
        }
    }

    private fun FragmentActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.recycler_ticker).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        // A RecyclerView has no child rows until it is measured and laid out, so this is done by
        // hand; 8000 pixels of height lets all eight rows become children.
        layout(0, 0, 1080, 8000)
    }

    /** The coin names in the rows the list shows. */
    private fun FragmentActivity.shown(): List<String> = list().let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * first throws when no laid-out row has that name, so a test fails at the lookup instead of on
     * a null.
     */
    private fun FragmentActivity.row(name: String): View = list().let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name }
    }

    /**
     * Every test starts from a list already in market-cap order, so later waits compare against a
     * known state.
     */
    private fun coinList(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
        assertTrue(until { a.shown() == BY_CAP })
    }

    /**
     * Looks the item up in the toolbar's menu; the search and favourites items are then clicked
     * through their action views.
     */
    private fun FragmentActivity.menuItem(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    /**
     * Every filter section has its own checkbox under the shared id checkbox, so the box is looked
     * up inside the section.
     */
    private fun FragmentActivity.box(section: Int) = findViewById<View>(section).findViewById<CheckBox>(R.id.checkbox)

    /** The rows of the list in the topmost window other than the activity's (a popup menu or a dialog). */
    private fun popupList(): ListView {
        // Reads the private mViews list that WindowManagerGlobal keeps of window root views.
        // Reversing it means the last-added window is searched first, and firstNotNullOf throws if
        // no window holds a ListView.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        // Depth-first search that returns the view itself when it is a ListView, otherwise the
        // first ListView found among its descendants.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return views.filterIsInstance<View>().reversed().firstNotNullOf { find(it) }
    }

    /**
     * True when this view, or any view under it, is a TextView whose text is exactly the given
     * string.
     */
    private fun View.hasText(text: String): Boolean = (this as? TextView)?.text?.toString() == text ||
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).any { g.getChildAt(it).hasText(text) } } == true

    private fun ListView.clickRow(text: String) {
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000 by 2000 layout turns the popup's
        // rows into children. performItemClick then goes through the list's item-click listener
        // the way a tap would, and idling runs whatever the click posts.
        measure(0, 0); layout(0, 0, 1000, 2000)
        val at = (0 until childCount).first { getChildAt(it).hasText(text) }
        performItemClick(getChildAt(at), at, adapter.getItemId(at))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listShowsTheServersPricesAndOpensACoin() {
        val activity = coinList()
        // The Realm count matches the eight names in BY_CAP.
        assertEquals(8, AnalyticsTracker.getRealm().where(CoinInfo::class.java).count())
        // The marquee fills separately from the rows, so it gets its own wait.
        assertTrue(until { activity.findViewById<TextView>(R.id.marquee_text).text.contains("Market cap:") })

        activity.row("Ethereum").performClick()
        // The coin is opened for a result, so the intent is read from
        // nextStartedActivityForResult. Type 1 and the slug select the single-coin view.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FlowActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("type", 0))
        assertEquals("ethereum", started.getStringExtra("coinSlug"))
    }

    @Test
    fun sortButtonsOrderTheListByTheirColumnAndASecondTapFlipsTheOrder() {
        val activity = coinList()
        activity.findViewById<View>(R.id.sort_price_button).performClick()
        // byPrice is the order after the first tap on the price button; the second tap must give
        // exactly this order reversed.
        val byPrice = listOf("Bitcoin", "Ethereum", "BNB", "Solana", "Tether", "Polygon", "XRP", "Cardano")
        assertTrue(until { activity.shown() == byPrice })
        activity.findViewById<View>(R.id.sort_price_button).performClick()
        assertTrue(until { activity.shown() == byPrice.reversed() })
        // The sort choice is kept in Prefs under sortBy, and 7 is the value stored after the
        // second tap on the price button.
        assertEquals(7, Prefs.getInt("sortBy", 0))

        activity.findViewById<View>(R.id.sort_day_button).performClick()
        // A different column's button applies that column's own order; it does not flip the
        // current price order.
        assertTrue(until { activity.shown() == listOf("Solana", "Polygon", "Bitcoin", "Ethereum", "Cardano", "Tether", "BNB", "XRP") })
    }

    @Test
    fun searchAndTheChangeFiltersNarrowTheList() {
        val activity = coinList()
        // The search item's action view reveals the search field. "eth" matches Ethereum and
        // Tether, so the match ignores case and is not limited to the start of the name.
        activity.menuItem(R.id.action_search_sort).actionView!!.performClick()
        activity.findViewById<EditText>(R.id.edit_search).setText("eth")
        assertTrue(until { activity.shown() == listOf("Ethereum", "Tether") })
        // The search is cleared so it does not narrow the filter checks below.
        activity.findViewById<EditText>(R.id.edit_search).setText("")

        // each change section bounds its own change, low to high
        activity.findViewById<EditText>(R.id.edit_1d_low).setText("1")
        activity.findViewById<EditText>(R.id.edit_1d_high).setText("3")
        // Bounding the 1d change to between 1 and 3 leaves Bitcoin and Ethereum.
        activity.box(R.id.filter_1d_checkbox).performClick()
        assertTrue(until { activity.shown() == listOf("Bitcoin", "Ethereum") })
        // The 7d box is checked before its low bound is typed, and the list still updates, so
        // editing the bound reapplies the filter.
        activity.box(R.id.filter_7d_checkbox).performClick()
        activity.findViewById<EditText>(R.id.edit_7d_low).setText("0")
        assertTrue(until { activity.shown() == listOf("Ethereum") })
        // With 7d unchecked, the 1d bounds still hold; adding the 1h low bound of 0 leaves only
        // Bitcoin.
        activity.box(R.id.filter_7d_checkbox).performClick()
        activity.box(R.id.filter_1h_checkbox).performClick()
        activity.findViewById<EditText>(R.id.edit_1h_low).setText("0")
        assertTrue(until { activity.shown() == listOf("Bitcoin") })
    }

    @Test
    fun aLongPressedCoinBecomesAFavouriteOrGetsAnAlertAndTheFavouritesViewShowsOnlyFavourites() {
        val activity = coinList()
        // The long press opens a popup menu, and idling lets it attach before popupList reads the
        // window views.
        activity.row("Solana").performLongClick()
        ShadowLooper.idleMainLooper()
        // The menu row is matched by the app's own string resource rather than by hard-coded text.
        popupList().clickRow(activity.getString(R.string.context_menu_favorite))
        // Favourites are stored as coin slugs.
        assertEquals(listOf("solana"), Prefs.getFavorites())

        // The same action view toggles the favourites-only view on, and then off again.
        activity.menuItem(R.id.action_favoriteview).actionView!!.performClick()
        assertTrue(until { activity.shown() == listOf("Solana") })
        activity.menuItem(R.id.action_favoriteview).actionView!!.performClick()
        assertTrue(until { activity.shown() == BY_CAP })

        activity.row("Solana").performLongClick()
        ShadowLooper.idleMainLooper()
        popupList().clickRow(activity.getString(R.string.alert))
        // The alert screen is started with type 3, the coin's slug and symbol, and Create.
        val alert = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(3, "solana", "SOL", "Create"), listOf(alert.getIntExtra("type", 0), alert.getStringExtra("alertSlug"),
            alert.getStringExtra("alertSym"), alert.getStringExtra("alertProcess")))
    }

    @Test
    fun theChosenCurrencyPricesTheList() {
        val activity = coinList()
        // clickMenuItem goes through the activity's menu handling; the picker then appears as a
        // fragment tagged SEARCHABLE_PICKER.
        shadowOf(activity).clickMenuItem(R.id.action_currency)
        ShadowLooper.idleMainLooper()
        val picker = activity.supportFragmentManager.findFragmentByTag("SEARCHABLE_PICKER") as CurrencyPicker
        picker.requireView().findViewById<EditText>(R.id.searchable_picker_search).setText("EUR")
        val choices = picker.requireView().findViewById<ListView>(R.id.searchable_picker_listview)
        // Typing EUR narrows the picker's list, and the EUR entry's position is found among the
        // adapter's items. performItemClick with a null view still reaches the item listener.
        val euro = (0 until choices.adapter.count).first { (choices.adapter.getItem(it) as CoinRegistry).symbol == "EUR" }
        choices.performItemClick(null, euro, 0)
        assertEquals("EUR", Prefs.getCurrency())
        // The toolbar item's title shows the chosen currency code.
        assertTrue(until { activity.menuItem(R.id.action_currency).title == "EUR" })
        val price = activity.row("Bitcoin").findViewById<com.robinhood.ticker.TickerView>(R.id.price)
        // 64,250 dollars at the 0.92 euro rate the converter test uses gives 59,110, shown with
        // the € sign.
        assertTrue(until { price.text.contains("59,110") && price.text.contains("€") })
    }

    @Test
    fun favouriteExchangePairsShowUnderTheirCoinForPaidPlansAndOpenTheExchangeScreen() {
        // The favourite pair is stored before either activity is built.
        FavoritePair.addFavorite("Binance", "BTC", "USDT")
        val free = coinList()
        val pairs = { a: FragmentActivity -> a.row("Bitcoin").findViewById<ViewGroup>(R.id.exchangePricesContainer) }
        // On the free plan, the Bitcoin row's pair container has no children.
        assertEquals(0, pairs(free).childCount)

        // The Pro plan is set before the second list is built.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        val paid = coinList()
        assertTrue(until { pairs(paid).childCount == 1 })
        val pair = pairs(paid).getChildAt(0)
        // The pair row shows a star, the exchange, and the quote currency in brackets.
        assertEquals("★ Binance (USDT)", pair.findViewById<TextView>(R.id.nameExchange).text.toString())
        pair.performClick()
        val started = shadowOf(paid).nextStartedActivity
        assertEquals(4, started.getIntExtra("type", 0))
        // Type 4 with the coin, exchange and pair opens the exchange view; the exchange price
        // travels as a Double extra.
        assertEquals(listOf("bitcoin", "Binance", "USDT"), listOf("coinSlug", "exchangeName", "exchangePair").map { started.getStringExtra(it) })
        assertTrue(started.getDoubleExtra("exchangePrice", 0.0) > 60000)
    }

    @Test
    fun aFailedPriceRequestKeepsTheStoredListAndTheNextRefreshFetchesAtOnce() {
        // Two coins are written to Realm from JSON before the activity starts, giving the list
        // stored data to keep.
        val stored: List<CoinInfo> = Gson().fromJson(
            """[{"slug": "bitcoin", "symbol": "BTC", "name": "Bitcoin", "rank": 1, "price": 60000, "market_cap": 1.2E12},
                {"slug": "solana", "symbol": "SOL", "name": "Solana", "rank": 5, "price": 140, "market_cap": 6.0E10}]""",
            object : TypeToken<List<CoinInfo>>() {}.type)
        AnalyticsTracker.getRealm().executeTransaction { it.copyToRealmOrUpdate(stored) }
        Prefs.putLong("fxLastUpdate", System.currentTimeMillis())
        Prefs.putLong("fxCryptoLastUpdate", System.currentTimeMillis())
        // Binding port 0 gets a free local port; closing the socket at once leaves nothing
        // listening there, so requests to it fail to connect.
        val dead = ServerSocket(0).use { it.localPort }
        // App.appRoot is replaced after the host property changes, so the new root is built while
        // that host is set.
        System.setProperty(ApiHosts.SETTING, "http://127.0.0.1:$dead")
        try {
            App.appRoot = AppRoot()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // lastGlobalUpdate becoming "0" marks the failed request as handled; after that, the
            // two stored coins must still be listed and the swipe spinner must be off.
            assertTrue(until { Prefs.getString("lastGlobalUpdate", "") == "0" })
            assertEquals(listOf("Bitcoin", "Solana"), activity.shown())
            assertTrue(!activity.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe).isRefreshing)
        } finally {
            // finally puts the Backend server's URL back even when an assertion fails, so later
            // tests reach it.
            System.setProperty(ApiHosts.SETTING, Backend.server.url())
        }
    }

    @Test
    fun pricesAreFormattedByTheirSizeAndCurrency() {
        // The last formatter argument is fixed to false, and f names the other four.
        val f = { v: Double, cur: String, full: Boolean, ticker: Boolean, abbreviate: Boolean -> ChainUiUtils.formatCurrencyValue(v, cur, full, ticker, abbreviate, false) }
        // Negative zero gives the --- placeholder.
        assertEquals("---", f(-0.0, "USD", false, false, false))
        assertEquals("$1,234.50", f(1234.5, "USD", false, false, false))
        assertEquals("$250,000", f(250000.0, "USD", false, false, false))
        // With abbreviation on, 2,345,000,000 becomes 2.3 B, with one decimal.
        assertEquals("$2.3 B", f(2_345_000_000.0, "USD", false, false, true))
        // BTC amounts get eight decimals and the ฿ sign. With full set, 0.000005 BTC becomes
        // 0.000005 × 100,000,000 = 500 sat.
        assertEquals("0.50000000 ฿", f(0.5, "BTC", false, false, false))
        assertEquals("500 sat", f(0.000005, "BTC", true, false, false))
        // Ticker mode drops the currency sign for USDT.
        assertEquals("3,121.75", f(3121.75, "USDT", false, true, false))
        // An unknown code is written after the number, and 0.004 gets seven decimals.
        assertEquals("0.0040000 XYZ", f(0.004, "XYZ", false, false, false))
    }
}
