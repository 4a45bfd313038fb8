/*
 * The banners' load report: every banner view and ad provider tells its listener once an ad has
 * filled it (true) or could not be had (false). AdManager listens to move along its provider
 * chain.
 */
package unnamed

object BannerAds {
    fun interface Listener {
        fun onAdLoaded(success: Boolean)
    }
}
