/*
 * What kind of build is running: a debug build is one whose application is debuggable.
 */
package unnamed

import android.content.pm.ApplicationInfo

object BuildFlags {
    @JvmStatic
    fun isDebug(): Boolean = (AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
