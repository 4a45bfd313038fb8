/*
 * Describes one scroll axis through lambdas read at call time, so toString shows the current
 * position and maximum, not values captured at construction.
 */
package unnamed

public class ScrollAxisRange(
    /**
     * The current scroll position.
     */
    public val value: () -> Float,
    /*
     * The maximum scroll position.
     */
    public val maxValue: () -> Float,
    public val reverseScrolling: Boolean
) {
    public override fun toString() =
        "ScrollAxisRange(value=${value()}, maxValue=${maxValue()}, reverseScrolling=$reverseScrolling)"
}
