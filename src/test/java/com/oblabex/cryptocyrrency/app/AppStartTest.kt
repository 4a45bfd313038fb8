package com.oblabex.cryptocyrrency.app

import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblabex.cryptocyrrency.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.FragmentContainer
import unnamed.KoinUtils
import unnamed.Prefs
import unnamed.ReadyTask

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app: App = ApplicationProvider.getApplicationContext()

    /** Lets the main thread run until the chain's deferred steps (after the Remote Config defaults) are done. */
    private fun untilReady(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun limitCheck(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(ReadyTask.API_LIMIT_CHECK).get()

    @Test
    fun onCreateRunsTheWholeChain() {
        untilReady { limitCheck().isNotEmpty() }

        assertSame(app, Realm.getApplicationContext())
        assertEquals(R.id.fragment_placeholder, FragmentContainer.id)
        assertSame(KoinUtils.get(AppPrefs::class.java), AppPrefs.getInstance())
        // the defaults of res/xml/remote_config_defaults.xml, for keys the code reads
        val config = FirebaseRemoteConfig.getInstance()
        assertEquals(3L, config.getLong("cryptocompare_max_exchange_quote_pairs"))
        assertEquals("bitcoin,ethereum", config.getString("supported_portfolio_wallets"))
        assertEquals("", config.getString("apikey"))
        // the housekeeping is scheduled once, periodically
        assertEquals(WorkInfo.State.ENQUEUED, limitCheck().single().state)
    }

    @Test
    fun failingSignInTakesTheCodesOwnPath() {
        untilReady { ShadowLog.getLogsForTag("FirebaseFail").isNotEmpty() }

        val failure = ShadowLog.getLogsForTag("FirebaseFail").single()
        assertEquals(Log.DEBUG, failure.type)
        assertTrue(failure.msg.startsWith("authAnonymously: "))
    }

    @Test
    fun apiLimitCheckStoresTheCallCountsItGetsFromTheServer() {
        Backend.server
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        ReadyTask().run()
        val work = limitCheck().single()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        driver.setAllConstraintsMet(work.id)
        driver.setPeriodDelayMet(work.id)

        // the stand-in counts the calls it served, this check among them
        val made = Prefs.getString("ccCallsMade", "").split(",").map(String::toInt)
        val left = Prefs.getString("ccCallsLeft", "").split(",").map(String::toInt)
        assertEquals(listOf(made[0], made[0], made[0]), made)
        assertTrue(made[0] >= 1)
        assertEquals(listOf(2500 - made[0], 25000 - made[0], 250000 - made[0]), left)
        assertEquals(WorkInfo.State.ENQUEUED, limitCheck().single().state)
        assertFalse(App.appRoot.isApiLimitLow)
    }
}
