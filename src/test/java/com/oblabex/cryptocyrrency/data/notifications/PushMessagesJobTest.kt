/*
 * Drives MyFirebaseMessagingService.onMessageReceived with data-only messages and checks what each
 * kind of push leads to: notifications on their own channels, stored alert changes, queued push
 * work, settings written by remote inject, alerts moved to a new token and wallet subscriptions on
 * Backend.server. Messages that become PushNotificationWorker work are released with runPushWork;
 * the rest are awaited with until. A bitcoin coin is stored before each test so coin messages find
 * it.
 */
package com.oblabex.cryptocyrrency.data.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.presentation.ui.short_interstitals.ShortInterstitials
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AlertListJobTest.Companion.alert
import unnamed.AlertListJobTest.Companion.stored
import unnamed.AlertListJobTest.Companion.storeAlerts
import unnamed.AlertListJobTest.Companion.until
import unnamed.AlertViewModel
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.KoinUtils
import unnamed.MainScreen
import unnamed.PlanTier
import unnamed.PortfolioModel
import unnamed.Prefs
import unnamed.Wallet

@RunWith(RobolectricTestRunner::class)
class PushMessagesJobTest {
    /**
     * The empty rule launches nothing itself; it reaches the Compose content of the
     * ShortInterstitials activity built in the promotion test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built through Robolectric so onCreate has run; the tests call its callbacks directly.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun bitcoinIsStored() {
        // Fetched through the app's coin API; !! fails the setup if the response has no body.
        val coin = App.appRoot.getCoinApi().getPriceBySlugs("", "bitcoin", "USD").execute().body()!!
        // copyToRealmOrUpdate keeps this setup repeatable: bitcoin is written before every test.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.copyToRealmOrUpdate(coin) } }
    }

    /** The stand-in and the store outlive a test: no wallet subscriptions or portfolios before or after. */
    @Before
    @After
    fun clean() {
        Backend.server.walletAlerts.clear()
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.delete(PortfolioModel::class.java) } }
    }

    /** A message as Firebase hands it to the service. */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.example").setData(mapOf(*data)).build())

    /**
     * Holds every notification posted since the test began, so counts such as size == 2 are
     * cumulative.
     */
    private fun posted(): List<Notification> = notifications.allNotifications

    /** Runs the queued push work at once: the workers wait for a random delay and the network. */
    private fun runPushWork() {
        // The driver exists only once WorkManager was initialised for tests; !! fails the call
        // otherwise.
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val pushWork = WorkQuery.Builder.fromTags(listOf(PushNotificationWorker::class.java.name))
        // Only ENQUEUED work is released, so work an earlier call already ran is left alone; with
        // the SynchronousExecutor each released worker runs within these calls.
        WorkManager.getInstance(app).getWorkInfos(pushWork.addStates(listOf(WorkInfo.State.ENQUEUED)).build()).get().forEach {
            driver.setInitialDelayMet(it.id)
            driver.setAllConstraintsMet(it.id)
        }
    }

    @Test
    fun priceAlertPushPostsOnItsChannelAndUpdatesTheAlert() {
        val btc = alert("BTC", "bitcoin", 70000f, 60000f, true)
        storeAlerts(btc)

        // The guid is the alert id plus the side; ">" at 70100 against the 70000 upper bound gives
        // the text " > 70,000 (70,100)" checked below.
        push("coinSlug" to "bitcoin", "guid" to btc.id + ".up", "condition" to ">", "lastprice" to "70100")
        until { posted().size == 1 }
        val up = posted().single()
        assertEquals("tcaalertsup", up.channelId)
        assertTrue(up.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("BTC/USD "))
        assertEquals(" > 70,000 (70,100)", up.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // a tap opens the coin's screen
        shadowOf(up.contentIntent).savedIntent.let { assertEquals(listOf(4, "bitcoin"), listOf(it.getIntExtra("type", 0), it.getStringExtra("coinSlug"))) }
        // a one-time alert's side that fired is off; the alert stays on for its other side
        stored(btc.id)!!.let { assertEquals(listOf(false, true, true, 1), listOf(it.isAboveEnabled, it.isTriggered, it.isBelowEnabled, it.alertHistory.size)) }

        // 59900 crosses the 60000 lower side, still enabled after the first push, so it posts on
        // the down channel.
        push("coinSlug" to "bitcoin", "guid" to btc.id + ".down", "condition" to "<", "lastprice" to "59900")
        until { posted().size == 2 }
        assertEquals(setOf("tcaalertsup", "tcaalertsdown"), posted().map { it.channelId }.toSet())
        // With both sides fired, the one-time alert has each side off.
        assertFalse(stored(btc.id)!!.isBelowEnabled)
    }

    @Test
    fun promotionsNewsAndMarketMovesArePosted() {
        // The SynchronousExecutor runs released workers on the calling thread, so the promotion
        // and news are posted before the next push arrives.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        push("promotion_url" to "https://promo.example/offer", "title" to "Offer", "subtitle" to "Half price", "advertiser" to "Exchange")
        push("title" to "Bitcoin upgrade", "desc" to "Nodes update", "publisher" to "Chain Daily", "url" to "https://news.example/1")
        runPushWork()
        push("market_move" to "24h_up", "coin_name" to "Bitcoin", "pct_change" to "12", "emoji" to "\uD83D\uDE80")
        // a wallet's transaction comes as a coin message with the chain's name, and opens the portfolio
        push("coinSlug" to "bitcoin", "blockchainName" to "Bitcoin", "blockchainSlug" to "bitcoin", "direction" to "received",
            "wallet_address" to "bc1qexamplewalletaddress", "amount" to "0.5", "valueUSD" to "32000")
        until { posted().size == 4 }
        // with promotions switched off, a promotion schedules nothing
        Prefs.putBoolean(unnamed.SettingKey.PromoNotif.key, false)
        push("promotion_url" to "https://promo.example/other", "title" to "Other", "subtitle" to "Offer")
        // Two items of push work, those of the first promotion and the news: the promotion pushed
        // with the switch off added none.
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(PushNotificationWorker::class.java.name).get().size)

        val byChannel = posted().associateBy { it.channelId }
        // Four distinct channels from the four posts awaited above also shows no two kinds shared
        // a channel.
        assertEquals(setOf("tcapromotionsV2", "tcanews", "tcaalertsmarketmove", "tcawallet"), byChannel.keys)
        val wallet = byChannel["tcawallet"]!!
        assertEquals("BTC received", wallet.extras.getString(Notification.EXTRA_TITLE))
        // The address keeps its first and last five characters around "...", after the lower-case
        // symbol: "bc1qexamplewalletaddress" gives "bc1qe...dress".
        assertTrue(wallet.extras.getString(Notification.EXTRA_TEXT)!!.endsWith("→ btc:bc1qe...dress"))
        assertEquals("portfolio", shadowOf(wallet.contentIntent).savedIntent.getStringExtra("fragmentToOpen"))
        assertEquals("Half price", byChannel["tcapromotionsV2"]!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Chain Daily", byChannel["tcanews"]!!.extras.getString(NotificationCompat.EXTRA_SUB_TEXT))
        assertTrue(byChannel["tcaalertsmarketmove"]!!.extras.getString(Notification.EXTRA_TEXT)!!.startsWith("Bitcoin"))
    }

    @Test
    fun promotionWithoutALinkOffersItsPlanAtALaunchOnceADayUntilItsDeadlineToFreeUsersOnly() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Each promotion has an empty link, promo_type 2 and a deadline in hours; runPushWork
        // posts it at once.
        val promotion = { hours: String -> push("promotion_url" to "", "title" to "Pro", "subtitle" to "Half price", "promo_type" to "2", "promo_timeout_hours" to hours); runPushWork() }
        // Drains every activity the main screen started for a result and keeps the last
        // ShortInterstitials one, or null when there is none.
        val offer = { main: MainActivity -> generateSequence { shadowOf(main).nextStartedActivityForResult }
            .lastOrNull { it.intent.component?.className == ShortInterstitials::class.java.name } }
        promotion("0")
        // Without a link, a tap on the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted().last().contentIntent).savedIntent.component!!.className)
        // A deadline of 0 hours has passed by the time the main screen starts, so nothing is
        // offered.
        assertNull("the deadline has passed", offer(MainScreen.start()))
        promotion("24")
        // The 24-hour promotion is still current, but a Pro plan suppresses the offer; Basic is
        // set back before the launch that must show it.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        assertNull("a paid plan", offer(MainScreen.start()))
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Basic)

        val main = MainScreen.start()
        val shown = offer(main)!!
        // The plan reaches the screen as the string "2", the promo_type the push carried.
        assertEquals("2", shown.intent.getStringExtra("type"))
        val screen = Robolectric.buildActivity(ShortInterstitials::class.java, shown.intent).setup().get()
        // The button is found as the node with the Button role and no text of its own.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        // The tap ends the screen with 103; handed back to MainActivity through receiveResult,
        // that result opens FlowActivity with type 8.
        assertEquals(103, shadowOf(screen).resultCode)
        shadowOf(main).receiveResult(shown.intent, 103, null)
        ShadowLooper.idleMainLooper()
        val plans = shadowOf(main).nextStartedActivity
        assertEquals(listOf(FlowActivity::class.java.name, 8), listOf(plans.component!!.className, plans.getIntExtra("type", 0)))
        // Once shown, the offer is not repeated that day, though the deadline still holds.
        assertNull("shown today", offer(MainScreen.start()))
    }

    @Test
    fun remoteInjectNeedsTheApiKeyAndANewTokenMovesTheAlerts() {
        // the Remote Config key is the default's (empty): a message with another key writes nothing
        push("remote_inject" to "1", "apikey" to "wrong", "key" to "homescreen", "value" to "2", "value_type" to "int")
        assertEquals(0, Prefs.getInt("homescreen", 0))
        push("remote_inject" to "1", "apikey" to "", "key" to "homescreen", "value" to "2", "value_type" to "int")
        assertEquals(2, Prefs.getInt("homescreen", 0))
        // a forced plan is only kept encoded: the plan stays the free one
        push("remote_inject" to "1", "apikey" to "", "key" to "forcedProKey", "value" to "true", "value_type" to "string")
        assertTrue(Prefs.getString("forcedProKey", "").let { it.isNotEmpty() && it != "true" })
        assertEquals(unnamed.PlanTier.Basic, AppPrefs.getPlan())

        // Test WorkManager is set up here so the token work below can be released through the test
        // driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Set before registering, so the alert first goes to the server under "old-token".
        AppPrefs.getInstance().setFirebaseToken("old-token")
        val btc = alert("BTC", "bitcoin", 70000f, 0f, true)
        storeAlerts(btc)
        KoinUtils.get(AlertViewModel::class.java).registerAlert(btc) {}
        until { Backend.server.alerts.isNotEmpty() }

        // onNewToken queues work tagged TokenRegistrar.TAG; meeting its constraints runs it, which
        // stores the token and re-sends the alerts.
        service.onNewToken("new-token")
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        WorkManager.getInstance(app).getWorkInfosByTag(unnamed.TokenRegistrar.TAG).get().forEach { driver.setAllConstraintsMet(it.id) }
        assertEquals("new-token", AppPrefs.getInstance().getFirebaseToken())
        // The server keys the alert by its id plus ".up", the only side set (70000); its token
        // field now holds the new value.
        assertEquals("new-token", Backend.server.alerts[btc.id + ".up"]!!.get("token").asString)
    }

    @Test
    fun aNewChainSubscribesTheShownWalletsOnItAndAPumpAlertIsPosted() {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                // Only "Main" is made visible; "Hidden" keeps the default.
                it.copyToRealm(PortfolioModel("Main").apply {
                    setVisible(true)
                    wallets.add(Wallet("0xAbC1", "Cold", "ethereum", "ethereum", false))
                    wallets.add(Wallet("bc1qwallet", "", "bitcoin", "bitcoin", false))
                })
                it.copyToRealm(PortfolioModel("Hidden").apply { wallets.add(Wallet("0xdef2", "", "ethereum", "ethereum", false)) })
            }
        }
        // Announcing ethereum support subscribes only ethereum wallets of visible portfolios: the
        // bitcoin wallet and the hidden portfolio's wallet stay out.
        push("new_wallet_tx_alerts_blockchain_support" to "ethereum")
        until { Backend.server.walletAlerts.isNotEmpty() }
        // Keys are blockchain and address, the address lower-cased: "0xAbC1" becomes "0xabc1".
        assertEquals(setOf("ethereum:0xabc1"), Backend.server.walletAlerts.keys)

        push("coinSlug" to "bitcoin", "alertType" to "pump_alert", "pct_change" to "8", "lastprice" to "69000")
        until { posted().isNotEmpty() }
        // single() also shows the subscription step posted nothing of its own.
        assertEquals("tcapumpalerts", posted().single().channelId)
    }
}
