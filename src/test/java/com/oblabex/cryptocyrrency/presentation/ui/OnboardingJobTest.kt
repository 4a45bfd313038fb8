package com.oblabex.cryptocyrrency.presentation.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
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
import unnamed.Prefs
import unnamed.SettingKey

@RunWith(RobolectricTestRunner::class)
class OnboardingJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Before
    fun noCoins() {
        Realm.getDefaultInstance().executeTransaction { it.delete(CoinInfo::class.java) }
    }

    private fun page(activity: OnboardingActivity, index: Int): View =
        activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    @Test
    fun fourPagesThenTheMainScreenWithTheCoinsPreloaded() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        val titles = mutableListOf<String>()
        for (i in 0 until 4) {
            ShadowLooper.idleMainLooper()
            assertEquals(i, pager.currentItem)
            titles += page(activity, i).findViewById<TextView>(R.id.title_text).text.toString()
            if (i < 3) page(activity, i).findViewById<View>(R.id.next_slide_button).performClick()
        }
        assertEquals(listOf("Select a theme", "Alerts", "Portfolio", "Widgets"), titles)

        val end = System.currentTimeMillis() + 10_000
        while (Prefs.getString("lastGlobalUpdate", "").isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val slugs = Realm.getDefaultInstance().where(CoinInfo::class.java).findAll().map { it.slug }
        assertTrue(slugs.toString(), slugs.containsAll(listOf("bitcoin", "ethereum")))

        page(activity, 3).findViewById<View>(R.id.get_started_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(Prefs.getBoolean("onboardingShown"))
    }

    @Test
    fun themeChosenByTouchIsAppliedWhenSkipping() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val theme = page(activity, 0).findViewById<CompoundButton>(R.id.theme_switch)
        theme.isChecked = !theme.isChecked // set by code, not touched: nothing stored
        assertEquals(-1, Prefs.getInt(SettingKey.NightMode.key, -1))
        theme.isPressed = true
        theme.isChecked = !theme.isChecked
        val chosen = Prefs.getInt(SettingKey.NightMode.key, -1)
        assertEquals(if (theme.isChecked) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES, chosen)

        page(activity, 0).findViewById<View>(R.id.skip).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(chosen, AppCompatDelegate.getDefaultNightMode())
    }
}
