/*
 * Keeps intervals in a GrowableArray in insertion order, and getMinStart and getMaxEnd scan all of
 * them linearly. Each Interval checks on construction that start is non-negative and end is not
 * below start. With [3,7] and [1,4], getMinStart returns 1 and getMaxEnd returns 7.
 */
package unnamed

// A set of [start, end] index intervals with queries for their overall bounds.
class IntervalSet {
    /**
     * As a data class, two intervals with the same bounds compare equal.
     */
    data class Interval(val start: Int, val end: Int) {
        init {
            // A negative start or an end before start throws IllegalArgumentException here, before
            // anything is stored.
            require(start >= 0)
            require(end >= start)
        }
    }

    /**
     * Backed by an array of 16 slots with a count of 0.
     */
    private val intervals = GrowableArray<Interval>(arrayOfNulls(16), 0)

    fun addInterval(start: Int, end: Int): Interval {
        return Interval(start, end).also { intervals.add(it) }
    }

    fun removeInterval(interval: Interval) {
        intervals.remove(interval)
    }

    /**
     * The lowest start among the intervals.
     */
    fun getMinStart(): Int {
        var minStart = intervals.first().start
        val size = intervals.size()
        if (size > 0) {
            val content = intervals.content()
            for (i in 0 until size) {
                // The backing array holds nullable slots, so each entry is cast back to Interval.
                val interval = content[i] as Interval
                if (interval.start < minStart) {
                    minStart = interval.start
                }
            }
        }
        // Every stored Interval has a start of at least 0, so this check holds.
        require(minStart >= 0)
        return minStart
    }

    /**
     * The highest end among the intervals.
     */
    fun getMaxEnd(): Int {
        var maxEnd = intervals.first().end
        val size = intervals.size()
        if (size > 0) {
            val content = intervals.content()
            for (i in 0 until size) {
                val interval = content[i] as Interval
                if (interval.end > maxEnd) {
                    maxEnd = interval.end
                }
            }
        }
        return maxEnd
    }

    fun isEmpty() = intervals.isEmpty()
}
