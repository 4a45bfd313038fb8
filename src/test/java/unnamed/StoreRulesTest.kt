/*
 * Robolectric tests of the Realm store reached through AnalyticsTracker.getRealm(). Storing a coin
 * list again updates the same coins in place, a transaction that throws leaves nothing changed,
 * and favourite pairs are kept once per exchange, base and quote. prices() parses a two-coin JSON
 * list with Gson, and store() writes it with copyToRealmOrUpdate. Coins and favourite pairs are
 * deleted before each test, so counts start at zero.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {

    /** A price list as the prices API answers it, parsed the way the app's Retrofit client does. */
    private fun prices(btc: Double, eth: Double): List<CoinInfo> = Gson().fromJson(
        """[{"id": 1, "slug": "bitcoin", "symbol": "BTC", "name": "Bitcoin", "rank": 1, "price": $btc, "change_1h": 0.35, "change_24h": 2.1, "change_7d": -3.4, "market_cap": 1.2E12, "volume_24h": 3.1E10},
            {"id": 2, "slug": "ethereum", "symbol": "ETH", "name": "Ethereum", "rank": 2, "price": $eth, "change_1h": -0.2, "change_24h": 1.45, "change_7d": 4.8, "market_cap": 3.7E11, "volume_24h": 1.5E10}]""",
        object : TypeToken<List<CoinInfo>>() {}.type
    )

    /**
     * copyToRealmOrUpdate overwrites an object already stored under the same primary key instead
     * of adding another one.
     */
    private fun store(coins: List<CoinInfo>) = AnalyticsTracker.getRealm().executeTransaction { it.copyToRealmOrUpdate(coins) }

    @Before
    fun emptyStore() {
        AnalyticsTracker.getRealm().executeTransaction {
            it.delete(CoinInfo::class.java)
            it.delete(FavoritePair::class.java)
        }
    }

    @Test
    fun aRefreshedPriceListReplacesEachCoinBySlug() {
        store(prices(64000.0, 3100.0))
        // A managed object read from Realm is live, so after the next write it shows the new
        // values without a new query.
        val bitcoin = AnalyticsTracker.getRealm().where(CoinInfo::class.java).equalTo("slug", "bitcoin").findFirst()!!

        store(prices(65000.0, 3000.0))

        // Two coins stored twice must still count as two.
        assertEquals(2, AnalyticsTracker.getRealm().where(CoinInfo::class.java).count())
        assertEquals(65000.0, bitcoin.price, 0.0)
        // change_24h arrives as 2.1 and is compared as the float 2.1f with no tolerance.
        assertEquals(2.1f, bitcoin.change24h, 0f)
        assertEquals(3.1E10, bitcoin.volume, 0.0)
        // the pickers' list is built from the stored coins
        assertEquals(listOf("bitcoin"), CoinRegistry.loadFromRealm(listOf("ETH")).map { it.id })
    }

    @Test
    fun aTransactionThatThrowsLeavesTheStoreAsItWas() {
        store(prices(64000.0, 3100.0))
        try {
            // executeTransaction cancels the transaction when the block throws and rethrows, so
            // neither the update to price 1.0 nor the delete is kept.
            AnalyticsTracker.getRealm().executeTransaction {
                it.copyToRealmOrUpdate(prices(1.0, 1.0))
                it.delete(FavoritePair::class.java)
                throw IllegalStateException("sync failed")
            }
            // Reached only if the exception did not come out of executeTransaction.
            fail()
        } catch (expected: IllegalStateException) {
        }

        val coins = AnalyticsTracker.getRealm().where(CoinInfo::class.java).findAll()
        // Both coins must still have the first write's prices, 64000 and 3100.
        assertEquals(listOf(64000.0, 3100.0), coins.map { it.price })
    }

    @Test
    fun favouritePairsAreKeptOncePerExchangeBaseAndQuote() {
        FavoritePair.addFavorite("Binance", "BTC", "USDT")
        // The second identical add must not create a second row.
        FavoritePair.addFavorite("Binance", "BTC", "USDT")
        FavoritePair.addFavorite("Binance", "ETH", "USDT")
        FavoritePair.addFavorite("Kraken", "BTC", "EUR")

        FavoritePair.removeFavorite("Binance", "ETH", "USDT")
        // Removing a pair that was never added, with quote USD instead of EUR, must change
        // nothing.
        FavoritePair.removeFavorite("Kraken", "BTC", "USD")

        val realm = AnalyticsTracker.getRealm()
        val binance = realm.where(FavoritePair::class.java).equalTo("exchangeName", "Binance").findAll()
        assertEquals(listOf("BTC/USDT"), binance.map { it.baseCurrency + "/" + it.quoteCurrency })
        // Two distinct exchange names must remain, with Binance keeping only BTC/USDT.
        assertEquals(2, realm.where(FavoritePair::class.java).distinct("exchangeName").findAll().size)
        assertNull(realm.where(FavoritePair::class.java).equalTo("quoteCurrency", "USD").findFirst())
    }
}
