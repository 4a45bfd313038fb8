/*
 * Checks wallet alerts from the two FlowActivity screens: type 9 for wallet alerts and type 6 for
 * portfolio settings. Each test stores a portfolio in Realm through portfolio(), opens a screen
 * through open() and clicks a switch. It then awaits the server's walletAlerts keys, written as
 * chain:address. Between tests the Realm portfolios, wallets and coins and the server's alerts are
 * cleared. The last test also recreates the settings activity and checks that the chains sheet
 * keeps its rows.
 */
package com.oblabex.cryptocyrrency.presentation.ui.setting

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.Backend
import unnamed.CoinEntity
import unnamed.CompareSheet
import unnamed.PortfolioModel
import unnamed.Wallet
import unnamed.await

@RunWith(RobolectricTestRunner::class)
class WalletAlertsJobTest {

    companion object {
        // The app's clients are built when the app starts, so the stand-in must run before.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    /**
     * A getter, so each use returns Realm's default instance for the calling thread.
     */
    private val realm: Realm get() = Realm.getDefaultInstance()
    /**
     * "cd34" repeated 10 times gives 40 hex characters after "0x".
     */
    private val address = "0x" + "cd34".repeat(10)

    @Before
    fun noPortfolios() {
        // Clears all three types in one transaction, and the server's alerts too, so no wallet
        // carries over between tests.
        realm.executeTransaction {
            for (type in listOf(PortfolioModel::class.java, Wallet::class.java, CoinEntity::class.java)) it.delete(type)
        }
        Backend.server.walletAlerts.clear()
    }

    @Test
    fun switchTurnsAlertsOnAndOffForThePortfoliosSupportedWallets() {
        portfolio("Main", "ethereum", "binancecoin")
        val screen = open()
        assertEquals("Main", screen.findViewById<SwitchCompat>(R.id.switch_wallet_alert).text)
        // One row for each chain the portfolio holds, which is 2 here.
        assertEquals(2, screen.findViewById<android.view.ViewGroup>(R.id.listView).childCount)

        // Only the Ethereum wallet: the chains list (rc wallet_alert_chains) has no BNB chain.
        screen.findViewById<View>(R.id.switch_wallet_alert).performClick()
        // The keys are chain:address, and only ethereum is sent here.
        await { Backend.server.walletAlerts.keys == setOf("ethereum:$address") }
        // Turning the switch on sets the portfolio's isShown flag.
        assertTrue(realm.where(PortfolioModel::class.java).findFirst()!!.isShown)

        screen.findViewById<View>(R.id.switch_wallet_alert).performClick()
        await { Backend.server.walletAlerts.isEmpty() }
        assertTrue(!realm.where(PortfolioModel::class.java).findFirst()!!.isShown)
    }

    @Test
    fun unsupportedWalletsSendNothingAndNoPortfolioShowsTheEmptyView() {
        // With no portfolio stored, the empty view is visible.
        assertEquals(View.VISIBLE, open().findViewById<View>(R.id.empty_view).visibility)

        portfolio("Chains", "binancecoin")
        open().findViewById<View>(R.id.switch_wallet_alert).performClick()
        // Nothing is expected to arrive, so there is no condition to wait on. Idling and a short
        // sleep give a request time to show up before the check.
        ShadowLooper.idleMainLooper()
        Thread.sleep(100)
        // The flag is kept, but no request names the wallet.
        assertTrue(realm.where(PortfolioModel::class.java).findFirst()!!.isShown)
        assertTrue(Backend.server.walletAlerts.isEmpty())
    }

    @Test
    fun thePortfolioSettingsSwitchAndWalletDeleteCoverAMultichainWalletOnEveryChain() {
        portfolio("Main", "ethereum", "binancecoin")
        // The portfolio settings screen (type 6).
        val settings = open(6)
        // Three chains are expected, though the portfolio holds only two wallets.
        val everyChain = listOf("ethereum", "binancecoin", "matic-network").map { "$it:$address" }.toSet()
        settings.findViewById<View>(R.id.switch_wallet).performClick()
        await { Backend.server.walletAlerts.keys == everyChain }
        settings.findViewById<View>(R.id.switch_wallet).performClick()
        await { Backend.server.walletAlerts.isEmpty() }

        // Turned on again so the delete below has alerts to remove.
        settings.findViewById<View>(R.id.switch_wallet).performClick()
        await { Backend.server.walletAlerts.keys == everyChain }
        // the wallet's delete, then OK
        settings.findViewById<android.view.ViewGroup>(R.id.listView).findViewById<View>(R.id.delete).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { Backend.server.walletAlerts.isEmpty() }

        // the info icon's sheet of chains lists them again when the system recreates it (a rotation)
        val controller = Robolectric.buildActivity(FlowActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", 6)).setup()
        controller.get().findViewById<View>(R.id.ic_about_wallet).performClick()
        ShadowLooper.idleMainLooper()
        // The lambda looks the fragment up on each call, since recreate replaces the sheet
        // fragment.
        val rows = { (controller.get().supportFragmentManager.findFragmentByTag("CompareSheet") as CompareSheet).requireView() as ViewGroup }
        val shown = rows().childCount
        assertTrue(shown > 1)
        // Recreate destroys and rebuilds the activity; the row count must match the count before.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(shown, rows().childCount)
    }

    /** A portfolio holding one multichain address, found on the chains given. */
    private fun portfolio(name: String, vararg chains: String) {
        val model = PortfolioModel(name)
        // Each chain adds a wallet with the same address, so the portfolio holds one address
        // across chains.
        for (chain in chains) model.walletList.add(Wallet(address, address, chain, chain, true))
        realm.executeTransaction { it.copyToRealm(model) }
    }

    /** The wallet-alerts screen (9) or the portfolio's settings (6). */
    private fun open(type: Int = 9): FlowActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), FlowActivity::class.java).putExtra("type", type)
        // Idling after setup lets work posted during start-up finish before the caller reads
        // views.
        return Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }
}
