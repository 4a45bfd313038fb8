/*
 * Whether this is a debug build of the app: true only when the installed app is marked debuggable.
 */
package unnamed

import android.content.pm.ApplicationInfo
import com.oblabex.cryptocyrrency.app.App

object DebugFlags {
    @JvmStatic
    fun isDebug(): Boolean = (App.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
