/*
 * Two named image fit modes, FILL and FIT, with no behavior of their own.
 */
package unnamed

enum class ImageFit {
    FILL, FIT
}
