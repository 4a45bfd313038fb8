/*
 * Works out text layout limits: the width range within the given constraints, and how many lines
 * to allow from the wrap and overflow settings.
 */
package unnamed

fun constrainWidth(
    constraints: LayoutConstraints,
    softWrap: Boolean,
    overflow: TextOverflowMode,
    maxIntrinsicWidth: Float
): LayoutConstraints {
    val maxWidth = computeMaxWidth(constraints, softWrap, overflow, maxIntrinsicWidth)
    return createConstraints(
        maxWidth = maxWidth,
        maxHeight = constraints.maxHeight
    )
}

fun coerceMaxLines(softWrap: Boolean, overflow: TextOverflowMode, maxLinesIn: Int): Int {
    // Only non-wrapping ellipsized text is forced to one line; otherwise 0 becomes 1.
    return if (softWrap || overflow != TextOverflowMode.Ellipsis) {
        maxLinesIn.coerceAtLeast(1)
    } else {
        1
    }
}

fun computeMaxWidth(
    constraints: LayoutConstraints,
    softWrap: Boolean,
    overflow: TextOverflowMode,
    maxIntrinsicWidth: Float
): Int {
    // A bounded max width applies only when text wraps or ellipsizes; otherwise width is
    // unlimited.
    val maxWidth =
        if ((softWrap || overflow == TextOverflowMode.Ellipsis) && constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            Int.MAX_VALUE
        }

    // Equal minimum and maximum fix the width, so intrinsic width is ignored.
    if (constraints.minWidth == maxWidth) {
        return maxWidth
    }

    // Round the intrinsic width up and keep it between the minimum width and maxWidth.
    return maxIntrinsicWidth.ceilToInt().coerceIn(constraints.minWidth, maxWidth)
}
