package unnamed

import android.app.Activity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.oblabex.cryptocyrrency.R
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The main screen's drawer as the user works it, and waiting for the app's callbacks. */
object Drawer {
    /** Opens the drawer, taps the item and lets the drawer close (the app opens the screen then). */
    fun tap(activity: Activity, item: Int) {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
    }

    /** Runs the main looper (its clock too) until [done] holds, at most 10 s; tells whether it holds. */
    fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return done()
    }
}
