/*
 * Robolectric tests of the settings flow. They cover choosing the home screen, the upgrade row
 * that returns result 101 to the main screen, the news-notification frequency and switch,
 * recreation after a configuration change, and the web page flow. FlowActivity instances are built
 * from intents and idled, and their rows are found by title inside page_items. The first test
 * builds settings from the very intent the main screen started for a result, then hands the result
 * back to it.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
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
import unnamed.MainScreen.shown

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * setup() takes the activity to resumed; one idle lets posted work show its first fragment.
     */
    private fun flow(intent: Intent): FlowActivity =
        Robolectric.buildActivity(FlowActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    /**
     * Picks the first row whose item_title equals the string resource; first() throws
     * NoSuchElementException when no row matches.
     */
    private fun row(flow: FlowActivity, title: Int): View = flow.findViewById<LinearLayout>(R.id.page_items).children
        .first { it.findViewById<TextView>(R.id.item_title).text == flow.getString(title) }

    @Test
    fun settingsSetTheHomeScreenAndSendTheUserBackToTheProPopup() {
        val main = MainScreen.start()
        MainScreen.tap(main, R.id.nav_settings)
        // The nav tap started FlowActivity for a result; that recorded request builds the settings
        // screen and is later used to deliver the result back.
        val request = shadowOf(main).nextStartedActivityForResult
        val settings = flow(request.intent)
        assertTrue(shown(settings) is SettingsFragment)

        row(settings, R.string.settings_home_screen).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 4, 4)
        assertEquals(4, Prefs.getInt("homescreen", 0))

        row(settings, R.string.upgrade_to_pro).performClick()
        assertTrue(settings.isFinishing)
        // The upgrade row finishes with result code 101; passed to the main activity through
        // receiveResult, it must open a dialog whose pager has 5 pages.
        assertEquals(101, shadowOf(settings).resultCode)
        shadowOf(main).receiveResult(request.intent, 101, null)
        ShadowLooper.idleMainLooper()
        assertEquals(5, ShadowDialog.getLatestDialog().findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
    }

    @Test
    fun newsNotificationsSwitchedBackOnKeepTheCheckedFrequency() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val controller = Robolectric.buildActivity(FlowActivity::class.java, Intent(app, FlowActivity::class.java).putExtra("type", 2)).setup()
        val settings = controller.get().also { ShadowLooper.idleMainLooper() }
        row(settings, R.string.settings_news_notifications).performClick()
        ShadowLooper.idleMainLooper()
        // The default given to getInt is 2, so reading 1 proves rb2 wrote its value.
        settings.findViewById<View>(R.id.rb2).performClick()
        assertEquals(1, Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2))
        val switch = settings.findViewById<View>(R.id.enable_switch)
        // Switching off stores 3, and switching back on must restore 1, the frequency checked
        // before rather than a default.
        switch.performClick()
        assertEquals(3, Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2))
        switch.performClick()
        assertEquals(1, Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2))

        // recreated by the system (a rotation), the screen goes back to the settings
        controller.recreate()
        // recreate() replaces the activity, so the new one is read from the controller; until must
        // report that it came to show the settings fragment.
        assertTrue(until { shown(controller.get()) is SettingsFragment })
    }

    @Test
    fun webPageFlowShowsTheLinkUnderItsTitle() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Flow type 7 takes the page address from linkUrl and the title from the extra key Tille.
        val page = flow(Intent(app, FlowActivity::class.java).putExtra("type", 7)
            .putExtra("linkUrl", "https://api.example/terms").putExtra("Tille", "Terms"))
        val view = (shown(page) as WebViewFragment).requireView()
        assertEquals("Terms", view.findViewById<Toolbar>(R.id.web_toolbar).title)
        // The loaded URL must be Backend.server's address followed by the link's path, /terms, so
        // the link's own host is not the one loaded.
        assertEquals(Backend.server.url() + "/terms", shadowOf(view.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
