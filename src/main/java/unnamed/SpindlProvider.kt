/*
 * Supplies banner ad views whose content is HTML fetched from a remote endpoint and shown in a
 * WebView. createView reuses HTML cached in companion state while it is younger than a remotely
 * configured lifetime. Otherwise it builds a request URL with one address parameter per stored
 * wallet and fetches it asynchronously. It then styles the HTML and loads it into the view on the
 * UI thread. Each successful fetch refreshes the shared cache, so later views can skip the
 * network.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.applovin.sdk.AppLovinSdkUtils
import io.realm.Realm
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class SpindlProvider(
    override val name: String,
    val adListener: BannerAds.Listener
) : AdProvider(name) {
    companion object {
        private var preloadedHtml: String? = null
        /**
         * Milliseconds since the epoch of the last cached fetch; it stays 0 until the first fetch,
         * so a cold cache also fails the age check.
         */
        private var preloadTimestamp: Long = 0

        /**
         * Collects the address of every Wallet the chained query matches. The linked set drops
         * duplicates and keeps query order, and use closes the Realm instance afterwards.
         */
        fun getWalletAddresses(): Set<String> {
            val walletAddresses = linkedSetOf<String>()
            Realm.getDefaultInstance().use {
                val wallets = it.where(Wallet::class.java)
                    .beginsWith("address", "0x").or()
                    .beginsWith("address", "cosmos").or()
                    .equalTo("blockchain", "bitcoin").or()
                    .equalTo("blockchain", "the-open-network").or()
                    .equalTo("blockchain", "solana").findAll()
                wallets.forEach { walletAddresses.add(it.address) }
            }

            return walletAddresses
        }

        fun cachePreloadedHtml(html: String?) {
            preloadedHtml = html
        }

        fun cachePreloadTimestamp(timestamp: Long) {
            preloadTimestamp = timestamp
        }
    }

    override fun createBanner(context: Context): BannerAdView {
        // A cache hit needs non-empty HTML younger than the lifetime. With 60 seconds configured,
        // HTML cached 30000 ms ago is reused, while HTML cached 61000 ms ago is fetched again.
        if (preloadedHtml != null && preloadedHtml!!.isNotEmpty()
            && System.currentTimeMillis() - preloadTimestamp < TimeUnit.SECONDS.toMillis(
                RemoteAdConfig().preloadedAdLifetimeSeconds().toLong()
            ))
        {
            Log.d("jdoe", "[$name] Using preloaded ad")
            return WebViewBannerAd(
                context,
                adListener,
                name,
                preloadedHtml = preloadedHtml,
                preloadUrl = "https://e.spindlembed.com/v1/serve?publisher_id=YOUR_PUBLISHER_ID&placement_id=YOUR_PLACEMENT_ID"
            )
        }
        var url = "https://e.spindlembed.com/v1/serve?publisher_id=YOUR_PUBLISHER_ID&placement_id=YOUR_PLACEMENT_ID"
        // Each address becomes its own query parameter, so two wallets append
        // &address=A&address=B; with no wallets, the base URL is sent unchanged.
        getWalletAddresses().forEach { address ->
            url += "&address=$address"
        }
        // The view is returned at once, still empty, and filled later by the HTTP callback.
        val webViewBannerAd = WebViewBannerAd(context, adListener, name)
        loadWebViewAd(url, webViewBannerAd)
        return webViewBannerAd
    }

    private fun loadWebViewAd(url: String, webViewBannerAd: WebViewBannerAd) {
        val client = OkHttpClient.Builder().connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS).build()
        val request = Request.Builder().url(url).build()
        // enqueue runs the call off the calling thread, and every failure path reports
        // onAdLoaded(false) from that background callback.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                adListener.onAdLoaded(false)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code != 200) {
                    response.close()
                    adListener.onAdLoaded(false)
                    return
                }
                val spindlResponse = response.body?.string()
                if (spindlResponse == null || spindlResponse.isEmpty()) {
                    adListener.onAdLoaded(false)
                    return
                }
                // Stretch the ad body and images to the banner width
                val styledHtml = spindlResponse.replace(
                    "<head></head>",
                    "<head><style>body{width: 100% !important; margin: 0 !important;}" +
                            " img{width: calc(100% - 10%) !important; margin: 0 5% !important;}</style></head>"
                )
                cachePreloadedHtml(styledHtml)
                cachePreloadTimestamp(System.currentTimeMillis())
                // WebView calls must run on the main thread, so loading is posted there after the
                // cache is updated.
                AppLovinSdkUtils.runOnUiThread {
                    loadHtmlIntoWebView(webViewBannerAd, url, styledHtml)
                }
            }
        })
    }

    private fun loadHtmlIntoWebView(
        webViewBannerAd: WebViewBannerAd,
        url: String,
        styledHtml: String?
    ) {
        // The request URL serves as the base, so relative links in the HTML resolve against it;
        // nothing happens when the banner's WebView is null.
        webViewBannerAd.bannerAdWebView?.webView
            ?.loadDataWithBaseURL(
                url,
                styledHtml,
                "text/html",
                "UTF-8",
                null
            )
    }
}
