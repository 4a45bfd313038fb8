/*
 * Reads density, font scale, layout direction and size from the current cache parameters, so
 * replacing scope changes every getter.
 */
package unnamed

class DrawCacheScope : DensityScale {
    var scope: DrawCacheParams = EmptyDrawCacheParams.instance
    var graphicsLayer: CachedDrawResult? = null

    override val density: Float get() = scope.density.density
    override fun fontScale(): Float = scope.density.fontScale()
    val layoutDirection: LayoutDirectionMode
        get() = scope.layoutDirection

    fun size(): Long = scope.size

    fun createGraphicsLayer(block: (DrawingScope) -> Unit): CachedDrawResult {
        val layer = CachedDrawResult(block)
        // Only the latest layer is kept, so each call replaces the one before.
        graphicsLayer = layer
        return layer
    }
}
