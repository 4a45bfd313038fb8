package com.oblabex.cryptocyrrency.util

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestDriver
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.data.notifications.MyFirebaseMessagingService
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.Prefs
import unnamed.PriceAlert
import unnamed.ReadyTask
import unnamed.TokenRegistrar

@RunWith(RobolectricTestRunner::class)
class HousekeepingJobTest {

    companion object {
        /** The app's servers: the clients take the stand-in's address when the app starts. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.server
        }
    }

    private val app: App = ApplicationProvider.getApplicationContext()

    private fun scheduled(name: String): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** WorkManager as the tests drive it: work runs on the calling thread once the driver lets it. */
    private fun testWorkManager(): TestDriver {
        // the start's own handshake goes out first, before a token is stored
        ShadowLooper.idleMainLooper()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        return WorkManagerTestInitHelper.getTestDriver(app)!!
    }

    /** The device's push token as the app stores it, with one alert (on or off) kept here and on the alerts server. */
    private fun alert(token: String, on: Boolean = true): JsonObject {
        AppPrefs.getInstance().setFirebaseToken(token)
        Realm.getDefaultInstance().executeTransaction {
            it.delete(PriceAlert::class.java)
            it.copyToRealm(PriceAlert().apply { setBelowEnabled(on) })
        }
        val onServer = JsonObject().apply { addProperty("token", token); addProperty("metric", "price") }
        Backend.server.alerts.clear()
        Backend.server.handshakes.clear()
        Backend.server.alerts["start-alert"] = onServer
        return onServer
    }

    /** Runs the app's periodic housekeeping (as ReadyTask schedules it) once, network there. */
    private fun runHousekeeping(driver: TestDriver) {
        ReadyTask().run()
        for (name in listOf(ReadyTask.API_LIMIT_CHECK, ReadyTask.LAST_SEEN, ReadyTask.ALERT_LAST_SEEN)) {
            val work = scheduled(name).single()
            driver.setAllConstraintsMet(work.id)
            driver.setPeriodDelayMet(work.id)
            assertEquals(name, WorkInfo.State.ENQUEUED, scheduled(name).single().state)
        }
    }

    @Test
    fun housekeepingWorkersLeaveTheirResultsWithTheServers() {
        val driver = testWorkManager()
        val alert = alert("housekeeping-token")
        val handshakes = Backend.server.handshakes["housekeeping-token"] ?: 0
        runHousekeeping(driver)

        // the stand-in counts the calls it served, this check among them
        val made = Prefs.getString("ccCallsMade", "").split(",").map(String::toInt)
        val left = Prefs.getString("ccCallsLeft", "").split(",").map(String::toInt)
        assertEquals(listOf(made[0], made[0], made[0]), made)
        assertTrue(made[0] >= 1)
        assertEquals(listOf(2500 - made[0], 25000 - made[0], 250000 - made[0]), left)
        assertFalse(App.appRoot.isApiLimitLow)
        // the device's alerts were seen
        assertTrue(alert.has("last_seen"))
        // the app's server refuses last-seen without a key (the native stand-in holds none): a new handshake goes out
        val end = System.currentTimeMillis() + 10_000
        while ((Backend.server.handshakes["housekeeping-token"] ?: 0) == handshakes && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(handshakes + 1, Backend.server.handshakes["housekeeping-token"])
    }

    @Test
    fun alertHousekeepingWaitsForANewTokenAndAnAlertThatIsOnAndLowCountsAreReported() {
        val driver = testWorkManager()
        val alert = alert("quiet-token", on = false)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // the token it has already: nothing to tell
        service.onNewToken("quiet-token")
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(TokenRegistrar.TAG).get().isEmpty())
        service.onNewToken("next-token")
        val refresh = WorkManager.getInstance(app).getWorkInfosByTag(TokenRegistrar.TAG).get().single()
        driver.setAllConstraintsMet(refresh.id)
        runHousekeeping(driver)
        // no alert on: the alerts server hears nothing, and the refresh is done all the same
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(refresh.id).get()!!.state)
        assertEquals("quiet-token", alert.get("token").asString)
        assertFalse(alert.has("last_seen"))

        // the daily or the monthly count below 1000 is low; the hourly one, or a count unreadable, is not
        for ((left, low) in listOf("50,900,20000" to true, "50,5000,999" to true, "10,5000,20000" to false, "50,x,20000" to false)) {
            Prefs.putString("ccCallsLeft", left)
            App.appRoot.refreshApiLimitStatus()
            assertEquals(left, low, App.appRoot.isApiLimitLow)
        }
    }
}
