/*
 * The app's wall clock: milliseconds since the epoch, as the cache keys of loaded images count them.
 */
package unnamed

object AppClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
