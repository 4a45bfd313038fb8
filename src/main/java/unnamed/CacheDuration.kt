/*
 * How long a loaded image counts as fresh: ImageLoader keys Glide's cache by the current period of
 * this length, so an image is fetched again once per period.
 */
package unnamed

enum class CacheDuration(private val length: Int) {
    Minutes5(5),
    Days3(3 * 24 * 60);

    /** The period in minutes. */
    fun minutes(): Int = length
}
