/*
 * Tests the app's model rules under Robolectric against a Realm store that is emptied before each
 * test. The cases are price-alert codes and descriptions, currency conversion through dollar
 * rates, coin details when a currency is missing, weighted portfolio totals and the settings
 * migration run at start. storePrices writes price JSON and parses it with Gson into CoinInfo
 * objects, so the stored rows look as the prices API would have sent them. The rates test fetches
 * from the local server through Backend.appRoot, then has the server answer with an error to show
 * that the stored rates stay.
 */
package unnamed

import android.text.style.StrikethroughSpan
import backend.BackendStandIn
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oblabex.cryptocyrrency.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {

    /**
     * A getter, so every use calls AnalyticsTracker.getRealm() again rather than holding one
     * value.
     */
    private val realm get() = AnalyticsTracker.getRealm()

    @Before
    fun emptyStore() {
        // Clears the four model classes these tests write, so rows left by one test cannot shift
        // another's rates or totals.
        realm.executeTransaction {
            it.delete(CoinInfo::class.java)
            it.delete(CurrencyRate::class.java)
            it.delete(PortfolioModel::class.java)
            it.delete(CoinEntity::class.java)
        }
    }

    /** A price list in USD as the prices API answers it: slug to price, 1h, 24h and 7d change. */
    private fun storePrices(vararg coins: Pair<String, List<Double>>) {
        // The symbol is the slug's first three letters upper-cased (bitcoin gives BIT); the four
        // numbers are taken as price, 1h, 24h and 7d change in that order.
        val json = coins.joinToString(",", "[", "]") { (slug, v) ->
            """{"slug": "$slug", "symbol": "${slug.take(3).uppercase()}", "price": ${v[0]}, "change_1h": ${v[1]}, "change_24h": ${v[2]}, "change_7d": ${v[3]}}"""
        }
        // The anonymous TypeToken keeps the List<CoinInfo> element type that erasure would
        // otherwise lose.
        val list: List<CoinInfo> = Gson().fromJson(json, object : TypeToken<List<CoinInfo>>() {}.type)
        realm.executeTransaction { it.copyToRealmOrUpdate(list) }
    }

    @Test
    fun alertTypeCodesPickTheMetricTheRuleAndWhatTheListShows() {
        // Every alert shares coin and currency, so only the type code varies between the cases
        // below.
        fun alert(type: Int) = PriceAlert("BTC", "bitcoin").apply { alertType = type; currency = "USD" }

        // Codes 0 to 8 form three bands of three with levels 100, 200 and 300; code 9 lies outside
        // them and gives 0.
        assertEquals(listOf(100, 100, 100, 200, 200, 200, 300, 300, 300, 0), (0..9).map { alert(it).colorLevel })
        // Within each band the third code (2, 5, 8) is checked every 2000 ms and the other two
        // every 1000 ms.
        assertEquals(listOf(1000, 1000, 2000, 1000, 1000, 2000, 1000, 1000, 2000), (0..8).map { alert(it).checkIntervalMs })
        // Codes 1, 4 and 7, one from each band, title the price, the volume and the market cap.
        assertEquals(listOf("BTC", "BTC Volume", "BTC Market cap"), listOf(1, 4, 7).map { alert(it).title })
        // Setting an aggregation mode adds the exchange name to the title.
        assertEquals("BTC on Kraken", alert(0).apply { aggregationMode = "KRAKEN" }.title)

        // Type 5 reads thresholds as percentages of basePrice: 50000 × 1.10 = 55000 above and
        // 50000 × 0.90 = 45000 below.
        val byPercent = alert(5).apply { basePrice = 50000f; setUpperThresholdAndAbove(10f); setLowerThresholdAndTriggered(-10f) }
        assertEquals("Increased by 10.0% ($55,000.00)\nDecreased by 10.0% ($45,000.00)", byPercent.buildDescription().toString())
        // Neither repeating nor panic mode is set, so the flags read "One time".
        assertEquals("One time", byPercent.describeFlags())

        // a switched-on one-time alert whose upper side has fired (the push handler clears it) strikes that line only
        val fired = alert(0).apply { setUpperThresholdAndAbove(70000f); setLowerThresholdAndTriggered(60000f); isBelowEnabled = true; isAboveEnabled = false }
        // With isAboveEnabled false the upper line is expected struck through, while the enabled
        // lower line stays plain.
        val text = fired.buildDescription()
        assertEquals("Above $70,000.00\nBelow $60,000.00", text.toString())
        // Turns each strikethrough span into the character range it covers, so ranges can be
        // compared instead of span objects.
        val struck = text.getSpans(0, text.length, StrikethroughSpan::class.java).map { text.getSpanStart(it) until text.getSpanEnd(it) }
        // Exactly one span, covering the first line: "Above $70,000.00" is 16 characters, so 0
        // until 16.
        assertEquals(listOf(0 until "Above $70,000.00".length), struck)
        // Both flags are listed, comma-separated, repeating first.
        assertEquals("Repeating, Panic mode", fired.apply { isRepeating = true; isPanicMode = true }.describeFlags())
    }

    @Test
    fun ratesFetchedFromTheServerConvertThroughUsDollars() {
        // Points the app's clients at the local server before either fetch.
        App.appRoot = Backend.appRoot()
        var done = 0
        // Each callback counts up once; both must have answered before any rate is read.
        CurrencyRate.fetchFiatRates { done++ }
        CurrencyRate.fetchCryptoRates { done++ }
        until { done == 2 }
        assertEquals(2, done)

        assertEquals(0.92, CurrencyRate.getRateFor("EUR"), 1e-12)
        // Rates are units per dollar, so a coin's rate is the reciprocal of its dollar price:
        // 64250 USD per BTC gives 1/64250.
        assertEquals(1 / 64250.0, CurrencyRate.getRateFor("BTC"), 1e-15)
        assertEquals(1 / 3120.5, CurrencyRate.getRateFor("ETH"), 1e-15)
        assertEquals(1.0, CurrencyRate.getRateFor("USD"), 0.0)
        // An unknown code falls back to 1.0, the same as the dollar.
        assertEquals(1.0, CurrencyRate.getRateFor("XYZ"), 0.0)
        assertTrue(CurrencyRate.existsCrypto("BTC", true) && CurrencyRate.existsCrypto("EUR", false))

        storePrices("bitcoin" to listOf(64250.0, 0.0, 0.0, 0.0))
        val bitcoin = realm.where(CoinInfo::class.java).equalTo("slug", "bitcoin").findFirst()!!
        // A USD price converts by the target's rate: 64250 × 0.92 = 59110 EUR.
        assertEquals(64250 * 0.92, bitcoin.getPrice("USD", "EUR"), 1e-6)
        // In BTC, bitcoin's own price is 64250 × (1/64250) = 1.
        assertEquals(1.0, bitcoin.getPrice("USD", "BTC"), 1e-12)
        // The source currency is passed in lower case here and still matches USD.
        assertEquals(64250 / 3120.5, bitcoin.getPrice("usd", "ETH"), 1e-9)

        // a later fetch that the server answers with an error goes on with the rates stored before
        Prefs.putLong("fxLastUpdate", 1)
        // The 503 answer holds only inside this block; the callback still runs, so done reaches 3.
        Backend.answering("/api/fxrates", BackendStandIn.Reply.error(503, "unavailable")) {
            CurrencyRate.fetchFiatRates { done++ }
            assertTrue(until { done == 3 })
        }
        // The EUR rate stored by the first fetch survives the failed one.
        assertEquals(0.92, CurrencyRate.getRateFor("EUR"), 1e-12)
    }

    @Test
    fun coinDetailsInACurrencyTheAnswerLacksShowNothingAndAPercentIsNoAmount() {
        // A EUR rate and currency are in place, yet the answer below has only usd keys, so every
        // EUR lookup finds nothing.
        realm.executeTransaction { it.copyToRealmOrUpdate(CurrencyRate("EUR", 0.92)) }
        Prefs.setCurrency("EUR")
        val details = Gson().fromJson("""{"market_data": {"ath": {"usd": 73000}, "ath_date": {"usd": "2024-03-14T07:10:36"},
            "ath_change_percentage": {"usd": -12.0}, "atl": {"usd": 67}, "atl_date": {"usd": "2013-07-06T00:00:00"},
            "atl_change_percentage": {"usd": 95000.0}, "market_cap_change_percentage_24h_in_currency": {"": 2.5}}}""", CoinDetails::class.java)
        // The currency setting is shared with other tests, so it goes back to USD even when an
        // assertion fails.
        try {
            // Missing amounts come back as 0.0, and the change percentages read in the set
            // currency are 0.0 too, although usd holds -12 and 95000.
            assertEquals(listOf(0.0, 0.0, 0.0, 0.0), listOf(details.getAth("EUR"), details.getAtl("EUR"), details.athChangePercentage, details.atlChangePercentage))
            // Missing dates come back as empty strings, not null.
            assertEquals(listOf("", ""), listOf(details.getAthDate("EUR"), details.getAtlDate("EUR")))
            // the answer's one change in percent holds in every currency
            assertEquals(2.5, details.getMarketCapChangePercent24h("EUR"), 0.0)
        } finally {
            Prefs.setCurrency("USD")
        }
    }

    @Test
    fun portfolioTotalsWeighEachShownHoldingByItsValue() {
        storePrices(
            "bitcoin" to listOf(64000.0, 0.35, 2.1, -3.4),
            "ethereum" to listOf(3100.0, -0.2, 1.45, 4.8),
            "solana" to listOf(145.0, 9.0, 9.0, 9.0),
        )
        lateinit var portfolio: PortfolioModel
        // Balances are changed inside the write transaction, so the portfolio is created and
        // filled in one block.
        realm.executeTransaction { r ->
            r.copyToRealm(CurrencyRate("EUR", 0.8))
            portfolio = r.copyToRealm(PortfolioModel("Main"))
            portfolio.updateCoinBalance("bitcoin", 0.5)
            portfolio.updateCoinBalance("ethereum", 2.0)
            portfolio.updateCoinBalance("solana", 10.0)
            // A fiat code is held as a balance too; at 0.8 EUR per dollar, 100 EUR counts as 125
            // USD.
            portfolio.updateCoinBalance("EUR", 100.0)
        }
        // Toggling solana hides it from the totals, yet its own value is still worked out: 10 ×
        // 145 = 1450.
        portfolio.toggleSelectedSlug("solana")
        var errors: List<String>? = null
        // errors stays null if the callback never runs, so the empty-list check below also proves
        // it was called.
        portfolio.refreshAll { errors = it }

        assertEquals(emptyList<String>(), errors)
        // 32000 + 6200 in coins and 100 EUR at 0.8 per dollar; solana is hidden
        val total = 32000 + 6200 + 125.0
        // The total is 0.5 × 64000 + 2 × 3100 + 125 = 38325.
        assertEquals(total, portfolio.currentInvested, 1e-9)
        // The 1h, 24h and 7d changes land in currentValue, currentChange and currentProfit. Each
        // is a value-weighted mean over the total, to which the EUR holding adds weight but no
        // change.
        assertEquals((0.35 * 32000 - 0.2 * 6200) / total, portfolio.currentValue, 1e-6)
        assertEquals((2.1 * 32000 + 1.45 * 6200) / total, portfolio.currentChange, 1e-6)
        assertEquals((-3.4 * 32000 + 4.8 * 6200) / total, portfolio.currentProfit, 1e-6)
        assertEquals(1450.0, portfolio.coins.first { it.coinSlug == "solana" }.value, 1e-9)

        // a holding of nothing gives no changes to weigh: none, not NaN
        lateinit var empty: PortfolioModel
        realm.executeTransaction { r ->
            empty = r.copyToRealm(PortfolioModel("Empty"))
            empty.updateCoinBalance("bitcoin", 0.0)
        }
        empty.refreshAll { }
        assertEquals(listOf(0.0, 0.0, 0.0), listOf(empty.currentValue, empty.currentChange, empty.currentProfit))
    }

    @Test
    fun anOlderInstallsSettingsAreMigratedOnceAtStart() {
        // Removing the marker for 343 makes prepare treat the install as not yet migrated.
        Prefs.remove(SettingKey.Version.key + "343")
        Prefs.putString("updateChain", ",300")
        Prefs.putString("crypterium_token_expiration", "1")
        Prefs.putInt("widget_7_transparency", 40)
        Prefs.putBoolean("list_favorites", true)
        Prefs.putInt("widgetsUpdateInterval", 60_000)
        Prefs.putInt("defaultChartTimescale", 9)
        Prefs.putLong("fxLastUpdate", 1234)
        Prefs.putBoolean("pushNotifsFixed", false)
        Prefs.putInt("schemaVersion", 0)

        // The expected result of this one run: token expiry and widget-7 transparency dropped,
        // list_favorites kept, widget interval raised to 120000, chart timescale 9 mapped to 1,
        // 343 appended to updateChain, fxLastUpdate reset to 0, and pushNotifsFixed and the
        // upgrade flag set.
        StartupState.prepare()

        assertEquals(listOf(false, false, true), listOf("crypterium_token_expiration", "widget_7_transparency", "list_favorites").map(Prefs::contains))
        assertEquals(120_000, Prefs.getInt("widgetsUpdateInterval", 0))
        assertEquals(1, Prefs.getInt("defaultChartTimescale", 0))
        assertEquals(",300,343", Prefs.getString("updateChain", ""))
        assertEquals(0L, Prefs.getLong("fxLastUpdate", -1))
        assertEquals(false, Prefs.contains("sparklineTimescale"))
        assertTrue(Prefs.getBoolean("pushNotifsFixed", false) && Prefs.isUpgradeFlagSet())

        // the next start finds the marker and leaves the settings alone
        Prefs.putInt("defaultChartTimescale", 9)
        StartupState.prepare()
        assertEquals(9, Prefs.getInt("defaultChartTimescale", 0))
    }
}
