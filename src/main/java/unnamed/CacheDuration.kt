/*
 * How long ImageLoader keeps a loaded image before it fetches the url again.
 */
package unnamed

enum class CacheDuration(private val length: Int) {
    Minutes5(5),
    Days3(3 * 24 * 60);

    fun minutes(): Int = length
}
