/*
 * Checks the main screen's About dialog under Robolectric. about() starts the main screen, applies
 * PlayWithoutPurchases, taps the drawer's about entry and returns the activity with the latest
 * dialog. The first test reads the plan label, the share chooser's text and the support mail. The
 * second delivers a push to the messaging service first, then taps the logo and expects the mail
 * only on the fourth tap. supportMail is the shared check of the mail intent that both tests end
 * on.
 */
package com.oblabex.cryptocyrrency.presentation.screen.main

import android.app.Dialog
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.data.notifications.MyFirebaseMessagingService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.Backend
import unnamed.MainScreen
import unnamed.MainScreen.started
import unnamed.PlayWithoutPurchases

@RunWith(RobolectricTestRunner::class)
class AboutJobTest {
    companion object {
        /**
         * Backend.server is read only for its effect, once per class and before any test starts
         * the app.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * The order matters: the plan is applied before the about entry is tapped, so the dialog shows
     * that plan. The result of started(main) is dropped here, so the later checks see only the
     * starts that follow.
     */
    private fun about(): Pair<MainActivity, Dialog> {
        val main = MainScreen.start()
        PlayWithoutPurchases().into(main)
        MainScreen.tap(main, R.id.nav_about)
        started(main)
        return main to ShadowDialog.getLatestDialog()
    }

    private fun supportMail(main: MainActivity): Intent {
        // Idling runs the start posted by the click, so it is recorded before single() counts the
        // starts; single() fails on zero or several starts.
        ShadowLooper.idleMainLooper()
        val mail = started(main).single()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(" --- Diagnostics --- \n"))
        return mail
    }

    @Test
    fun aboutShowsThePlanSharesTheAppAndMailsSupport() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registers an activity for ACTION_SEND of text/plain in the default category, so the
        // share has a target the package manager can resolve.
        val messenger = ComponentName("messenger.example", "messenger.example.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(messenger)
        shadowOf(app.packageManager).addIntentFilterForActivity(messenger, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val (main, about) = about()
        assertEquals("Basic", about.findViewById<TextView>(R.id.tvCurrentPlan).text)

        about.findViewById<TextView>(R.id.share_button).performClick()
        // The started intent wraps the real share intent in EXTRA_INTENT; the !! fails the test if
        // the intent is not there.
        val share = started(main).single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://download.example/android", share.getStringExtra(Intent.EXTRA_TEXT))

        about.findViewById<TextView>(R.id.report_button).performClick()
        // The subject carries the same plan label, "Basic", that the dialog showed.
        assertEquals("Crypto App (Basic user)", supportMail(main).getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun fourthLogoTapMailsSupportAfterARemoteProPush() {
        // the push stores the forced-pro value (as the encoded string it is); the report still goes out
        val push = RemoteMessage.Builder("app@fcm").setData(mapOf(
            "remote_inject" to "1", "apikey" to "", "key" to "forcedProKey", "value" to "true", "value_type" to "boolean"
        )).build()
        // The service is built and created, then handed the message directly rather than through
        // the push channel.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(push)

        val (main, about) = about()
        // Three taps start nothing. Idling first runs anything they posted, so the empty check
        // below is not early.
        repeat(3) { about.findViewById<android.view.View>(R.id.about_logo).performClick() }
        ShadowLooper.idleMainLooper()
        assertTrue(started(main).isEmpty())
        // The fourth tap is the one that mails support, after the push has set the forced-pro
        // value.
        about.findViewById<android.view.View>(R.id.about_logo).performClick()
        supportMail(main)
    }
}
