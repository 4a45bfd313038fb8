/*
 * Drives MainActivity under Robolectric to check that the debug-screen button shows only when the
 * application info carries FLAG_DEBUGGABLE. The first test sets the flag and a stored token before
 * starting the screen. It then taps the button and reads the token and FID fields of the fragment
 * that opens. It also asks GoogleVM for the device's topics, polling with until because those
 * answers arrive later. The second test starts the screen without touching the flags and expects
 * the button gone.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.vm.google.GoogleVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.MainScreen.shown

@RunWith(RobolectricTestRunner::class)
class DebugJobTest {
    companion object {
        /**
         * Touches Backend.server for its side effect once, before any test in the class runs.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun debugBuildOpensTheDebugScreenWithTheInstallationAndItsTopics() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The flag must be set before MainScreen.start, because the button's visibility is checked
        // right after the activity is set up.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // The debug screen is expected to echo this token in tvToken.
        AppPrefs.getInstance().setFirebaseToken("token-1")
        val main = MainScreen.start()
        val button = main.findViewById<Button>(R.id.btnDebugScreen)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // Runs what the click posted to the main looper, so the fragment transaction is committed
        // before shown() reads the placeholder.
        ShadowLooper.idleMainLooper()

        val screen = (shown(main) as DebugFragment).requireView()
        assertEquals("token-1", screen.findViewById<TextView>(R.id.tvToken).text.toString())
        // The FID field fills in later than the token, so it is polled for before its length is
        // checked.
        until { screen.findViewById<TextView>(R.id.tvFID).text.isNotEmpty() }
        assertTrue(screen.findViewById<TextView>(R.id.tvFID).text.length > 10)

        var info: FirebaseUserInfo? = null
        // getAllTopics answers through its callback; info stays null until that callback has run.
        GoogleVM.instance.getAllTopics { info = it }
        until { info != null }
        assertTrue(info.toString().contains("com.oblabex.cryptocyrrency"))
    }

    @Test
    fun releaseBuildHidesTheDebugButton() {
        assertEquals(View.GONE, MainScreen.start().findViewById<Button>(R.id.btnDebugScreen).visibility)
    }
}
