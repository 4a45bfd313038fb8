/*
 * The time spans of the price changes (1 hour, 1 day, 7 days), with the name analytics reports
 * them by.
 */
package unnamed

enum class TimeScale(private val value: String) {
    H_1("1h"),
    D_1("1d"),
    D_7("7d");

    fun getValue(): String = value
}
