package unnamed

/**
 * Returns the horizontal position (X) of the handle for a given logical [offset].
 *
 * The primary direction is used when the bidi run direction of the character the handle
 * belongs to matches the paragraph direction at [offset].
 */
internal fun TextLayoutResult.handleHorizontalOffset(
    offset: Int,
    isStart: Boolean,
    areHandlesCrossed: Boolean
): Float {
    // The start handle (uncrossed) or the end handle (crossed) uses the character at offset. Any
    // other case uses the previous character, so an end handle at offset 0 reads index 0, not -1.
    val coercedOffset = if (isStart && !areHandlesCrossed || !isStart && areHandlesCrossed) {
        offset
    } else {
        // the handle belongs to the previous character;
        // using max to prevent index out of bounds error
        (offset - 1).coerceAtLeast(0)
    }
    // The bidi run is read at coercedOffset, but the paragraph direction and the position are read
    // at offset.
    return getHorizontalPosition(offset, usePrimaryDirection = getBidiRunDirection(
        coercedOffset
    ) == getParagraphDirection(offset))
}


/**
 * Returns the position of the handle for a given logical character [offset], [isStart]
 * specifies if the handle is for selection start or end.
 *
 * The x-anchor comes from [handleHorizontalOffset], the y-anchor is the bottom of the line
 * that contains [offset].
 */
internal fun TextLayoutResult.selectionHandleOffset(
    offset: Int,
    isStart: Boolean,
    areHandlesCrossed: Boolean
): Offset {
    // The y coordinate is the bottom of the line holding offset, whichever character set the x.
    val line = getLineForOffset(offset)
    return Offset(
        handleHorizontalOffset(offset, isStart, areHandlesCrossed),
        getLineBottom(line)
    )
}
