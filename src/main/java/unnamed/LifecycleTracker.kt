/*
 * Follows the app's activities: how many are started (the app is in the foreground while one is) and which
 * one is resumed. App registers it once at start.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object LifecycleTracker : Application.ActivityLifecycleCallbacks {

    private var started = 0
    private var resumed: WeakReference<Activity>? = null

    val isInForeground: Boolean
        get() = started > 0

    val currentActivity: Activity?
        get() = resumed?.get()

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
