/*
 * Checks how a placed coin widget keeps refreshing: by WorkManager jobs tagged widgetUpdate or,
 * when alarms are chosen, by alarms handled in CommonWidgetProvider. Before each test widget 41 is
 * bound and given its coin, and the tests send the enabled broadcast that starts the chain. A job
 * runs on the synchronous test executor once the test driver marks its delay and constraints met.
 * The power service's shadow turns on power save or turns the screen off.
 */
package com.oblabex.cryptocyrrency.widgets

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.oblabex.cryptocyrrency.MyWidgetProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.widgets.WidgetHost.app
import com.oblabex.cryptocyrrency.widgets.WidgetHost.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.Backend
import unnamed.Prefs
import unnamed.await

@RunWith(RobolectricTestRunner::class)
class WidgetRefreshJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    /**
     * Getters, not stored values, so each read reaches the current test's app and services.
     */
    private val work get() = WorkManager.getInstance(app)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val power get() = shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)

    /**
     * Only ENQUEUED work counts, so work that already ran is left out and the result is the next
     * scheduled refresh.
     */
    private fun pending() = work.getWorkInfosByTag("widgetUpdate").get().filter { it.state == WorkInfo.State.ENQUEUED }

    private fun enabled() {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED, null, app, MyWidgetProvider::class.java))
        ShadowLooper.idleMainLooper()
    }

    private lateinit var settings: Intent

    @Before
    fun placeEthereumWidget() {
        settings = WidgetHost.place(MyWidgetProvider::class.java, 41)
        Prefs.putString("widget_41_crypto", "ETH")
        Prefs.putString("widget_41_id", "ethereum")
    }

    @Test
    fun placedWidgetIsRefreshedByTheScheduledWorkWhichSchedulesTheNext() {
        // the system tells the provider its first widget was placed
        enabled()
        val first = pending().single()
        assertEquals(10_000L, first.initialDelayMillis)

        // Marking both constraints and delay met makes the work run at once on the synchronous
        // executor, and idling then runs what it posted to the main thread.
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(first.id); setInitialDelayMet(first.id) }
        ShadowLooper.idleMainLooper()
        await { text(41, R.id.widgetPair_lastPrice)?.isNotEmpty() == true }
        assertEquals("$3,120", text(41, R.id.widgetPair_lastPrice))
        // After a good run the next work waits 300_000 ms, five minutes, and single() checks that
        // exactly one was queued.
        assertEquals(300_000L, pending().single().initialDelayMillis)
    }

    @Test
    fun alarmsWhenChosenRearmedByTheCommonProviderNotBelowFiveMinutesInPowerSave() {
        // the user picks alarms in the settings screen's "widgets not updating?" dialog
        val screen = Robolectric.buildActivity(WidgetConfigActivity::class.java, settings).setup().get()
        screen.findViewById<View>(R.id.layout_widgets_not_updating).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<Spinner>(R.id.spinner_widget_updating_mechanism)!!.setSelection(0)
        ShadowLooper.idleMainLooper()
        assertEquals(0, Prefs.getInt("widgetsUpdatingMechanism", -1))
        // opened again, the dialog shows that choice and keeps it
        screen.findViewById<View>(R.id.layout_widgets_not_updating).performClick()
        // Idling lets any selection callback from reopening run, and the stored choice must still
        // be 0 afterwards.
        ShadowLooper.idleMainLooper()
        assertEquals(0, Prefs.getInt("widgetsUpdatingMechanism", -1))
        Prefs.putInt("widgetsUpdateInterval", 120_000)
        power.setIsPowerSaveMode(true)
        enabled()
        // With alarms chosen, enabling schedules no work, only a single alarm carrying the update
        // action.
        assertTrue(pending().isEmpty())
        val alarm = alarms.scheduledAlarms.single()
        assertEquals("THECRYPTOAPP_WIDGET_UPDATE", shadowOf(alarm.operation).savedIntent.action)

        // the alarm reaches CommonWidgetProvider, which updates the coin widgets and sets the next alarm
        val fired = System.currentTimeMillis()
        alarms.fireAlarm(alarm)
        ShadowLooper.idleMainLooper()
        await { text(41, R.id.widgetPair_lastPrice)?.isNotEmpty() == true }
        val next = alarms.scheduledAlarms.single()
        // The asked interval is 120_000 ms in power save, yet the next trigger must be 300_000 ms
        // after firing, within 2_000. For example, firing at t must arm the next alarm at about t
        // + 300_000, not t + 120_000.
        assertEquals(300_000.0, (next.triggerAtTime - fired).toDouble(), 2_000.0)
    }

    @Test
    fun screenOffHoldsUpdatesBackButKeepsTheChain() {
        power.setIsInteractive(false)
        enabled()
        val first = pending().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(first.id); setInitialDelayMet(first.id) }
        ShadowLooper.idleMainLooper()
        // No price is drawn, yet the same work is ENQUEUED again after one attempt rather than
        // finished, so the chain goes on.
        assertTrue(text(41, R.id.widgetPair_lastPrice).isNullOrEmpty())
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(first.id).get()!!.state)
        assertEquals(1, work.getWorkInfoById(first.id).get()!!.runAttemptCount)

        // the alarm path skips the update too, and arms the next alarm
        Prefs.putInt("widgetsUpdatingMechanism", 0)
        // Sends the alarm's action straight to CommonWidgetProvider with the mechanism set to
        // alarms, just as the fired alarm would.
        app.sendBroadcast(Intent("THECRYPTOAPP_WIDGET_UPDATE", null, app, CommonWidgetProvider::class.java))
        ShadowLooper.idleMainLooper()
        assertTrue(text(41, R.id.widgetPair_lastPrice).isNullOrEmpty())
        // Exactly one alarm stays armed, the next one, even though this tick drew nothing.
        assertEquals(1, alarms.scheduledAlarms.size)
    }
}
