/*
 * Checks what App's startup does under Robolectric: the init chain (Realm, fragment container,
 * Koin, Remote Config defaults, settings migration, billing, scheduled work), the path taken when
 * anonymous Firebase sign-in fails, and the first-run work of the main screen. Parts of the chain
 * finish off the test thread, so the tests wait with until before asserting.
 */
package com.oblabex.cryptocyrrency.app

import android.app.NotificationManager
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblabex.cryptocyrrency.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.UUID
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.FragmentContainer
import unnamed.KoinUtils
import unnamed.MainScreen
import unnamed.PlanLimits
import unnamed.PlanTier
import unnamed.Prefs
import unnamed.ReadyTask
import unnamed.UpgradeStatus
import unnamed.until

@RunWith(RobolectricTestRunner::class)
class AppStartJobTest {

    companion object {
        /** The app's servers: the clients take the stand-in's address when the app starts. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.server
        }
    }

    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * get() blocks on the future; an empty list means no work of that name was ever enqueued.
     */
    private fun scheduled(name: String): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    @Test
    fun onCreateRunsTheWholeChain() {
        // Every earlier step is checked only after this wait, so the test assumes API_LIMIT_CHECK
        // is enqueued after them.
        until { scheduled(ReadyTask.API_LIMIT_CHECK).isNotEmpty() }

        assertSame(app, Realm.getApplicationContext())
        assertEquals(R.id.fragment_placeholder, FragmentContainer.id)
        assertSame(KoinUtils.get(AppPrefs::class.java), AppPrefs.getInstance())
        // the defaults of res/xml/remote_config_defaults.xml, for keys the code reads
        val config = FirebaseRemoteConfig.getInstance()
        assertEquals(3L, config.getLong("cryptocompare_max_exchange_quote_pairs"))
        assertEquals("bitcoin,ethereum", config.getString("supported_portfolio_wallets"))
        assertEquals("", config.getString("apikey"))
        // the settings brought to this version
        assertTrue(Prefs.contains("version343"))
        // Only the ending is matched, so earlier entries in the chain don't matter.
        assertTrue(Prefs.getString("updateChain", "").endsWith(",343"))
        assertTrue(UpgradeStatus.Holder.isUpgraded)
        // billing asked Play, which isn't there: the free plan, with ads
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertFalse(PlanLimits.isAdFree())
        // the housekeeping is scheduled once each, periodically
        for (name in listOf(ReadyTask.API_LIMIT_CHECK, ReadyTask.LAST_SEEN, ReadyTask.ALERT_LAST_SEEN))
            // single() fails on zero or on several entries, so this also checks each name was
            // enqueued exactly once.
            assertEquals(name, WorkInfo.State.ENQUEUED, scheduled(name).single().state)
    }

    @Test
    fun failingSignInTakesTheCodesOwnPath() {
        until { ShadowLog.getLogsForTag("FirebaseFail").isNotEmpty() }

        val failure = ShadowLog.getLogsForTag("FirebaseFail").single()
        assertEquals(Log.DEBUG, failure.type)
        // single() also fails if the sign-in failure was logged more than once.
        assertTrue(failure.msg.startsWith("authAnonymously: "))
    }

    @Test
    fun firstRunMakesThePromotionsChannelAndKeepsTheInstallsValueInBlockStore() {
        MainScreen.start()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("tcapromotionsV2"))
        val value = AppPrefs.getInstance().getBlockStoreUniqueValue()
        // Round-tripping through UUID.fromString passes only for a UUID in canonical lower-case
        // form; other text throws or compares unequal.
        assertEquals(value, UUID.fromString(value).toString())

        // a reinstall: the app's settings are gone, Block Store still holds the value
        AppPrefs.getInstance().setBlockStoreUniqueValue("")
        // With the stored value cleared, this second start must take the same value back from
        // Block Store rather than make a new UUID.
        MainScreen.start()
        assertEquals(value, AppPrefs.getInstance().getBlockStoreUniqueValue())
    }
}
