package unnamed

import backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetworkCoreTest {

    @Test
    fun settingPointsEveryClientAndUrlAtTheStandIn() {
        val base = Backend.server.url()
        System.clearProperty(ApiHosts.SETTING)
        try {
            val call = AppRoot().getExchangeApi().getTicker("BTC", "EUR", "Kraken")
            assertEquals("data.coin-api.example", call.request().url.host)
            assertEquals("https://logos.example/api/coin-logo?coinslug=", ApiHosts.url("https://logos.example/api/coin-logo?coinslug="))
        } finally {
            System.setProperty(ApiHosts.SETTING, base)
        }
        assertEquals("$base/api/coin-logo?coinslug=", ApiHosts.url("https://logos.example/api/coin-logo?coinslug="))
        val call = AppRoot().getExchangeApi().getTicker("BTC", "EUR", "Kraken")
        assertEquals("127.0.0.1", call.request().url.host)
    }

    @Test
    fun exchangeTickersAreWorkedOutFromTheRequest() {
        val api = Backend.appRoot().getTickerApi()
        val kraken = api.getTicker("BTC", "EUR", "Kraken").execute().body()!!.findTicker("BTC", "EUR")!!
        // 64250 USD at 0.92 EUR per USD, with Kraken's +0.11% spread
        assertEquals(64250 * 0.92 * 1.0011, kraken.price, 0.01)
        assertEquals("Kraken", kraken.market)
        val multi = api.getPrices("BTC,ETH", "USD,JPY", "Kraken").execute().body()!!
        assertNotNull(multi.getTicker("ETH", "USD"))
        assertNull("Kraken lists no ETH/JPY", multi.getTicker("ETH", "JPY"))
        val pairs = api.getSymbolPairs("BTC", 2).execute().body()!!.data
        assertEquals(listOf("EUR", "USD"), pairs.map { it.asJsonObject["toSymbol"].asString })
        val tickers = api.getPairTickers("BTC", "USD", 50).blockingFirst().data.tickers
        assertEquals(listOf("Coinbase", "Kraken", "Bitstamp"), tickers.map { it.market })
    }

    @Test
    fun unlistedPairIsNotSuccessfulAndStoppedServerFails() {
        val response = Backend.appRoot().getExchangeApi().getTicker("SOL", "EUR", "Kraken").execute()
        assertFalse(response.isSuccessful)
        assertEquals(404, response.code())

        val gone = BackendStandIn.start()
        val url = gone.url()
        gone.stop()
        val saved = System.getProperty(ApiHosts.SETTING)
        System.setProperty(ApiHosts.SETTING, url)
        try {
            AppRoot().getCryptoCompareApi().getRateLimit().execute()
            fail("no server, no answer")
        } catch (expected: IOException) {
        } finally {
            System.setProperty(ApiHosts.SETTING, saved)
        }
    }

    @Test
    fun alertsAreCreatedAndDeletedOnTheServer() = runBlocking {
        val api = Backend.appRoot().getAlertsApi()
        val created = api.createAlert(CreateAlertRequest("a-1", "tok-1", "bitcoin", "BTC", "AVG", "USD", 0, 70000.0))
        assertEquals(1, created.status)
        assertTrue(Backend.server.alerts.containsKey("a-1"))
        assertEquals(1, api.refreshToken("k", "tok-1", "tok-2").execute().body()!!.status)
        api.deleteAlert(DeleteAlertRequest("a-1", "tok-2"))
        assertFalse(Backend.server.alerts.containsKey("a-1"))
        try {
            api.deleteAlert(DeleteAlertRequest("a-1", "tok-2"))
            fail("deleted twice")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
    }
}
