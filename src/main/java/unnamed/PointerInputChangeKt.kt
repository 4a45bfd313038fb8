/*
 * Helpers that classify a TouchPoint's pressed transition and its consumption, test its position
 * against a packed size, and compute a position difference that becomes the unspecified marker for
 * a consumed point.
 */
package unnamed

fun isUnconsumedUp(point: TouchPoint): Boolean {
    // True when the point went from not pressed to pressed and nothing has consumed it.
    return !point.isConsumed() && !point.getPreviousPressed() && point.getPressed()
}

fun isUpNotPressed(point: TouchPoint): Boolean {
    // This is the same press transition, but consumption is not checked.
    return !point.getPreviousPressed() && point.getPressed()
}

fun isUnconsumedReleased(point: TouchPoint): Boolean {
    // True for a pressed-to-released transition that is still unconsumed; isReleasedOutside is the
    // same test without the consumption check.
    return !point.isConsumed() && point.getPreviousPressed() && !point.getPressed()
}

fun isReleasedOutside(point: TouchPoint): Boolean {
    return point.getPreviousPressed() && !point.getPressed()
}

fun isOutOfBounds(point: TouchPoint, size: Long): Boolean {
    val position = point.getPosition()
    val x = VectorMath.x(position)
    val y = VectorMath.y(position)
    val width = IntSize.width(size)
    val height = IntSize.height(size)
    // Edges count as inside: for a 100 by 50 size, an x of 100 passes while 100.5 is out.
    return x < 0.0f || x > width || y < 0.0f || y > height
}

// Only pointers of the checked type get the extended padding around the bounds.
fun isOutOfBoundsWithPadding(point: TouchPoint, size: Long, extendedTouchPadding: Long): Boolean {
    if (point.getType() != PointerType.Touch) {
        return isOutOfBounds(point, size)
    }
    val position = point.getPosition()
    val x = VectorMath.x(position)
    val y = VectorMath.y(position)
    // The padding widens both sides: a width of 100 with horizontal padding 10 accepts x from -10
    // to 110.
    val start = -PackedSize.x(extendedTouchPadding)
    val endInclusive = IntSize.width(size) + PackedSize.x(extendedTouchPadding)
    val start2 = -PackedSize.y(extendedTouchPadding)
    val endInclusive2 = IntSize.height(size) + PackedSize.y(extendedTouchPadding)
    return x < start || x > endInclusive || y < start2 || y > endInclusive2
}

fun getPosition(point: TouchPoint): Long {
    return calculatePosition(point, false)
}

fun getPositionIgnoreConsumed(point: TouchPoint): Long {
    return calculatePosition(point, true)
}

// Difference between the current and the earlier position; a consumed point counts as no change unless ignored.
private fun calculatePosition(point: TouchPoint, ignoreConsumed: Boolean): Long {
    val positionOnScreen = point.getPositionOnScreen()
    val minus = VectorMath.minus(point.getPosition(), positionOnScreen)
    // The difference is computed first, but a consumed point returns the unspecified marker unless
    // the caller asked to ignore consumption.
    if (!ignoreConsumed && point.isConsumed()) {
        return VectorMath.unspecified()
    }
    return minus
}

fun getPositionOnScreen(point: TouchPoint): Boolean {
    // This is always false for a consumed point, since the difference then becomes the unspecified
    // marker.
    val change = calculatePosition(point, false)
    return !VectorMath.areEqual(change, VectorMath.unspecified()) &&
        !VectorMath.areEqual(point.getPosition(), point.getPositionOnScreen())
}

fun hasPositionChangeIgnoreConsumed(point: TouchPoint): Boolean {
    return !VectorMath.areEqual(point.getPosition(), point.getPositionOnScreen())
}
