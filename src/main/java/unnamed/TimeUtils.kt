/*
 * The clock the app reads: the current time in epoch milliseconds.
 */
package unnamed

object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
