/*
 * Declares a single conversion from a pixel value to a dp value, both as Float.
 */
package unnamed

interface PixelToDpConverter {
    fun toDp(pixels: Float): Float
}
