/*
 * Time helpers: now is the current time in milliseconds, as the app stores its timestamps;
 * formatSeconds writes a wait in whole seconds ("~" and " sec" are the caller's); toDay reads a
 * day the app's server sends (yyyy-MM-dd).
 */
package unnamed

import java.time.LocalDate
import kotlin.math.roundToLong

object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** 12.6 gives "13". */
    @JvmStatic
    fun formatSeconds(seconds: Double): String = seconds.roundToLong().toString()

    /** The kinds of day text the app reads; the server writes its days as yyyy-MM-dd. */
    enum class Kind { SERVER_DATE }

    @JvmStatic
    fun toDay(date: String, kind: Kind): LocalDate = when (kind) {
        Kind.SERVER_DATE -> LocalDate.parse(date.take(10))
    }
}
