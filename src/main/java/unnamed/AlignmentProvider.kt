/*
 * Contract for turning an AlignmentLine into an integer position, plus an optional default value.
 */
package unnamed

internal interface AlignmentProvider {

    fun calculateAlignment(alignmentLine: AlignmentLine): Int

    /**
     * Implementations that do not override this return null.
     */
    fun defaultValue(): Any? = null
}
