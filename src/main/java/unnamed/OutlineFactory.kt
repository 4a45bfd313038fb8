package unnamed

/**
 * Creates an instance of [Outline].
 */
interface OutlineFactory {
    /**
     * Creates the [Outline] for the given [size], [layoutDirection] and [density].
     */
    fun createOutline(
        size: Long,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline
}
