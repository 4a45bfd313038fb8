/*
 * The time spans of the price changes and of the chart timescales (1 hour to 5 years), in the
 * order of the timescale index, with the name analytics reports them by.
 */
package unnamed

enum class TimeScale(private val value: String) {
    H_1("1h"),
    D_1("1d"),
    D_7("7d"),
    M_1("1m"),
    M_6("6m"),
    Y_1("1y"),
    Y_3("3y"),
    Y_5("5y");

    fun getValue(): String = value

    companion object {
        /** The timescale at a chart's timescale index (0 = 1h … 7 = 5y), or null past the end. */
        @JvmStatic
        fun fromValue(index: Int): TimeScale? = entries.getOrNull(index)
    }
}
