/*
 * Exercises the app's network layer against the local server started by Backend.server. The checks
 * cover host rewriting, ticker and price endpoints, alert and wallet-alert subscriptions, news,
 * research, giveaways, benefits, the handshake, Glide image loading and how failures reach
 * callers. ApiHosts.SETTING is a system property holding that server's base URL; while it is set,
 * new AppRoot clients and ApiHosts.url send requests there, and tests that change it put the saved
 * value back. Most checks go through Backend.appRoot or clients fetched from Koin, and
 * asynchronous answers are polled for with await before asserting.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import app.common.data.domain.last_seen.LastSeenWorkManager
import app.common.data.network.AppApiKey
import com.bumptech.glide.Glide
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.vm.google.GoogleVM
import com.google.gson.JsonArray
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
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class NetworkCoreTest {

    @Test
    fun settingPointsEveryClientAndUrlAtTheStandIn() {
        // Kept so the property can be restored after it is cleared.
        val base = Backend.server.url()
        // With the property cleared, requests keep their own host and ApiHosts.url returns its
        // input unchanged.
        System.clearProperty(ApiHosts.SETTING)
        try {
            val call = AppRoot().getExchangeApi().getTicker("BTC", "EUR", "Kraken")
            assertEquals("data.coin-api.example", call.request().url.host)
            assertEquals("https://logos.example/api/coin-logo?coinslug=", ApiHosts.url("https://logos.example/api/coin-logo?coinslug="))
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests without the
            // server.
            System.setProperty(ApiHosts.SETTING, base)
        }
        // Once the property is set, ApiHosts.url swaps scheme and host for the base and keeps path
        // and query.
        assertEquals("$base/api/coin-logo?coinslug=", ApiHosts.url("https://logos.example/api/coin-logo?coinslug="))
        // A new AppRoot is built after the property is set, so its clients see the base URL.
        val call = AppRoot().getExchangeApi().getTicker("BTC", "EUR", "Kraken")
        assertEquals("127.0.0.1", call.request().url.host)
    }

    @Test
    fun exchangeTickersAreWorkedOutFromTheRequest() {
        val api = Backend.appRoot().getTickerApi()
        // findTicker picks the BTC/EUR entry out of the body; the !! fails the test if the body or
        // the entry is missing.
        val kraken = api.getTicker("BTC", "EUR", "Kraken").execute().body()!!.findTicker("BTC", "EUR")!!
        // 64250 USD at 0.92 EUR per USD, with Kraken's +0.11% spread
        assertEquals(64250 * 0.92 * 1.0011, kraken.price, 0.01)
        assertEquals("Kraken", kraken.market)
        // Two coins against two currencies in one call; a pair the exchange does not list comes
        // back as null rather than failing the whole answer.
        val multi = api.getPrices("BTC,ETH", "USD,JPY", "Kraken").execute().body()!!
        assertNotNull(multi.getTicker("ETH", "USD"))
        assertNull("Kraken lists no ETH/JPY", multi.getTicker("ETH", "JPY"))
        val pairs = api.getSymbolPairs("BTC", 2).execute().body()!!.data
        assertEquals(listOf("EUR", "USD"), pairs.map { it.asJsonObject["toSymbol"].asString })
        // This endpoint returns an Rx Single, so blockingGet waits for it on the test thread.
        val tickers = api.getPairTickers("BTC", "USD", 50).blockingGet().data.tickers
        assertEquals(listOf("Coinbase", "Kraken", "Bitstamp"), tickers.map { it.market })
    }

    @Test
    fun pricesConvertWithTheServersRatesAndCandlesSpanTheirInterval() {
        Backend.server
        var rates = false
        // The fiat rates must be stored first, because usd.getPrice converts with them.
        CurrencyRate.fetchFiatRates { rates = true }
        await { rates }
        val api = App.appRoot.getCoinsApi()
        val usd = api.getPriceList("", "USD").execute().body()!!.single { it.slug == "bitcoin" }
        val eur = api.getPriceBySlugs("", "bitcoin", "EUR").execute().body()!!
        // The server's EUR price and the app's own conversion of the USD price must agree to a
        // cent.
        assertEquals(eur.price, usd.getPrice("USD", "EUR"), 0.01)
        val candles = App.appRoot.getCandles("hourly", "Kraken", "BTC", 24, "EUR", 4).execute().body()!!
        // The span is 24 × 4 × 3600 = 345600 s, and 25 candles for it means both ends get one.
        assertEquals(24 * 4 * 3600L, candles.endTime - candles.startTime)
        assertEquals(25, candles.candles.size)
    }

    @Test
    fun unlistedPairIsNotSuccessfulAndStoppedServerFails() {
        // The pair is not listed, so the server answers 404; Retrofit's execute returns that
        // response instead of throwing.
        val response = Backend.appRoot().getExchangeApi().getTicker("SOL", "EUR", "Kraken").execute()
        assertFalse(response.isSuccessful)
        assertEquals(404, response.code())

        // A server started and stopped at once gives a URL where nothing listens.
        val gone = BackendStandIn.start()
        val url = gone.url()
        gone.stop()
        val saved = System.getProperty(ApiHosts.SETTING)
        System.setProperty(ApiHosts.SETTING, url)
        try {
            // The connection fails, so execute throws an IOException and fail is never reached.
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
        // These are suspend calls, hence runBlocking; a created alert appears in the server's
        // alerts map under its id.
        val created = api.createAlert(CreateAlertRequest("a-1", "tok-1", "bitcoin", "BTC", "AVG", "USD", 0, 70000.0))
        assertEquals(1, created.status)
        assertTrue(Backend.server.alerts.containsKey("a-1"))
        // The token moves from tok-1 to tok-2, which is why both deletes pass tok-2.
        assertEquals(1, api.refreshToken("k", "tok-1", "tok-2").execute().body()!!.status)
        api.deleteAlert(DeleteAlertRequest("a-1", "tok-2"))
        assertFalse(Backend.server.alerts.containsKey("a-1"))
        try {
            // A second delete of the same id gets 404, which a suspend Retrofit call raises as
            // HttpException.
            api.deleteAlert(DeleteAlertRequest("a-1", "tok-2"))
            fail("deleted twice")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
    }

    @Test
    fun apiKeyIsEmptyWhenTheNativeLibraryHoldsNone() {
        val prefs = AppPrefs(ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("keys", 0))
        prefs.setEncryptedToken("c2VhbGVk")
        val key = AppApiKey(prefs)
        // A stored encrypted token alone still yields an empty API key and no CDN key.
        assertEquals("", key.getApiKey())
        assertNull(key.getTcaCdnSecurityKey())
    }

    @Test
    fun newsIsFilteredSortedAndImpressionsAddUp() {
        Backend.server
        val news = KoinUtils.get(NewsRepository::class.java)
        val pages = ArrayList<RssResult>()
        // Error callbacks fail the test, so only success pages are collected.
        news.fetchNews(RssRequest("en", "", "top", "ETH,XRP"), { fail(it.toString()) }) { pages.add(it) }
        news.fetchNews(RssRequest("es", "mineros", "latest", ""), { fail(it.toString()) }) { pages.add(it) }
        await { pages.size == 2 }
        // Pages are told apart by size, since the two answers may arrive in either order.
        val eth = pages.first { it.items!!.size > 1 }.items!!
        assertEquals(listOf(2L, 3L, 4L), eth.map { it.id })
        assertEquals(NewsItemType.Video, eth[1].type)
        assertEquals(listOf(5L), pages.first { it.items!!.size == 1 }.items!!.map { it.id })
        var totals: JsonArray? = null
        var before = 0 // counts other tests' news screens sent to the shared stand-in
        // The first update adds 3 to item 2, so the server's total minus 3 is what other tests had
        // counted. The second update is sent from inside the first callback, so the two cannot
        // race.
        news.updateViewCounts(mapOf("2" to 3)) { first ->
            before = first[0].asJsonObject["impressions"].asInt - 3
            news.updateViewCounts(mapOf("2" to 2, "4" to 1)) { totals = it }
        }
        await { totals != null }
        // 3 + 2 impressions were sent for item 2, so its total rises by 5.
        assertEquals(before + 5, totals!![0].asJsonObject["impressions"].asInt)
    }

    @Test
    fun redditListingComesNewestFirstForTheSubreddit() {
        Backend.server
        var result: RedditResult? = null
        // FetchTask hands the parsed listing to its callback after running for the given subreddit
        // and sort.
        RedditFeedLoader.FetchTask { result = it }.execute("cryptocurrency", "new")
        await { result != null }
        val posts = result!!.data!!.children
        assertEquals(listOf("Daily discussion thread", "What I learned from five years of DCA"), posts.map { it.title })
        assertEquals("r/CryptoCurrency", posts[0].publisher)
        assertEquals("https://www.reddit.com/r/CryptoCurrency/comments/r3/daily_discussion/", posts[0].postUrl)
    }

    @Test
    fun handshakeStoresTheServersKeyForTheTokenAndPlan() {
        Backend.server
        val prefs = AppPrefs.getInstance()
        prefs.setFirebaseToken("device-1")
        prefs.setCurrentPlan(PlanTier.Pro)
        // Clearing the stored key lets the await below notice when the handshake writes a new one.
        prefs.setEncryptedToken("")
        AppViewModel().requestHandShake()
        AppEvents.publish()
        await { prefs.getEncryptedToken().isNotEmpty() }
        val api = KoinUtils.get(DataManager::class.java).api()
        // Asks the server directly for the Pro key, to compare with what the app stored.
        val pro = runBlocking { api.handShake(HandShakeRequest("device-1", PlanTier.Pro.value)).encryptedKey }
        assertEquals(pro, prefs.getEncryptedToken())
        // A different plan gets a different key, so a match shows the app sent the Pro plan.
        assertFalse(pro == runBlocking { api.handShake(HandShakeRequest("device-1", "")).encryptedKey })
        assertEquals("", AppApiKey(prefs).getApiKey())
    }

    @Test
    fun topicsLookupAnswersForTheDeviceToken() {
        Backend.server
        AppPrefs.getInstance().setFirebaseToken("tok-topics")
        var info: FirebaseUserInfo? = null
        // A GoogleVM built on Koin's DataManager rather than the shared instance.
        GoogleVM(KoinUtils.get(DataManager::class.java)).getAllTopics { info = it }
        await { info != null }
        assertTrue(info.toString().contains("application=com.oblabex.cryptocyrrency"))
    }

    @Test
    fun lastSeenRefusedForNoKeyHasTheWorkerShakeHandsAgain() {
        Backend.server
        // Lets the start's pending handshake go out first, so it cannot be mistaken for the
        // worker's.
        ShadowLooper.idleMainLooper() // the start's own handshake goes out first
        AppPrefs.getInstance().setFirebaseToken("device-seen")
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Calling doWork directly runs the worker on the test thread.
        val worker = TestWorkerBuilder.from(context, LastSeenWorkManager::class.java, Executors.newSingleThreadExecutor()).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // The worker reports success at once; the handshake it triggers reaches the server later,
        // so it is polled for.
        await { Backend.server.handshakes.containsKey("device-seen") }
    }

    @Test
    fun failedRequestsPostTheServersMessageOrTheFailure() {
        val vm = AppViewModel()
        var handled: Throwable? = null
        // The error handler keeps the throwable so its status can be checked, while errorMessage
        // is filled from the server's answer.
        vm.request(RequestOptions(error = { handled = it; true })) {
            Backend.appRoot().getAlertsApi().deleteAlert(DeleteAlertRequest("no-such", "tok"))
        }
        // The handler and the error message are set separately, so both are awaited.
        await { handled != null && vm.errorMessage.value != "" }
        assertEquals("no such alert", vm.errorMessage.value)
        assertEquals(404, (handled as HttpException).code())
        assertEquals(false, vm.loadingState.value)

        val saved = System.getProperty(ApiHosts.SETTING)
        // A stopped server's URL, so the client built next points where no connection succeeds.
        System.setProperty(ApiHosts.SETTING, BackendStandIn.start().also { it.stop() }.url())
        val noServer = AppRoot().create(ApiHosts.APP, AppApi::class.java)
        // Restored at once: noServer was created while the dead URL was set and keeps using it.
        System.setProperty(ApiHosts.SETTING, saved)
        vm.request { noServer.handShake(HandShakeRequest("d", "")) }
        // The message changes once the connection failure is posted, and it names the host that
        // could not be reached.
        await { vm.errorMessage.value != "no such alert" }
        assertTrue(vm.errorMessage.value!!.contains("127.0.0.1"))
    }

    @Test
    fun glideLoadsSvgSparklinesAndLogosFromTheStandIn() {
        Backend.server
        val context = ApplicationProvider.getApplicationContext<Context>()
        val sparkline = ApiHosts.url("https://data.coin-api.example/api/sparkline?timescale=7d&coinslug=bitcoin&for=SVG")
        val logo = ApiHosts.url("https://logos.example/api/coin-logo?coinslug=bitcoin")
        var svg: Any? = null
        var png: Any? = null
        // Glide's submit().get() may not block the main thread, so both loads run on a separate
        // thread that is joined before the checks.
        thread {
            svg = Glide.with(context).`as`(PictureDrawable::class.java).load(Uri.parse(sparkline)).submit().get(20, TimeUnit.SECONDS)
            png = Glide.with(context).asBitmap().load(logo).submit().get(20, TimeUnit.SECONDS)
        }.join()
        // The SVG decodes to a PictureDrawable 160 wide, the logo to a 64-pixel bitmap.
        assertEquals(160, (svg as PictureDrawable).intrinsicWidth)
        assertEquals(64, (png as Bitmap).width)
    }

    @Test
    fun giveawaysAreSavedAndEnteredOncePerDevice() = runBlocking {
        Backend.server
        val giveaways = KoinUtils.get(DataManager::class.java).giveawayRepo
        // Saving and entering use the same device id, so fetchEntry sees both flags.
        assertTrue(giveaways.saveGiveaway("101", "dev-g").item.saved)
        assertTrue(giveaways.submitRequest(GiveawayRequest(101, "dev-g", "me@mail.example")).isSuccess)
        val entry = giveaways.fetchEntry("dev-g", "101").item
        assertTrue(entry.entered && entry.saved && !entry.isEnded())
        try {
            // Giveaway 103 is closed, so entering it is answered with 410.
            giveaways.submitRequest(GiveawayRequest(103, "dev-g", "me@mail.example"))
            fail("closed giveaway")
        } catch (e: HttpException) {
            assertEquals(410, e.code())
        }
        assertTrue(giveaways.fetchStatus("dev-g").items.single { it.id == 103 }.isEnded())
        // The cancel answer carries the entry, no longer entered.
        assertFalse(giveaways.cancelGiveaway("101", "dev-g").item.entered)
    }

    @Test
    fun benefitCodesShowOnceClaimed() = runBlocking {
        Backend.server
        val benefits = KoinUtils.get(DataManager::class.java).benefitsService()
        assertEquals(listOf("pro", "pro_plus"), benefits.fetchFilterOptions().data.plans)
        // Before a claim the details carry no promo code.
        assertNull(benefits.getBenefitDetails("b1", "dev-b").promoCode())
        assertEquals("ok", benefits.claim("b1", "dev-b").status())
        assertEquals("TCA10", benefits.getBenefitDetails("b1", "dev-b").promoCode())
        benefits.claim("b2", "dev-b")
        // Claiming b2 gives no code but leaves the benefit pending.
        assertTrue(benefits.getBenefitDetails("b2", "dev-b").isPending())
    }

    @Test
    fun researchPagesComeNewestFirst() {
        Backend.server
        var page: ResearchPage? = null
        // The error callback fails the test; the page arrives through the success callback.
        KoinUtils.get(ResearchRequestHandler::class.java).fetchResearches(ResearchRequest(limit = 2), { fail(it.toString()) }) { page = it }
        await { page != null }
        assertEquals(listOf(1, 2), page!!.researches.map { it.id })
        assertEquals("J. Okafor, L. Meyer", page!!.researches[1].authors)
        assertEquals(listOf("bitcoin", "ethereum", "mining", "scaling", "stablecoins"), page!!.categories)
    }

    @Test
    fun walletAlertSubscriptionsComeAndGo() = runBlocking {
        val api = Backend.appRoot().create(ApiHosts.APP, WalletAlertsApi::class.java)
        val wallets = listOf(SelectedItem("ethereum", "0xAB12cd34"), SelectedItem("tezos", "tz1abcdefg"))
        assertEquals(1, api.subscribe(AlertRequest(wallets)).status)
        // The server keys subscriptions by chain and lower-cased address, e.g.
        // ethereum:0xab12cd34.
        assertTrue(Backend.server.walletAlerts.containsKey("ethereum:0xab12cd34"))
        // Unsubscribing the first wallet alone leaves only the tezos key.
        api.unsubscribe(AlertRequest(wallets.take(1)))
        assertEquals(setOf("tezos:tz1abcdefg"), Backend.server.walletAlerts.keys)
    }
}
