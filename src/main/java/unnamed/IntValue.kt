/*
 * Inline wrapper around an Int, with shared zero and one constants.
 */
package unnamed

@JvmInline
value class IntValue(val value: Int) {

    companion object {
        val ZERO = IntValue(0)
        val ONE = IntValue(1)
    }
}
