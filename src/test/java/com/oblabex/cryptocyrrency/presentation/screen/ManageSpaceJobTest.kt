/*
 * Checks the clear-data action of ManageSpaceActivity end to end: once confirmed, every alert is
 * taken off the server, each placed widget is redrawn as not configured, and the app's user data
 * is cleared only after five seconds. The setup registers two alerts and configures one widget so
 * each effect can be seen.
 */
package com.oblabex.cryptocyrrency.presentation.screen

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.MyWidgetProvider
import com.oblabex.cryptocyrrency.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.AlertListJobTest.Companion.alert
import unnamed.AlertListJobTest.Companion.storeAlerts
import unnamed.AlertListJobTest.Companion.until
import unnamed.AlertViewModel
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.KoinUtils
import unnamed.Prefs
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ManageSpaceJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Backend.server
        }
    }

    @Test
    fun clearingDataTakesDownEveryAlertResetsWidgetsAndWipesAfterFiveSeconds() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Set before registering, so both alerts reach the server under this token.
        AppPrefs.getInstance().setFirebaseToken("alerts-device")
        val alerts = arrayOf(alert("BTC", "bitcoin", 100000f, 0f, true), alert("ETH", "ethereum", 0f, 1000f, true))
        storeAlerts(*alerts)
        alerts.forEach { KoinUtils.get(AlertViewModel::class.java).registerAlert(it) {} }
        // Both alerts must be on the server before the clearing, or their removal could not be
        // seen.
        until { Backend.server.alerts.size == 2 }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_standard_layout)
        Prefs.putString("widget_${widget}_crypto", "BTC")
        Prefs.putString("widget_${widget}_cur", "USD")

        val activity = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.button_clear_data).performClick()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        until { Backend.server.alerts.isEmpty() }
        val shown = widgets.getViewFor(widget)
        // The pair still comes from the widget's stored settings, while the status line reads
        // msg_not_configured.
        assertEquals("BTC/USD", shown.findViewById<TextView>(R.id.widgetPair).text.toString())
        assertEquals(app.getString(R.string.msg_not_configured), shown.findViewById<TextView>(R.id.widgetLastUpdate).text.toString())
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Right after confirming, the data is not wiped yet.
        assertFalse(activityManager.isApplicationUserDataCleared)
        // Advancing the main looper by five seconds runs the delayed wipe.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(activityManager.isApplicationUserDataCleared)
    }
}
