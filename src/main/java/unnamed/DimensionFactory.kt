/*
 * Wraps a pixel count in Dimension.Pixels, callable statically from Java.
 */
package unnamed

object DimensionFactory {
    @JvmStatic
    fun fromPx(px: Int) = Dimension.Pixels(px)
}
