/*
 * Filter over image sizes, with a flag that tells whether it applies.
 */
package unnamed

interface SizeFilter {
    val isEnabled: Boolean
    fun accepts(size: ImageSize): Boolean
}
