/*
 * Stores padding as logical start, top, end and bottom, and turns start and end into physical left
 * and right according to the layout direction. Equality, hashing and the string form all cover the
 * four stored fields.
 */
package unnamed

class PaddingValuesImpl(
    private val start: Dp,
    private val top: Dp,
    private val end: Dp,
    private val bottom: Dp
) : PaddingValues {

    override fun getBottom(): Dp = bottom
    override fun getTop(): Dp = top

    /**
     * Ltr maps start to left, and any other direction maps end to left. For example, start=4.dp
     * and end=8.dp give a left padding of 8.dp under Rtl.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
        return if (layoutDirection == LayoutDirection.Ltr) start else end
    }

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
        return if (layoutDirection == LayoutDirection.Ltr) end else start
    }

    override fun equals(other: Any?): Boolean =
        other is PaddingValuesImpl &&
            start == other.start &&
            top == other.top &&
            end == other.end &&
            bottom == other.bottom

    /**
     * Combines the same four fields that equals compares, using the multiply-by-31 scheme, so
     * equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    /**
     * Reports the logical start and end values, not the left and right resolved for a layout
     * direction.
     */
    override fun toString(): String =
        "PaddingValues(" +
            "start=${start}, " +
            "top=${top}, " +
            "end=${end}, " +
            "bottom=${bottom}" +
            ")"
}
