/*
 * Robolectric tests of the plans screen, which is FlowActivity opened with type 8. They check its
 * table and current-plan label, each plan column's dialog, and a remote data message that names
 * the forced pro setting. Each test clicks views, then idles the main looper so posted work runs
 * before it asserts. Every test expects the stored plan to stay PlanTier.Basic. The last test also
 * reads the subscription report MainActivity builds, by calling its private appendSubsPurchases
 * method through reflection with a dynamic proxy as its TextCallback.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.data.notifications.MyFirebaseMessagingService
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class PlansJobTest {
    companion object {
        /**
         * Runs once for the class: reading Backend.server makes it exist before any activity in
         * these tests starts.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order; other leaf
     * views add nothing, so an empty layout gives an empty list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first TextView, depth first, whose text equals the title exactly, or null when
     * none does; the column test then climbs from it to a clickable ancestor.
     */
    private fun header(view: View, title: String): View? = when (view) {
        is TextView -> view.takeIf { it.text == title }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { header(view.getChildAt(it), title) }
        else -> null
    }

    private fun openPlans(): FlowActivity {
        // The type extra 8 selects the plans screen; ProResearchJobTest expects the same type when
        // its offer's action starts the plans.
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", 8)
        val flow = Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get()
        // setup() takes the activity through create, start and resume; idling afterwards lets work
        // posted during those steps fill the table.
        ShadowLooper.idleMainLooper()
        return flow
    }

    @Test
    fun plansScreenListsThePlansAndAPurchaseLeavesTheFreePlan() {
        val flow = openPlans()

        // Only the suffix after a space is checked, so the label's leading words may differ.
        assertTrue(flow.findViewById<TextView>(R.id.currentPlanTv).text.endsWith(" Basic"))
        val headers = texts(flow.findViewById(R.id.plansTableView))
        // The collected texts serve as the assertion message, so a failure shows what the table
        // held.
        assertTrue(headers.toString(), headers.containsAll(listOf("Basic", "PRO", "Pro+")))
        assertFalse(headers.contains("Premium"))

        // Play lists no products here and answers no purchase: the plan stays free.
        flow.findViewById<View>(R.id.upgradeToProTv).performClick()
        ShadowLooper.idleMainLooper()
        // nextStartedActivity is null when the click started no activity, so no purchase screen
        // was opened.
        assertNull(shadowOf(flow).nextStartedActivity)
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertFalse(PlanLimits.isAdFree())
    }

    @Test
    fun eachPlanColumnOpensItsDialogAndBuyingFromThemLeavesTheFreePlan() {
        val flow = openPlans()
        val table = flow.findViewById<View>(R.id.plansTableView)
        // Each pair is a column's header text and the fragment tag its dialog is expected under.
        for ((title, tag) in listOf("Basic" to "basicPlan", "PRO" to "proLandingPage", "Pro+" to "proPlusLandingPage")) {
            var column = header(table, title)!!
            // The header TextView itself may not be clickable; the loop walks up parents and stops
            // at the first clickable one, taken as the column.
            while (!column.isClickable) column = column.parent as View
            column.performClick()
            ShadowLooper.idleMainLooper()
            // If the click opened no dialog, findFragmentByTag gives null and the cast to a
            // non-null type throws, failing the test.
            val dialog = flow.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
            // The PRO dialog's purchase control is upgradeButton and the other two use priceBlock;
            // the safe call skips the click when the dialog has no such view.
            dialog.dialog!!.findViewById<View>(if (tag == "proLandingPage") R.id.upgradeButton else R.id.priceBlock)?.performClick()
            ShadowLooper.idleMainLooper()
            // dismissNow removes the fragment at once rather than through a posted transaction, so
            // the count below no longer includes it.
            dialog.dismissNow()
            // Exactly one fragment must remain after the dismissal, so the purchase click left no
            // extra fragment behind.
            assertEquals(1, flow.supportFragmentManager.fragments.size)
        }
        assertNull(shadowOf(flow).nextStartedActivity)
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
    }

    @Test
    fun remoteForcedProGrantsNoPlanButTheSupportReportTellsOfIt() {
        // The message's data names the ForcedProKey setting with the value true and the type
        // boolean.
        val message = RemoteMessage.Builder("to").setData(
            mapOf("remote_inject" to "1", "apikey" to "", "key" to SettingKey.ForcedProKey.key, "value" to "true", "value_type" to "boolean")
        ).build()
        // The service is created through Robolectric and given the message directly, as a delivery
        // would call onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertTrue(BillingUtils.isFreeUser() && !PlanLimits.isAdFree())

        // get() without setup() gives an activity instance that was never created, enough to call
        // the report method on.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        // TextCallback is a type nested in MainActivity, so it is loaded by its binary name with a
        // dollar sign.
        val callbackType = Class.forName(MainActivity::class.java.name + "\$TextCallback")
        var report = ""
        // The proxy implements TextCallback: any call on it stores its first argument as the
        // report text and returns null.
        val callback = Proxy.newProxyInstance(callbackType.classLoader, arrayOf(callbackType)) { _, _, args -> report = args!![0] as String; null }
        // The method is private, so reflection finds it by its parameter types and setAccessible
        // allows the call; the list passed is empty.
        MainActivity::class.java.getDeclaredMethod("appendSubsPurchases", SimpleDateFormat::class.java, callbackType, List::class.java)
            .apply { isAccessible = true }.invoke(main, SimpleDateFormat("dd/MM/yyyy"), callback, emptyList<Any>())
        // The whole report must be exactly this one line, including its trailing newline.
        assertEquals("pro (remote upgrade)\n", report)
    }
}
