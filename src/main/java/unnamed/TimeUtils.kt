/*
 * Time helpers: now is the current time in milliseconds, as the app stores its timestamps;
 * formatSeconds writes a wait in whole seconds ("~" and " sec" are the caller's).
 */
package unnamed

import kotlin.math.roundToLong

object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** 12.6 gives "13". */
    @JvmStatic
    fun formatSeconds(seconds: Double): String = seconds.roundToLong().toString()
}
