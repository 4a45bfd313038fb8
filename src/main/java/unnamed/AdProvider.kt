/*
 * One ad network in AdManager's chain, known by its configured name. createBanner builds the
 * network's banner view, which reports to the AdManager given at construction. AdManager tells
 * the provider how its load ended; a network that keeps state about its fills overrides these.
 */
package unnamed

import android.content.Context

abstract class AdProvider(open val name: String) {

    abstract fun createBanner(context: Context): BannerAdView

    open fun onLoadSucceeded() {}

    open fun onLoadFailed() {}
}
