/*
 * Base of the banner views that AdManager places in an ad container: a FrameLayout that loads
 * its ad on load() and reports the result to the listener it was built with. resume, pause and
 * destroy follow the hosting activity; banners with nothing to do keep the empty defaults.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BannerAdView(
    context: Context,
    attrs: AttributeSet?,
    protected val adListener: BannerAds.Listener
) : FrameLayout(context, attrs) {

    abstract fun load()

    open fun resume() {}

    open fun pause() {}

    open fun destroy() {
        removeAllViews()
    }
}
