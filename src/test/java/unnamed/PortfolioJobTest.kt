package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.robinhood.ticker.TickerView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// A tall screen, so that the portfolio's list shows its rows and its footer.
@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class PortfolioJobTest {

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    private val realm: Realm get() = Realm.getDefaultInstance()

    @Before
    fun noPortfolios() {
        realm.executeTransaction {
            for (type in listOf(PortfolioModel::class.java, Wallet::class.java, Connection::class.java, CoinEntity::class.java)) it.delete(type)
        }
    }

    @Test
    fun holdingAddedByHandIsValuedAtTheStandInsPricesAndListedInTheOverview() {
        val main = openPortfolio()
        add(main, R.id.button_add_first_connection, R.id.button_manual)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<TextView>(R.id.textFieldValue).text = "2"
        input.findViewById<View>(R.id.button_done).performClick()
        idle()

        // 2 BTC at the stand-in's 64,250 USD; the changes shown are Bitcoin's 1h, 24h and 7d ones.
        val portfolio = realm.where(PortfolioModel::class.java).findFirst()!!
        assertEquals(listOf("bitcoin" to 2.0), portfolio.coinList.map { it.coinSlug to it.amount })
        assertEquals("$128,500", main.findViewById<TickerView>(R.id.portfolioValue).text)
        assertEquals(listOf("+0.35% ↑", "+2.10% ↑", "-3.40% ↓"), listOf(R.id.last1h, R.id.last24h, R.id.last7d).map { main.findViewById<TextView>(it).text.toString() })
        // The eye hides the values, and shows them again.
        main.findViewById<View>(R.id.portfolioVisibility).performClick()
        idle()
        assertEquals("---", main.findViewById<TickerView>(R.id.portfolioValue).text)
        main.findViewById<View>(R.id.portfolioVisibility).performClick()
        idle()

        // The portfolios overview (flow type 12) totals it, and creates a second portfolio that becomes the default.
        val overview = flow(12)
        assertEquals("$128,500", overview.findViewById<TickerView>(R.id.portfolioValue).text)
        createPortfolio(overview, "Savings")
        assertEquals(listOf(portfolio.displayName, "Savings"), realm.where(PortfolioModel::class.java).findAll().map { it.displayName })
        assertEquals("Savings", Prefs.getString("default_portfolio", ""))
    }

    @Test
    fun freePlanConnectsOneWalletAndOneExchangeWhichTheSettingsListAndRemove() {
        val main = openPortfolio()
        val address = "0x" + "ab12".repeat(10)
        add(main, R.id.button_add_first_connection, R.id.button_wallet)
        ShadowDialog.getLatestDialog().let {
            it.findViewById<TextView>(R.id.textFieldWalletAddress).text = address
            it.findViewById<View>(R.id.button_done).performClick()
        }
        // A multichain wallet is stored once a chain the stand-in found it on, and counts once:
        // the free plan's one wallet, so the next one opens no dialog (an upgrade snackbar instead).
        await { realm.where(Wallet::class.java).count() == 3L }
        assertFalse(add(main, R.id.button_add, R.id.button_wallet))

        add(main, R.id.button_add, R.id.button_exchange)
        ShadowDialog.getLatestDialog().let {
            it.findViewById<TextView>(R.id.textFieldAPIKey).text = "key-123"
            it.findViewById<TextView>(R.id.textFieldSecret).text = "secret-456"
            it.findViewById<View>(R.id.button_done).performClick()
        }
        await { realm.where(Connection::class.java).findFirst()?.coins?.isNotEmpty() == true }
        assertFalse(add(main, R.id.button_add, R.id.button_exchange))

        // The portfolio settings (flow type 6) list the wallet once and the exchange.
        val settings = flow(6)
        assertTrue(shows(settings, "Multichain") && shows(settings, "0xab12a...2ab12") && shows(settings, "Binance"))

        // Removing the wallet there (its row's delete, then OK) frees the plan's wallet again.
        find(settings.findViewById(R.id.listView)) { it.id == R.id.delete }!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0L, realm.where(Wallet::class.java).count())
        assertTrue(add(main, R.id.button_add, R.id.button_wallet))
    }

    @Test
    fun refusedConnectionsAndNamesLeaveNothingStored() {
        val main = openPortfolio()
        // An address that is no multichain address is refused before any request.
        add(main, R.id.button_add_first_connection, R.id.button_wallet)
        val wallet = ShadowDialog.getLatestDialog()
        wallet.findViewById<TextView>(R.id.textFieldWalletAddress).text = "bc1qxyz"
        wallet.findViewById<View>(R.id.button_done).performClick()
        assertEquals(main.getString(R.string.this_wallet_address_format_is_not_yet_supported_for_multichain_portfolio),
            wallet.findViewById<TextView>(R.id.textFieldWalletAddress).error.toString())

        // A secret without an API key: the stand-in refuses it, and the connection stored meanwhile is removed.
        add(main, R.id.button_add_first_connection, R.id.button_exchange)
        val exchange = ShadowDialog.getLatestDialog()
        exchange.findViewById<TextView>(R.id.textFieldSecret).text = "secret-456"
        exchange.findViewById<View>(R.id.button_done).performClick()
        await { exchange.findViewById<TextView>(R.id.textFieldAPIKey).error != null }
        assertTrue(exchange.findViewById<TextView>(R.id.textFieldAPIKey).error.contains("missing API key"))
        assertEquals(0L, realm.where(Connection::class.java).count() + realm.where(Wallet::class.java).count())

        // A second portfolio under a taken name is refused.
        val name = realm.where(PortfolioModel::class.java).findFirst()!!.displayName
        createPortfolio(flow(12), name)
        assertEquals(main.getString(R.string.entry_with_this_name_already_exists), ShadowToast.getTextOfLatestToast())
        assertEquals(1L, realm.where(PortfolioModel::class.java).count())
    }

    private fun openPortfolio(): Activity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("fragmentToOpen", "portfolio")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        await { realm.where(CoinInfo::class.java).equalTo("slug", "bitcoin").findFirst() != null }
        return main
    }

    private fun flow(type: Int): Activity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", type)
        return Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps the portfolio's add button, then the kind of connection in its dialog: whether that opened its dialog. */
    private fun add(main: Activity, button: Int, kind: Int): Boolean {
        main.findViewById<View>(button).performClick()
        idle()
        val dialogs = ShadowDialog.getShownDialogs().size
        ShadowDialog.getLatestDialog().findViewById<View>(kind).performClick()
        idle()
        return ShadowDialog.getShownDialogs().size > dialogs
    }

    /** The overview's create button, a name typed into its dialog, OK. */
    private fun createPortfolio(overview: Activity, name: String) {
        overview.findViewById<View>(R.id.button_create_portfolio).performClick()
        idle()
        val create = ShadowDialog.getLatestDialog() as AlertDialog
        (find(create.window!!.decorView) { it is EditText } as EditText).setText(name)
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun shows(activity: Activity, text: String) =
        find(activity.window.decorView) { it is TextView && it.text.toString() == text } != null

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun idle() = repeat(5) { ShadowLooper.idleMainLooper() }

    private fun await(condition: () -> Boolean) {
        assertTrue("timed out", until(condition))
        idle()
    }
}
