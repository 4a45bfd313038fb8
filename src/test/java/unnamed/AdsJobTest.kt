/*
 * Tests the banner chain on the main screen. Remote values give an ordered provider list and the
 * in-house banner's JSON, MainScreen starts the screen, and the container and the stored last
 * working provider are checked. AdManager's singleton is cleared by reflection before each test
 * and the remote values after it, so the tests share no state.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import com.oblabex.cryptocyrrency.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }

        /** The in-house banner as the remote config gives it: running now, for everyone. */
        const val TCA_AD = """{"id":"a1","url":"https://ads.example/go","impression_url":"","images":"https://ads.example/a1.png",
            "start_date":"01-Jan-2020 00:00:00","end_date":"01-Jan-2100 00:00:00","coin_slugs":[]}"""
    }

    /** The manager is one per process; each test starts as a fresh process would. */
    @Before
    fun freshManager() = AdManager::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    @After
    fun defaults() = MainScreen.clearRemote()

    @Test
    fun bannerComesFromTheFirstProviderThatFills() {
        MainScreen.remote("ad_providers" to "numia,thecryptoapp", "tca_ad_json" to TCA_AD)
        val container = MainScreen.start().findViewById<FrameLayout>(R.id.ad_view_container)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(container.getChildAt(0) is TcaBannerAd)
        assertEquals("thecryptoapp", Prefs.getString(SettingKey.LastWorkingAdProvider))
    }

    @Test
    fun anUnlimitedPlanLoadsNoBannerAndNoFillStoresNoProvider() {
        MainScreen.remote("ad_providers" to "thecryptoapp", "tca_ad_json" to TCA_AD)
        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlus)
        // On ProPlus the container gets no child at all.
        assertEquals(0, MainScreen.start().findViewById<FrameLayout>(R.id.ad_view_container).childCount)
        assertEquals("", Prefs.getString(SettingKey.LastWorkingAdProvider))

        // Clears the manager again in the middle of the test, so the second start builds a new
        // one.
        freshManager()
        AppPrefs.getInstance().setCurrentPlan(PlanTier.Basic)
        // Without the banner JSON a TcaBannerAd view is still added, yet no provider is recorded,
        // so the stored name stays empty.
        MainScreen.remote("ad_providers" to "numia,thecryptoapp")
        assertTrue(MainScreen.start().findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is TcaBannerAd)
        assertEquals("", Prefs.getString(SettingKey.LastWorkingAdProvider))
    }

    @Test
    fun aRecreatedScreenRunsTheChainAgain() {
        MainScreen.remote("ad_providers" to "numia,thecryptoapp")
        val screen = MainScreen.launch()
        MainScreen.remote("ad_providers" to "numia,thecryptoapp", "tca_ad_json" to TCA_AD)
        // freshManager is not called, so the same manager survives recreate, yet the new screen
        // runs the chain again and now finds the JSON.
        screen.recreate()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.get().findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is TcaBannerAd)
        assertEquals("thecryptoapp", Prefs.getString(SettingKey.LastWorkingAdProvider))
    }
}
