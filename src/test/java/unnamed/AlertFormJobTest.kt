package unnamed

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.robinhood.ticker.TickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.AlertListJobTest.Companion.stored
import unnamed.AlertListJobTest.Companion.storeAlerts
import unnamed.AlertListJobTest.Companion.until

@RunWith(RobolectricTestRunner::class)
class AlertFormJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    @Before
    fun clean() {
        // Sent alerts carry this token, which the first test reads back from the server entry.
        AppPrefs.getInstance().setFirebaseToken("alerts-device")
        // With no arguments it empties both the Realm alerts and the server's alert map, so
        // single() later sees only the alert the test made.
        storeAlerts()
    }

    /** The alert form as the app opens it (FlowActivity type 3), once it shows the coin's current value. */
    private fun form(vararg extras: Pair<String, String>, shown: String = "64"): Pair<FlowActivity, View> {
        // Type 3 makes FlowActivity show the alert form; every extra is passed as a string.
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", 3)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        val activity = Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get()
        // The form fragment is found by its "alert" tag; the !! fails the test if FlowActivity did
        // not add it.
        val view = activity.supportFragmentManager.findFragmentByTag("alert")!!.requireView()
        // shown is matched as a substring of the ticker text: "64" fits a price of 64,250, "31" a
        // volume of 31.2B and "1.2" a market cap of 1.27T. The imported until fails the test on
        // timeout.
        until { view.findViewById<TickerView>(R.id.current_value_text).text?.contains(shown) == true }
        return activity to view
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Reads the "value" field of that side's server entry; the !! fails if the side was never
     * sent.
     */
    private fun serverValue(guid: String) = Backend.server.alerts[guid]!!.get("value").asDouble

    @Test
    fun formCreatesAndUpdatesAPriceAlert() {
        // A new BTC price alert: the upper target above the current price, the lower one below it.
        val (created, view) = form("alertProcess" to "Create", "alertSlug" to "bitcoin", "alertSym" to "BTC", "alertType" to "alertTypePrice")
        view.type(R.id.etPriceUpperLimit, "70000")
        view.type(R.id.etPriceLowerLimit, "60000")
        view.findViewById<View>(R.id.button_save).performClick()
        until { created.isFinishing }

        val alert = AlertActions.getAllAlerts().single()
        // Type 0 is what a price alert is stored with, and isBelowEnabled true is its on state.
        assertEquals(listOf(0, 70000f, 60000f, true), listOf(alert.alertType, alert.upperThreshold, alert.lowerThreshold, alert.isBelowEnabled))
        assertEquals(70000.0, serverValue(alert.id + ".up"), 0.0)
        assertEquals(60000.0, serverValue(alert.id + ".down"), 0.0)
        // The entry is bound to the device token set in clean().
        assertEquals("alerts-device", Backend.server.alerts[alert.id + ".up"]!!.get("token").asString)

        // editing it: the lower side off, the upper one higher
        val (updated, edit) = form("alertProcess" to "Update", "alertGuid" to alert.id)
        // The stored 70000 comes back with a grouping comma.
        assertEquals("70,000", edit.findViewById<EditText>(R.id.etPriceUpperLimit).text.toString())
        edit.type(R.id.etPriceUpperLimit, "75000")
        // Unticking the lower side stores a lower threshold of 0 and takes the .down entry off the
        // server, as the checks below show.
        edit.findViewById<View>(R.id.check_alertbelow).performClick()
        edit.findViewById<View>(R.id.button_save).performClick()
        until { updated.isFinishing }

        assertEquals(listOf(75000f, 0f), stored(alert.id)!!.let { listOf(it.upperThreshold, it.lowerThreshold) })
        // The keys must equal exactly the .up entry, so the .down entry has been removed rather
        // than left behind.
        assertEquals(setOf(alert.id + ".up"), Backend.server.alerts.keys)
        assertEquals(75000.0, serverValue(alert.id + ".up"), 0.0)
    }

    @Test
    fun volumeAndMarketCapTargetsAreInTheShownUnitAlsoWhenEditedAndGoToTheirGroupAndAPassedTargetIsRefused() {
        // a price target under the current price is refused: nothing is stored or sent
        val (_, price) = form("alertProcess" to "Create", "alertSlug" to "bitcoin", "alertSym" to "BTC", "alertType" to "alertTypePrice")
        // 60000 is under the current 64,250, so the upper target counts as already passed.
        price.type(R.id.etPriceUpperLimit, "60000")
        price.type(R.id.etPriceLowerLimit, "50000")
        price.findViewById<View>(R.id.button_save).performClick()
        // The refusal shows as the field's error and the activity stays open, so nothing needs to
        // be awaited.
        assertTrue(price.findViewById<EditText>(R.id.etPriceUpperLimit).error.startsWith("Must be more than"))
        assertTrue(AlertActions.getAllAlerts().isEmpty())

        // volume (31.2B now) and market cap (1.27T now): the numbers typed are in billions and trillions
        for ((type, shown, metric) in listOf(Triple("alertTypeVolume", "31", "volume"), Triple("alertTypeMCap", "1.2", "market-cap"))) {
            // Reset on each round so that single() finds only that round's alert.
            storeAlerts()
            val (activity, view) = form("alertProcess" to "Create", "alertSlug" to "bitcoin", "alertSym" to "BTC", "alertType" to type, shown = shown)
            // Typed in the shown unit: 40 means 40 billion for volume and 40 trillion for market
            // cap, both above the current value.
            view.type(R.id.etPriceUpperLimit, "40")
            view.type(R.id.etPriceLowerLimit, "0.5")
            view.findViewById<View>(R.id.button_save).performClick()
            until { activity.isFinishing }
            val alert = AlertActions.getAllAlerts().single()
            // Converts typed numbers to server values, e.g. 40 × 1e9 = 4.0e10 for volume.
            val unit = if (metric == "volume") 1e9 else 1e12
            // 3 and 6 are the stored types for the volume and market-cap forms.
            assertEquals(if (metric == "volume") 3 else 6, alert.alertType)
            // The tolerance is a millionth of the unit (1,000 for volume), which absorbs float
            // rounding in the stored value.
            assertEquals(40 * unit, serverValue(alert.id + ".up"), unit / 1e6)
            assertEquals(0.5 * unit, serverValue(alert.id + ".down"), unit / 1e6)
            assertEquals(metric, Backend.server.alerts[alert.id + ".up"]!!.get("metric").asString)
            // opened again, the targets show in that unit and are kept when saved unchanged
            val (updated, edit) = form("alertProcess" to "Update", "alertGuid" to alert.id, shown = shown)
            // The lower target, 0.5e9 or 0.5e12, is shown back as 0.5 in the same unit.
            assertEquals("0.5", edit.findViewById<EditText>(R.id.etPriceLowerLimit).text.toString())
            edit.findViewById<View>(R.id.button_save).performClick()
            until { updated.isFinishing }
            // Saving unchanged must not scale the value a second time: 0.5 × 1e9 stays 5e8.
            assertEquals(0.5 * unit, stored(alert.id)!!.lowerThreshold.toDouble(), unit / 1e6)
        }
    }

    @Test
    fun aRepeatingAlertMayTargetEitherSideOfTheCurrentPriceAndKeepsItsOptions() {
        val (activity, view) = form("alertProcess" to "Create", "alertSlug" to "bitcoin", "alertSym" to "BTC", "alertType" to "alertTypePrice")
        // The bottom sheets live in the form fragment's child fragment manager and are found there
        // by tag.
        val sheets = activity.supportFragmentManager.findFragmentByTag("alert")!!.childFragmentManager
        view.findViewById<View>(R.id.layoutFrequencySetting).performClick()
        // Showing a sheet is a fragment transaction that completes only once the main looper runs.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        sheets.findFragmentByTag("BottomSheetAlertFrequencySelectorFragment")!!.requireView().findViewById<View>(R.id.alert_frequency_repeating).performClick()
        view.findViewById<View>(R.id.layoutOptionsSetting).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val options = sheets.findFragmentByTag("BottomSheetAlertOptionsFragment")!!.requireView()
        options.findViewById<View>(R.id.alert_options_panicmode).performClick()
        // the sheet's test row reads a sample alert aloud (the engine, kept app-wide, starts afresh)
        AlertNotifier.refresh()
        options.findViewById<View>(R.id.alert_options_readloud_test).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val speech = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow engine does not initialize by itself; calling its listener with SUCCESS lets
        // the sample be spoken.
        speech.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS) // the device's engine is up
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The sample alert's text opens with the coin name.
        assertTrue(speech.lastSpokenText.startsWith("Bitcoin"))
        // Apply hands the options to the form. Only panic mode was ticked, so read-aloud stays off
        // even though the test row was used.
        options.findViewById<View>(R.id.button_apply).performClick()

        // both targets under the current price (64,250): refused for a one-time alert, taken for a repeating one
        view.type(R.id.etPriceUpperLimit, "60000")
        view.type(R.id.etPriceLowerLimit, "50000")
        // A one-time alert with these targets is refused, as in the test above; as a repeating
        // alert the save goes through and the form closes.
        view.findViewById<View>(R.id.button_save).performClick()
        until { activity.isFinishing }

        val alert = AlertActions.getAllAlerts().single()
        assertTrue(alert.isRepeating && alert.isPanicMode && !alert.isReadAlerts)
        // The repeating choice is sent as repeat 1 on the side's entry.
        assertEquals(1, Backend.server.alerts[alert.id + ".up"]!!.get("repeat").asInt)
        assertEquals(60000.0, serverValue(alert.id + ".up"), 0.0)
    }

    @Test
    fun sheetsOpenWhenTheSystemRecreatesTheFormStillChangeTheAlert() {
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro) // the pair sheet picks on paid plans only
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", 3)
        listOf("alertProcess" to "Create", "alertSlug" to "bitcoin", "alertSym" to "BTC", "alertType" to "alertTypePrice",
            "alertExchange" to "AVG", "alertPair" to "EUR").forEach { (k, v) -> intent.putExtra(k, v) }
        // The controller is kept because recreate() replaces the activity that it returns.
        val controller = Robolectric.buildActivity(FlowActivity::class.java, intent).setup()
        // form() and sheet() look fragments up again on every call, because recreation builds new
        // instances and an earlier reference would point at destroyed ones.
        fun form() = controller.get().supportFragmentManager.findFragmentByTag("alert")!!
        fun sheet(tag: String) = form().childFragmentManager.findFragmentByTag(tag)!!.requireView()
        // each sheet is open when the system recreates the screen (a rotation)
        fun reopen(button: Int) {
            // Opens the sheet, runs its transaction, then recreates with the sheet open; the
            // second idle lets the restored fragments build their views.
            form().requireView().findViewById<View>(button).performClick()
            ShadowLooper.idleMainLooper()
            controller.recreate()
            ShadowLooper.idleMainLooper()
        }

        reopen(R.id.exchangePairButton)
        val pairs = sheet("BottomSheetExchangePairSelectorFragment").findViewById<RecyclerView>(R.id.rvExchangePairs)
        // Measuring and laying out at 1080×4000 creates the row views, so the BTC/USD row is among
        // the children.
        pairs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        pairs.layout(0, 0, 1080, 4000)
        (0 until pairs.childCount).map { pairs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textView)?.text == "BTC/USD" }.performClick()
        ShadowLooper.idleMainLooper()
        // The button joins exchange and pair with a bullet; the picked USD has replaced the
        // intent's EUR.
        assertEquals("AVG \u2022 BTC/USD", form().requireView().findViewById<TextView>(R.id.exchangePairButton).text.toString())

        reopen(R.id.layoutFrequencySetting)
        sheet("BottomSheetAlertFrequencySelectorFragment").findViewById<View>(R.id.alert_frequency_repeating).performClick()
        ShadowLooper.idleMainLooper()
        // The recreated form's frequency label reflects the choice made in the restored sheet.
        assertEquals(form().getString(R.string.repeating), form().requireView().findViewById<TextView>(R.id.frequencyText).text.toString())
    }
}
