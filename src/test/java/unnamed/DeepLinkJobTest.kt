/*
 * Checks how MainActivity handles view-intent deep links and promo codes typed into the About
 * dialog, with the local server answering the code checks. link wraps a query string in an
 * ACTION_VIEW intent and starts the activity with it, so started can list what that activity
 * launched. enterPromoCode reaches the code entry the way a user does: open About from the drawer,
 * tap the plan line five times, type into the dialog's only EditText and confirm. message reads
 * the text of the latest AlertDialog, or gives null when the latest dialog is not one.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.MainScreen.started

@RunWith(RobolectricTestRunner::class)
class DeepLinkJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** The install's unique value, as Block Store (Play services, absent here) gives it on a device. */
    @Before
    fun device() = AppPrefs.getInstance().setBlockStoreUniqueValue("device-1")

    /**
     * Host and path are fixed; only the query decides where the link leads, e.g.
     * deep_link_value=PlansTable.
     */
    private fun link(query: String): MainActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        return MainScreen.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?$query"), app, MainActivity::class.java))
    }

    /** Five taps on the plan line of the About dialog, then the code typed in and confirmed. */
    private fun enterPromoCode(code: String): MainActivity {
        val main = MainScreen.start()
        MainScreen.tap(main, R.id.nav_about)
        val plan = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCurrentPlan)
        repeat(5) { plan.performClick() }
        // The fifth tap is expected to open a new AlertDialog, so the latest dialog is now the
        // entry box rather than About.
        val entry = ShadowDialog.getLatestDialog() as AlertDialog
        // single() fails the test if the dialog holds no EditText or more than one.
        entry.window!!.decorView.allViews.filterIsInstance<EditText>().single().setText(code)
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return main
    }

    private fun message(): CharSequence? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text

    @Test
    fun promoCodeIsCheckedWithTheServerAndOpensTheSwapStakerOffer() {
        // The spaces around the code are deliberate: the sub1 value asserted below has them
        // trimmed.
        val main = enterPromoCode(" swap30 ")
        // The server check answers asynchronously, so the landing fragment is polled for by its
        // tag.
        until { main.supportFragmentManager.findFragmentByTag("proPlusLandingPage") != null }
        assertTrue(main.supportFragmentManager.findFragmentByTag("proPlusLandingPage") is ProPlusLandingFragment)
        assertEquals("swap30", AppPrefs.getInstance().getAppsFlyerSub1())
        // the offer is shown; the plan stays as the (unpaid) store answers
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
    }

    @Test
    fun linksOpenWhatTheyNameAndUnknownCodesAreRefused() {
        // started pops each recorded launch, so every link's launches are read once; the coin link
        // must start FlowActivity with type 1 and the slug taken from deep_link_sub1.
        val coin = started(link("deep_link_value=coindetails&deep_link_sub1=ethereum"))
            .single { it.component?.className == FlowActivity::class.java.name }
        assertEquals(1, coin.getIntExtra("type", 0))
        assertEquals("ethereum", coin.getStringExtra("coinSlug"))

        assertEquals(8, started(link("deep_link_value=PlansTable")).single().getIntExtra("type", 0))
        // An unknown deep_link_value starts no activity at all.
        assertTrue(started(link("deep_link_value=nowhere")).isEmpty())

        val main = enterPromoCode("NOPE")
        // The refusal arrives as a dialog naming the code, so the test waits for that text before
        // comparing it with the formatted string.
        until { message()?.contains("NOPE") == true }
        assertEquals(main.getString(R.string.your_code_is_invalid, "NOPE"), message().toString())
        assertNull(main.supportFragmentManager.findFragmentByTag("proPlusLandingPage"))
    }
}
