package unnamed

/**
 * Converts packed positions between a local coordinate space and screen coordinates.
 */
interface ScreenPositionConverter {
    /**
     * Convert [positionOnScreen] to local coordinates.
     *
     * @param positionOnScreen an absolute position on the screen
     */
    fun toLocal(positionOnScreen: Long): Long

    /**
     * Convert [localPosition] to absolute position on the screen.
     *
     * @param localPosition a position in local coordinates
     */
    fun toScreen(localPosition: Long): Long
}
