/*
 * Drives the currency converter reached from the drawer. onConverter opens a fresh MainScreen
 * scenario, taps nav_converter, waits until the right field holds a nonzero amount, and then runs
 * the test block. The converter's state lives in Prefs under converter_base_cur,
 * converter_right_cur, converter_base_val and converter_pairs, so tests set those before opening
 * and read them after closing. rows reads each pair row's amount from its TickerView tag instead
 * of its formatted text.
 */
package unnamed

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.robinhood.ticker.TickerView
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ConverterJobTest {

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    /**
     * App.appRoot is reassigned before every test, so each test's clients come from
     * Backend.appRoot whatever an earlier test assigned.
     */
    @Before
    fun backend() {
        App.appRoot = Backend.appRoot()
    }

    private fun onConverter(block: (MainActivity) -> Unit) {
        MainScreen.scenario().use {
            it.onActivity { a ->
                Drawer.tap(a, R.id.nav_converter)
                // The right field is empty or "0" until prices arrive; a missing view gives null
                // text, which also keeps the wait going.
                Drawer.until { a.right()?.text?.toString().let { t -> !t.isNullOrEmpty() && t != "0" } }
                block(a)
            }
        }
    }

    private fun MainActivity.right(): EditText? = findViewById<EditText>(R.id.editTextConverterRight)
    private fun MainActivity.left() = findViewById<EditText>(R.id.editTextConverterLeft)
    private fun MainActivity.number(field: TextView) = field.text.toString().replace(',', '.').toDouble()

    /** The converted amount of each pair row, by symbol. */
    private fun MainActivity.rows(): Map<String, Double> {
        val list = findViewById<ListView>(R.id.converter_list)
        // The adapter count includes footers such as the add button, so they are subtracted. Each
        // row is built through getView, so the list does not need to be laid out.
        return (0 until list.adapter.count - list.footerViewsCount).associate { i ->
            val row = list.adapter.getView(i, null, list)
            row.findViewById<TextView>(R.id.tw_pair_converter_item).text.toString() to
                    row.findViewById<TickerView>(R.id.tw_value_converter_item).tag as Double
        }
    }

    @Test
    fun theConverterFromTheDrawerConvertsBitcoinWithTheServersPrices() = onConverter { a ->
        assertEquals("BTC", a.findViewById<TextView>(R.id.tv_converter_left).text)
        assertEquals("USD", a.findViewById<TextView>(R.id.tv_converter_right).text)
        // One BTC is 64,250 USD.
        assertEquals(64250.0, a.number(a.right()!!), 1e-6)

        a.left().setText("2")
        // 2 × 64,250 = 128,500.
        assertEquals(128500.0, a.number(a.right()!!), 1e-6)
        assertEquals("2 BTC =", a.findViewById<TextView>(R.id.tv_current_base_value).text.toString())
        val rows = a.rows()
        // Each row converts the USD amount: 128,500 × 0.92 for EUR, and 128,500 / 3,120.5 for ETH.
        assertEquals(128500.0 * 0.92, rows["EUR"]!!, 1e-6)
        assertEquals(128500.0 / 3120.5, rows["ETH"]!!, 1e-9)
    }

    @Test
    fun fiatGoesThroughTheRatesCoinsThroughThePriceAnUnknownSymbolGivesZeroAndAPastDateUsesThatDaysRates() {
        // The converter opens from these saved Prefs: 9.2 EUR on the left, RUB on the right, and
        // GBP, BTC and the unknown XYZ as rows.
        Prefs.putString("converter_base_cur", "EUR")
        Prefs.putString("converter_right_cur", "RUB")
        Prefs.putDouble("converter_base_val", 9.2)
        Prefs.putString("converter_pairs", "GBP,BTC,XYZ")
        onConverter { a ->
            assertEquals(924.0, a.number(a.right()!!), 1e-6)
            val rows = a.rows()
            assertEquals(7.9, rows["GBP"]!!, 1e-9)
            assertEquals(10 / 64250.0, rows["BTC"]!!, 1e-12)
            assertEquals(0.0, rows["XYZ"]!!, 0.0)
        }
        // a fiat on the left asks the past day's rates under its own code
        Prefs.putString("converter_right_cur", "ETH")
        Prefs.putDouble("converter_base_val", 1000.0)
        onConverter { a ->
            val today = a.number(a.right()!!)
            // The history action opens a DatePickerDialog; a day twelve days back is set on it and
            // confirmed.
            a.findViewById<android.view.View>(R.id.action_history).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -12) }
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until the amount moves away from today's value.
            Drawer.until { a.number(a.right()!!) != today }
            // The same historical request, EUR to ETH at that day in epoch seconds, is sent
            // directly. The screen's amount must equal 1000 times the returned rate, within one
            // rate.
            val asked = App.appRoot.getCoinApi().getHistoricalPrices("EUR", "ETH", picker.datePicker.let {
                Calendar.getInstance().apply { set(it.year, it.month, it.dayOfMonth) }.timeInMillis / 1000 }).execute().body()!!
            val rate = asked.getAsJsonObject("EUR").get("ETH").asDouble
            assertEquals(1000 * rate, a.number(a.right()!!), rate)
        }
    }

    @Test
    fun aDeletedPairStaysDeletedWhenTheConverterOpensAgain() {
        Prefs.putString("converter_pairs", "GBP,BTC")
        fun deleteFirstRow() = onConverter { a ->
            val list = a.findViewById<ListView>(R.id.converter_list)
            // A RoboMenuItem whose menu info points at row 0 acts as the context menu's delete
            // entry; it is passed straight to the onContextItemSelected of the fragment tagged
            // converter.
            val delete = object : RoboMenuItem(0) {
                override fun getMenuInfo() = AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0)
            }
            a.supportFragmentManager.findFragmentByTag("converter")!!.onContextItemSelected(delete)
        }
        deleteFirstRow()
        // Deleting writes the shortened pair list back to converter_pairs.
        assertEquals("BTC", Prefs.getString("converter_pairs", ""))
        onConverter { a -> assertEquals(setOf("BTC"), a.rows().keys) }
        deleteFirstRow()
        // Deleting the last remaining pair leaves no rows.
        onConverter { a -> assertEquals(emptySet<String>(), a.rows().keys) }
    }

    @Test
    fun aFreePlanAddsPairsUpToItsLimitThenOffersTheUpgrade() {
        // With four pairs, the add button opens the picker. With five, no picker opens and a
        // snackbar shows limit_reached instead.
        Prefs.putString("converter_pairs", "EUR,RUB,ETH,XRP")
        onConverter { a ->
            a.findViewById<ListView>(R.id.converter_list).findViewById<Button>(R.id.button_add).performClick()
            Drawer.until { a.supportFragmentManager.findFragmentByTag("SEARCHABLE_PICKER") != null }
            assertNotNull((a as FragmentActivity).supportFragmentManager.findFragmentByTag("SEARCHABLE_PICKER"))
        }
        Prefs.putString("converter_pairs", "EUR,RUB,ETH,XRP,GBP")
        onConverter { a ->
            a.findViewById<ListView>(R.id.converter_list).findViewById<Button>(R.id.button_add).performClick()
            assertNull(a.supportFragmentManager.findFragmentByTag("SEARCHABLE_PICKER"))
            Drawer.until { snackbarText(a) != null }
            assertEquals(a.getString(R.string.limit_reached), snackbarText(a))
        }
    }

    /**
     * Looks for the snackbar's message view in the window's decor view; it is null while no
     * snackbar is shown.
     */
    private fun snackbarText(a: MainActivity): String? =
        a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
