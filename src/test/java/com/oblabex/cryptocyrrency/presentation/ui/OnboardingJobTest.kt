/*
 * Follows a first launch: the launcher activity finishes and hands on to onboarding. The test
 * steps through four pages, waits for the coin preload and taps Get started. Later launches go
 * straight to the ticker list. Two more tests check the theme switch on page 0. A change counts as
 * the user's choice only while the switch is pressed, and a long press hands the mode to the
 * system. Skipping applies the stored mode. Each test begins with no CoinInfo stored.
 */
package com.oblabex.cryptocyrrency.presentation.ui

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.Backend
import unnamed.CoinInfo
import unnamed.MainScreen
import unnamed.Prefs
import unnamed.SettingKey
import unnamed.TickerFragment
import unnamed.until

@RunWith(RobolectricTestRunner::class)
class OnboardingJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Before
    fun noCoins() {
        // Emptying CoinInfo before each test means the slug check further down can only pass with
        // coins loaded during the run.
        Realm.getDefaultInstance().executeTransaction { it.delete(CoinInfo::class.java) }
    }

    /**
     * Looks up a page fragment by "f" plus its index, the tag ViewPager2's FragmentStateAdapter
     * gives a page whose item id is its position.
     */
    private fun page(activity: OnboardingActivity, index: Int): View =
        activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    @Test
    fun aFirstLaunchShowsFourPagesThenTheCoinListWithTheCoinsPreloadedAndTheNextLaunchTheCoinListAtOnce() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // On a first launch, the launcher activity finishes at once (DESTROYED) after starting
        // onboarding.
        ActivityScenario.launch<Activity>(launch).use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
        val onboarding = shadowOf(app).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, onboarding).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        val titles = mutableListOf<String>()
        // Each pass idles the looper so the page is attached, checks the position, records the
        // title and clicks next; the last page has no next button.
        for (i in 0 until 4) {
            ShadowLooper.idleMainLooper()
            assertEquals(i, pager.currentItem)
            titles += page(activity, i).findViewById<TextView>(R.id.title_text).text.toString()
            if (i < 3) page(activity, i).findViewById<View>(R.id.next_slide_button).performClick()
        }
        assertEquals(listOf("Select a theme", "Alerts", "Portfolio", "Widgets"), titles)

        // A non-empty lastGlobalUpdate pref marks the end of the coin load; the slugs are read
        // only after that.
        until { Prefs.getString("lastGlobalUpdate", "").isNotEmpty() }
        val slugs = Realm.getDefaultInstance().where(CoinInfo::class.java).findAll().map { it.slug }
        // The slug list is the failure message, so a miss shows what was loaded.
        assertTrue(slugs.toString(), slugs.containsAll(listOf("bitcoin", "ethereum")))

        page(activity, 3).findViewById<View>(R.id.get_started_button).performClick()
        // Get started finishes onboarding, starts MainActivity and stores onboardingShown.
        assertTrue(activity.isFinishing)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(Prefs.getBoolean("onboardingShown"))
        assertTrue(MainScreen.shown(MainScreen.start(main)) is TickerFragment)
        // Launching the launcher intent again now stays on that activity and shows the ticker
        // list.
        ActivityScenario.launch<Activity>(launch).use { s -> s.onActivity { assertTrue(MainScreen.shown(it as FragmentActivity) is TickerFragment) } }
    }

    @Test
    fun themeChosenByTouchIsAppliedWhenSkipping() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val theme = page(activity, 0).findViewById<CompoundButton>(R.id.theme_switch)
        // -1 is the default that marks "nothing stored".
        theme.isChecked = !theme.isChecked // set by code, not touched: nothing stored
        assertEquals(-1, Prefs.getInt(SettingKey.NightMode.key, -1))
        // Once pressed, the change counts as a touch: checked stores MODE_NIGHT_NO and unchecked
        // stores MODE_NIGHT_YES.
        theme.isPressed = true
        theme.isChecked = !theme.isChecked
        val chosen = Prefs.getInt(SettingKey.NightMode.key, -1)
        assertEquals(if (theme.isChecked) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES, chosen)

        page(activity, 0).findViewById<View>(R.id.skip).performClick()
        assertTrue(activity.isFinishing)
        // Skipping applies the stored choice as the default night mode.
        assertEquals(chosen, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aLongPressHandsTheThemeToTheSystemAndATouchAfterwardsChoosesAgain() {
        Prefs.putInt(SettingKey.NightMode.key, AppCompatDelegate.MODE_NIGHT_YES)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val theme = page(activity, 0).findViewById<CompoundButton>(R.id.theme_switch)
        // A stored MODE_NIGHT_YES shows the switch unchecked, the same mapping as above.
        assertTrue(!theme.isChecked)
        theme.isPressed = true
        // A long press stores MODE_NIGHT_FOLLOW_SYSTEM. The switch then follows the system's day
        // mode and shows checked.
        theme.performLongClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, Prefs.getInt(SettingKey.NightMode.key, -1))
        assertTrue(theme.isChecked) // the system is in day mode here

        theme.isPressed = true
        // A touch after that is a choice again: unchecked stores MODE_NIGHT_YES.
        theme.isChecked = false
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Prefs.getInt(SettingKey.NightMode.key, -1))
    }
}
