package unnamed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlertListJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }

        /** Lets the main looper run until done holds (network answers come from OkHttp's threads). */
        fun until(done: () -> Boolean) = assertTrue("timed out", Drawer.until(done))

        /** The stored alerts are these, and the stand-in has no alert. */
        fun storeAlerts(vararg alerts: PriceAlert) {
            // Clearing the server map first leaves no side from an earlier test behind.
            Backend.server.alerts.clear()
            // Deleting and copying share one transaction, and use closes the Realm instance
            // afterwards.
            Realm.getDefaultInstance().use { r -> r.executeTransaction { it.delete(PriceAlert::class.java); alerts.forEach(it::copyToRealm) } }
        }

        /**
         * Builds an unmanaged alert priced in USD. As these tests read it, on is the switch state
         * kept in isBelowEnabled.
         */
        fun alert(sym: String, slug: String, above: Float, below: Float, on: Boolean) = PriceAlert(sym, slug).apply {
            setUpperThresholdAndAbove(above)
            setLowerThresholdAndTriggered(below)
            setBelowEnabled(on)
            setCurrency("USD")
        }

        /** The stand-in's coin, stored as the price list stores it. */
        fun storeCoin(slug: String) {
            val coin = com.oblabex.cryptocyrrency.app.App.appRoot.getCoinApi().getPriceBySlugs("", slug, "USD").execute().body()!!
            Realm.getDefaultInstance().use { r -> r.executeTransaction { it.copyToRealmOrUpdate(coin) } }
        }

        fun stored(id: String): PriceAlert? = Realm.getDefaultInstance().use { r ->
            r.where(PriceAlert::class.java).equalTo("id", id).findFirst()?.let(r::copyFromRealm)
        }
    }

    @Before
    fun token() {
        // Alerts sent to the server carry this token.
        AppPrefs.getInstance().setFirebaseToken("alerts-device")
    }

    /** A second of frames, each drawn (the drawer moves as it is drawn). */
    private fun frames(drawer: DrawerLayout) = repeat(60) {
        // 60 frames of 16 ms cover about 960 ms; computeScroll advances the drawer's slide on each
        // frame, which idling alone does not do.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        drawer.computeScroll()
    }

    /** MainActivity with the alert list opened from the drawer, as a user does. */
    private fun openList(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The first frames let the drawer finish opening; the second let it close after the alerts
        // item is chosen.
        drawer.openDrawer(GravityCompat.START)
        frames(drawer)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_alerts, 0)
        frames(drawer)
        return activity
    }

    private fun rows(activity: MainActivity): RecyclerView = activity.findViewById<RecyclerView>(R.id.listView_alerts).apply {
        // An exact 1080×1920 measure and layout makes the RecyclerView bind rows; without it
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * The !! fails if position i has no laid-out row.
     */
    private fun row(activity: MainActivity, i: Int): View = rows(activity).findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun alertListTogglesDeletesEditsAndAdds() {
        val eth = alert("ETH", "ethereum", 0f, 1000f, false)
        val btc = alert("BTC", "bitcoin", 100000f, 0f, false)
        // Both alerts start off (on is false).
        storeAlerts(eth, btc)
        val activity = openList()

        // sorted by coin name, with the enabled count against the plan's limit
        assertEquals(2, rows(activity).adapter!!.itemCount)
        // Bitcoin sorts before Ethereum, so BTC is row 0.
        assertEquals("BTC", row(activity, 0).findViewById<TextView>(R.id.title).text.toString())
        // No alert enabled, out of the free plan's 5.
        assertEquals("0/5", activity.supportActionBar!!.subtitle)

        // switching an alert on stores it and sends its side to the alerts server for this device
        row(activity, 0).findViewById<SwitchCompat>(R.id.alertenabled).performClick()
        // The BTC alert has only an upper target (100000), so only its .up side is sent.
        until { Backend.server.alerts.containsKey(btc.id + ".up") }
        assertEquals("alerts-device", Backend.server.alerts[btc.id + ".up"]!!.get("token").asString)
        assertTrue(stored(btc.id)!!.isBelowEnabled)
        assertEquals("1/5", activity.supportActionBar!!.subtitle)

        // and off again takes it down
        row(activity, 0).findViewById<SwitchCompat>(R.id.alertenabled).performClick()
        until { Backend.server.alerts.isEmpty() }
        assertFalse(stored(btc.id)!!.isBelowEnabled)

        // delete mode from the menu, then a row's delete button
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        // In delete mode row 1 is ETH, the only other alert.
        row(activity, 1).findViewById<View>(R.id.alertdelete).performClick()
        until { stored(eth.id) == null }
        assertEquals(1, rows(activity).adapter!!.itemCount)

        // a row opens the form on that alert
        row(activity, 0).findViewById<View>(R.id.content_view).performClick()
        // Robolectric records the started intent instead of launching the form.
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(3, edit.getIntExtra("type", 0))
        assertEquals("Update", edit.getStringExtra("alertProcess"))
        assertEquals(btc.id, edit.getStringExtra("alertGuid"))

        // the add button asks for the metric, then the coin, then opens the form for it
        activity.findViewById<View>(R.id.button_create_alert).performClick()
        // The type sheet appears through a fragment transaction that needs a looper pass.
        ShadowLooper.idleMainLooper()
        val list = activity.supportFragmentManager.findFragmentByTag("alertlist")!!
        val typeSheet = list.childFragmentManager.findFragmentByTag("BottomSheetAlertTypeSelectorFragment") as AlertTypeSelectorBottomSheet
        typeSheet.requireView().findViewById<View>(R.id.alert_type_volume).performClick()
        ShadowLooper.idleMainLooper()
        val coinSheet = list.childFragmentManager.findFragmentByTag("BottomSheetCoinSelectorFragment") as CoinSelectorBottomSheet
        val coins = coinSheet.requireView().findViewById<RecyclerView>(R.id.coin_list)
        coins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        coins.layout(0, 0, 1080, 1920)
        // Position 1 of the coin sheet is Ethereum, as the extras checked below show.
        coins.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals("Create", add.getStringExtra("alertProcess"))
        assertEquals("alertTypeVolume", add.getStringExtra("alertType"))
        assertEquals("ethereum", add.getStringExtra("alertSlug"))
        assertEquals("ETH", add.getStringExtra("alertSym"))
    }

    @Test
    fun freePlanLimitAndAMetThresholdKeepAnAlertOff() {
        // Stores the coin with its current price, which the met alert's target is then judged
        // against.
        storeCoin("bitcoin")
        val enabled = List(5) { alert("BTC", "bitcoin", 100000f, 0f, true) }
        val met = alert("BTC", "bitcoin", 50000f, 0f, false)
        storeAlerts(*enabled.toTypedArray(), met)
        val activity = openList()
        // Five alerts on and one off: the first unchecked switch belongs to the met alert.
        val metRow = (0 until 6).first { row(activity, it).findViewById<SwitchCompat>(R.id.alertenabled).isChecked.not() }

        // five alerts are on, as many as the free plan allows
        val switch = row(activity, metRow).findViewById<SwitchCompat>(R.id.alertenabled)
        // With five on, the free plan's limit, the tap is undone: the switch shows off and nothing
        // is stored as on.
        switch.performClick()
        assertFalse(switch.isChecked || stored(met.id)!!.isBelowEnabled)

        // with one off, the alert could be switched on, but its target (above 50,000) is already passed
        row(activity, (metRow + 1) % 6).findViewById<SwitchCompat>(R.id.alertenabled).performClick()
        row(activity, metRow).findViewById<SwitchCompat>(R.id.alertenabled).performClick()
        assertFalse(stored(met.id)!!.isBelowEnabled)
        // The refusal is reported by toast.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Must be more than"))
        assertTrue(Backend.server.alerts.isEmpty())
    }

    @Test
    fun proPlanAtItsLimitOffersToDeleteAlerts() {
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        // A hundred enabled alerts on the Pro plan.
        storeAlerts(*Array(100) { alert("BTC", "bitcoin", 100000f, 0f, true) })
        val activity = openList()

        activity.findViewById<View>(R.id.button_create_alert).performClick()
        ShadowLooper.idleMainLooper()
        // At the limit the create button shows AlertTypeDialog. Its positive button turns on
        // delete mode, as the visible delete button on row 0 shows.
        val dialog = activity.supportFragmentManager.findFragmentByTag("AlertTypeDialog") as AlertTypeDialog
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, row(activity, 0).findViewById<View>(R.id.alertdelete).visibility)
    }

    @Test
    fun anAlertFiredByAPushShowsOffInTheOpenList() {
        storeCoin("bitcoin")
        val btc = alert("BTC", "bitcoin", 70000f, 0f, true)
        storeAlerts(btc)
        val activity = openList()
        assertEquals("1/5", activity.supportActionBar!!.subtitle)

        // The push names the alert's .up side with a last price of 70100, past the 70000 target.
        val push = mapOf("coinSlug" to "bitcoin", "guid" to btc.id + ".up", "condition" to ">", "lastprice" to "70100")
        // The service is built by Robolectric and called directly, as if the message had arrived.
        Robolectric.buildService(com.oblabex.cryptocyrrency.data.notifications.MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.example").setData(push).build())
        // The open list picks up the change without being reopened, and the enabled count drops to
        // 0/5.
        until { activity.supportActionBar!!.subtitle == "0/5" }
        assertFalse(row(activity, 0).findViewById<SwitchCompat>(R.id.alertenabled).isChecked)
    }
}
