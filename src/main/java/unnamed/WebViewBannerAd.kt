/*
 * A banner whose ad is an HTML page shown in a BannerAdWebView. The web view is inflated when the
 * banner is built, so a provider can fill it later from its own request; a page the provider
 * already holds (preloadedHtml, with the URL it came from as base) is shown on load(). The page
 * reports its load through the view's listener, which is the provider's.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.BannerAdWebView

class WebViewBannerAd(
    context: Context,
    adListener: BannerAds.Listener,
    name: String,
    private val preloadedHtml: String? = null,
    private val preloadUrl: String? = null
) : BannerAdView(context, null, adListener) {

    var bannerAdWebView: BannerAdWebView? =
        LayoutInflater.from(context).inflate(R.layout.banner_ad_webview, this, false) as BannerAdWebView
        private set

    init {
        bannerAdWebView?.setAdListener(adListener)
        bannerAdWebView?.setProviderName(name)
        addView(bannerAdWebView)
    }

    override fun load() {
        if (!preloadedHtml.isNullOrEmpty()) {
            bannerAdWebView?.webView?.loadDataWithBaseURL(preloadUrl, preloadedHtml, "text/html", "UTF-8", null)
        }
    }

    override fun resume() {
        bannerAdWebView?.webView?.onResume()
    }

    override fun pause() {
        bannerAdWebView?.webView?.onPause()
    }

    override fun destroy() {
        bannerAdWebView?.webView?.destroy()
        bannerAdWebView = null
        super.destroy()
    }
}
