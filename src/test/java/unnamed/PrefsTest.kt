/*
 * Robolectric tests that values written through Prefs and AppPrefs are read back unchanged after a
 * simulated process restart. restart() waits for pending asynchronous writes to finish. It then
 * clears the platform's shared-preferences cache by reflection and calls Prefs.init again, so
 * later reads come from the file on disk. Both tests write, idle the main looper, restart, then
 * read.
 */
package unnamed

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    /** What a new process sees: the settings file read again from disk, no cached instance. */
    private fun restart() {
        // QueuedWork.waitToFinish blocks until queued apply() writes are on disk; without it, the
        // file read after the restart could still hold older values.
        android.app.QueuedWork::class.java.getMethod("waitToFinish").invoke(null)
        // Setting the static sSharedPrefsCache field to null drops every cached SharedPreferences
        // instance, so the next getSharedPreferences call loads the file again.
        Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache").apply { isAccessible = true }.set(null, null)
        Prefs.init(ApplicationProvider.getApplicationContext<Application>())
    }

    @Test
    fun typedValuesAndFavouritesSurviveARestart() {
        Prefs.init(ApplicationProvider.getApplicationContext<Application>())
        // 0.1 + 0.2 is 0.30000000000000004; the zero delta in the check below demands that exact
        // double back.
        Prefs.putDouble("converter_base_val", 0.1 + 0.2)
        // 1 shl 40 is 1,099,511,627,776, beyond Int range, so a value cut to 32 bits would read
        // back wrong.
        Prefs.putLong("fxLastUpdate", 1L shl 40)
        Prefs.putInt(SettingKey.NightMode.key, 2)
        Prefs.putBoolean("list_favorites", true)
        Prefs.setCurrency("EUR")
        Prefs.addFavorite("bitcoin")
        Prefs.addFavorite("ethereum")
        // Bitcoin is added twice and ethereum is removed, then solana is added; the list must come
        // back as bitcoin, solana.
        Prefs.addFavorite("bitcoin")
        Prefs.removeFavorite("ethereum")
        Prefs.addFavorite("solana")
        ShadowLooper.idleMainLooper()

        restart()

        assertEquals(0.1 + 0.2, Prefs.getDouble("converter_base_val", 1.0), 0.0)
        // A key never written must give back the default passed in, 1.0.
        assertEquals(1.0, Prefs.getDouble("converter_right_val", 1.0), 0.0)
        assertEquals(1L shl 40, Prefs.getLong("fxLastUpdate", 0))
        assertEquals(2, Prefs.getInt(SettingKey.NightMode.key, -1))
        assertEquals(true, Prefs.getBoolean("list_favorites", false))
        assertEquals("EUR", Prefs.getCurrency())
        assertEquals(listOf("bitcoin", "solana"), Prefs.getFavorites())
        assertEquals("bitcoin,solana", Prefs.getString("favorites", ""))
    }

    @Test
    fun thePlanAndItsPurchaseSurviveARestartAndAClearedPurchaseIsGone() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // A new AppPrefs over the app_prefs file is built on every call, so no value survives in a
        // shared object.
        fun appPrefs() = AppPrefs(context.getSharedPreferences("app_prefs", 0))
        Prefs.init(context)
        appPrefs().setCurrentPlan(PlanTier.ProPlusYearly)
        appPrefs().setPurchaseItem(PlanDetails("GPA.1234", "token-1"))
        ShadowLooper.idleMainLooper()

        restart()

        assertEquals(PlanTier.ProPlusYearly, appPrefs().getCurrentPlan())
        assertEquals(PlanDetails("GPA.1234", "token-1"), appPrefs().getPurchaseItem())
        // The previous plan is expected to be Basic after one setCurrentPlan call.
        assertEquals(PlanTier.Basic, appPrefs().getPreviousPlan())
        appPrefs().setPurchaseItem(null)
        // Setting the purchase to null must remove its key altogether.
        assertEquals(false, appPrefs().hasKey(Key.PurchaseItem))
    }
}
