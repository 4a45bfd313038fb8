package unnamed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.common.core.model.benefits.FilterOptionsItem
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.ui.benefits.details.BenefitsDetailsActivity
import com.oblabex.cryptocyrrency.presentation.ui.benefits.filter.BenefitsFilterActivity
import com.oblabex.cryptocyrrency.presentation.ui.benefits.giveaway.details.GiveawayDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.temporal.ChronoUnit

// A tall screen, so that every card of the lists is laid out.
@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class BenefitsJobTest {

    /**
     * The rule launches nothing; each test builds its own activity and the rule finds that
     * activity's Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private val app: Context = ApplicationProvider.getApplicationContext()

    /** The install's id, as MainActivity's start gets it from Block Store (these screens are opened without it). */
    private fun installId() {
        BlockstoreSync().restore(app)
        // Waits until AppPrefs holds a non-empty value, failing after 10 s.
        await { AppPrefs.getInstance().getBlockStoreUniqueValue().isNotEmpty() }
    }

    /**
     * Exact text match, since substring defaults to false; true when at least one node shows the
     * text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun details(intent: Intent): BenefitsDetailsActivity {
        val activity = Robolectric.buildActivity(BenefitsDetailsActivity::class.java, intent).setup().get()
        await { activity.findViewById<TextView>(R.id.titleText).text.isNotEmpty() }
        return activity
    }

    @Test
    fun benefitIsListedSavedClaimedAndItsCodeCopied() {
        // The controller is kept so that the main activity can be paused and resumed later.
        val controller = MainScreen.launch()
        val main = controller.get()
        MainScreen.tap(main, R.id.nav_benefits)
        compose.waitUntil(10_000) { shown("10% off a hardware wallet") }
        // Switching to Giveaways and back to Browse checks that the tabs swap their content; each
        // wait allows up to 10 s.
        compose.onNodeWithText("Giveaways").performClick()
        compose.waitUntil(10_000) { shown("Win 0.01 BTC") }
        compose.onNodeWithText("Browse").performClick()
        compose.waitUntil(10_000) { shown("10% off a hardware wallet") }

        compose.onNodeWithText("10% off a hardware wallet").performClick()
        // The last intent started from the main activity carries the id of the tapped card.
        val opened = MainScreen.started(main).last()
        assertEquals("b1", opened.getStringExtra("id"))
        val benefit = details(opened)
        assertEquals("10% off a hardware wallet", benefit.findViewById<TextView>(R.id.titleText).text)
        // The favorite tap saves the benefit. The link is opened only after the await sees a
        // started activity, so the check runs once the intent exists.
        benefit.findViewById<View>(R.id.favoriteButton).performClick()
        benefit.findViewById<View>(R.id.openLinkButton).performClick()
        await { shadowOf(benefit).peekNextStartedActivity() != null }
        assertEquals("https://benefits.example/safekeep", shadowOf(benefit).nextStartedActivity.dataString)

        // Back on the benefits screen, the saved tab holds the saved benefit alone.
        controller.pause().resume()
        compose.onNodeWithText("Saved").performClick()
        // The saved tab must show b1 and not the other benefit.
        compose.waitUntil(10_000) { shown("10% off a hardware wallet") && !shown("Zero trading fees for 30 days") }

        // Claimed, the benefit shows its code, and copying puts it on the clipboard.
        val claimed = details(opened)
        assertEquals(claimed.getString(R.string.claimed), claimed.findViewById<TextView>(R.id.statusText).text)
        claimed.findViewById<View>(R.id.copyCodeButton).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("TCA10", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun filterChosenFromTheBenefitsScreenNarrowsItsList() {
        val main = MainScreen.start()
        MainScreen.tap(main, R.id.nav_benefits)
        compose.waitUntil(10_000) { shown("Free tax report") }

        // The filter item is an action view, so the click goes to that view rather than through
        // the menu.
        main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.itemFilter).actionView!!.performClick()
        val filter = MainScreen.started(main).last()
        assertEquals(BenefitsFilterActivity::class.java.name, filter.component!!.className)
        val chosen = Intent().putExtra("filter_Item_Key", FilterOptionsItem(order = "expiring_soon", plans = listOf("pro")))
        // receiveResult hands the result straight to the main activity, as if the filter screen
        // had returned it.
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK, chosen)
        // With only Pro plans, ordered by expiry, the tax report drops out and the other two stay.
        compose.waitUntil(10_000) { !shown("Free tax report") }
        assertTrue(shown("10% off a hardware wallet") && shown("Zero trading fees for 30 days"))
    }

    @Test
    fun benefitForAPlanTheUserLacksOffersTheUpgradeInsteadOfTheCode() {
        // b2 needs a plan that the user, still on the starting plan, does not have.
        val benefit = details(Intent(app, BenefitsDetailsActivity::class.java).putExtra("id", "b2"))
        benefit.findViewById<View>(R.id.copyCodeButton).performClick()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        // The copy tap shows a prompt about the needed plan instead of copying.
        assertEquals(benefit.getString(R.string.benefit_needs_pro), prompt.findViewById<TextView>(android.R.id.message)!!.text)
        benefit.findViewById<View>(R.id.openLinkButton).performClick()
        ShadowLooper.idleMainLooper()
        // Neither the link nor the code gets out: no activity is started and the clipboard stays
        // empty.
        assertNull(shadowOf(benefit).nextStartedActivity)
        assertNull((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip)
    }

    @Test
    fun giveawayIsListedAndEnteredWithAnEmailAddress() {
        installId()
        val intent = Intent(app, FlowActivity::class.java).putExtra("type", 11)
        val flow = Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get()
        // rows is a lambda, so each call reads the current LinearLayout.
        val rows = { flow.findViewById<LinearLayout>(R.id.page_items) }
        await { rows().childCount > 0 }
        val titles = (0 until rows().childCount).map { rows().getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() }
        // Listed in this order, including the giveaway for Pro subscribers.
        assertEquals(listOf("Win 0.01 BTC", "Pro subscribers: win a hardware wallet", "Win 1 ETH"), titles)

        rows().getChildAt(0).performClick()
        val opened = shadowOf(flow).nextStartedActivity
        assertEquals(GiveawayDetailsActivity::class.java.name, opened.component!!.className)
        Robolectric.buildActivity(GiveawayDetailsActivity::class.java, opened).setup()
        compose.waitUntil(10_000) { shown("Participate") }
        // The days-left count is worked out from today's date, so the label matches on any day the
        // test runs.
        assertTrue(shown("${ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 1, 1))} days left"))
        compose.onNodeWithText("Participate").performClick()
        compose.waitUntil(10_000) { shown("Enter your e-mail address") }
        compose.onNodeWithText("Enter your e-mail address").performTextInput("me@mail.example")
        // onNode needs exactly one matching node, here the single toggleable one on the entry
        // form.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText(app.getString(R.string.submit)).performClick()
        compose.waitUntil(10_000) { shown(app.getString(R.string.giveaway_entered)) }

        // The server keeps the entry: the giveaway now opens on its done step, with no way to enter again.
        Robolectric.buildActivity(GiveawayDetailsActivity::class.java, opened).setup()
        compose.waitUntil(10_000) { shown(app.getString(R.string.giveaway_entered)) }
        // assertNotEquals(true, …) asserts that Participate is no longer shown.
        assertNotEquals(true, shown("Participate"))
    }

    @Test
    fun giveawayForAPlanTheUserLacksAsksToSubscribeAndAnUnpaidPurchaseKeepsItThere() {
        installId()
        // Giveaway 102 is one for a plan the user does not have.
        val intent = Intent(app, GiveawayDetailsActivity::class.java).putExtra("id", "102")
        val giveaway = Robolectric.buildActivity(GiveawayDetailsActivity::class.java, intent).setup().get()
        compose.waitUntil(10_000) { shown("Participate") }
        compose.onNodeWithText("Participate").performClick()
        compose.waitUntil(10_000) { shown("Subscribe to Pro") }
        // Above the user's plan, Participate leads to a subscribe prompt rather than the e-mail
        // step.
        assertTrue(!shown("Enter your e-mail address"))

        compose.onNodeWithText("Subscribe to Pro").performClick()
        ShadowLooper.idleMainLooper()
        // The Pro page is a dialog fragment; single() fails unless exactly one is shown.
        val landing = giveaway.supportFragmentManager.fragments.filterIsInstance<ProLandingPageFragment>().single()
        landing.dialog!!.findViewById<View>(R.id.upgradeButton).performClick()
        ShadowLooper.idleMainLooper()
        // Dismissed without a completed purchase, the giveaway stays on its subscribe prompt and
        // the plan stays Basic.
        landing.dismiss()
        compose.waitForIdle()
        assertTrue(shown("Subscribe to Pro") && !shown("Enter your e-mail address"))
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
    }
}
