package unnamed

/**
 * Bounds are clamped to [0, length] and ordered, e.g. (8, -2) on a buffer of length 5 selects (0,
 * 5).
 */
internal data class SetSelectionCommand(val start: Int, val end: Int) : EditCommand {
    override fun apply(buffer: TextEditBuffer) {
        val clampedStart = start.coerceIn(0, buffer.length)
        val clampedEnd = end.coerceIn(0, buffer.length)
        if (clampedStart < clampedEnd) {
            buffer.setSelection(clampedStart, clampedEnd)
        } else {
            // The clamped values may be in reverse order, so pass the smaller one first.
            buffer.setSelection(clampedEnd, clampedStart)
        }
    }
}
