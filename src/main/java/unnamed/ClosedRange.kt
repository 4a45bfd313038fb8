package unnamed

/**
 * Both start and endInclusive belong to the range. Each implementation decides isEmpty.
 */
interface ClosedRange<T : Comparable<T>> {
    /**
     * The minimum value in the range.
     */
    val start: T

    /**
     * The maximum value in the range (inclusive).
     */
    val endInclusive: T

    /**
     * Checks whether the range is empty.
     */
    fun isEmpty(): Boolean
}
