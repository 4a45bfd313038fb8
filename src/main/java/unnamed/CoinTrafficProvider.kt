/*
 * Supplies WebView banner ads. createBanner either reuses an HTML page cached in the companion object or
 * returns an empty banner and starts an asynchronous chain that fills it later. That chain looks
 * up the device's public IP, posts it with the WebView user agent to the seat endpoint, and
 * extracts the first seat's banner markup. It then wraps the markup in a centering page, caches
 * the page with a timestamp, and loads it on the UI thread. Every failure along the way reports
 * onAdLoaded(false) to the listener.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.webkit.WebSettings
import com.applovin.sdk.AppLovinSdkUtils
import org.json.JSONObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class CoinTrafficProvider(
    name: String,
    adListener: BannerAds.Listener
) : AdProvider(name) {
    private val placementName = name
    val adListener = adListener

    override val name: String get() = placementName

    override fun createBanner(context: Context): BannerAdView {
        // The cached page is reused only when it is non-empty and younger than the window derived
        // from RemoteAdConfig().preloadHours. The cache lives in the companion object, so a page
        // fetched by any instance is served to every instance.
        if (cachedHtml != null && cachedHtml!!.isNotEmpty() &&
            System.currentTimeMillis() - cachedHtmlTime < TimeUnit.HOURS.toMillis(
                RemoteAdConfig().preloadHours.toLong()
            )
        ) {
            Log.d("jdoe", "[${name}] Using preloaded ad")

            // The page is passed with preloadUrl, the same base URL that loadHtmlIntoWebView used
            // when the page was first shown.
            return WebViewBannerAd(context, adListener, name, preloadedHtml = cachedHtml, preloadUrl = preloadUrl)
        }

        // No fresh preloaded ad, so request one
        val webViewBannerAd = WebViewBannerAd(context, adListener, name)
        // The banner is returned at once and stays empty until the network chain ends.
        requestSeats(preloadUrl, webViewBannerAd, context)

        return webViewBannerAd
    }

    /**
     * Calls back with the ip field of the JSON reply, or with null on network failure, a
     * non-success status or an empty body. A reply without ip gives an empty string, not null.
     */
    private fun fetchIpAddress(callback: (String?) -> Unit) {
        val httpClient = OkHttpClient()
        val endpoint = "https://api.ipify.org?format=json"
        val request = Request.Builder()
            .url(endpoint)
            .get()
            .build()

        httpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.isSuccessful) {
                        val bodyString = response.body?.string()
                        if (bodyString.isNullOrEmpty()) {
                            callback(null)
                        } else {
                            val jsonResponse = try { JSONObject(bodyString) } catch (e: Exception) { null }
                            val ipAddress = jsonResponse?.optString("ip", "")
                            Log.d("jdoe", "[${name}] Got ip address: $ipAddress")
                            callback(ipAddress)
                        }
                    } else {
                        callback(null)
                    }
                }
            }
        })

    }

    private fun requestSeats(url: String, webViewBannerAd: WebViewBannerAd, context: Context) {
        // The seat request is sent only from inside this callback, so it always waits for the IP
        // lookup. If the lookup failed, ip is null and string interpolation writes the text null
        // into ip_address.
        fetchIpAddress(callback = { ip ->
            val jsonBody = """
                {
                  "ip_address": "${ip}",
                  "user_agent": "${WebSettings.getDefaultUserAgent(context)}",
                  "seats": [
                    {
                      "placement_id": "YOUR_PLACEMENT_ID",
                      "sizes": [
                        {
                          "width": 320,
                          "height": 50
                        }
                      ]
                    }
                  ]
                }
            """.trimIndent()

            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

            val body = jsonBody.toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            client.newCall(request).enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    adListener.onAdLoaded(false)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 counts as success, so every other code, including other 2xx
                    // codes, reports a failed load.
                    if (response.code == 200) {
                        val bodyString = response.body?.string()
                        if (bodyString.isNullOrEmpty()) {
                            adListener.onAdLoaded(false)
                        } else {
                            var content = ""
                            // Takes seats[0] only when the array is non-empty and that seat has
                            // found set to true, then reads its banner.content. Any missing piece,
                            // such as {"seats":[{"found":false}]}, becomes an empty string, and a
                            // parse exception also leaves content empty, so each case ends in
                            // onAdLoaded(false).
                            try {
                                content = JSONObject(bodyString)
                                    .optJSONArray("seats")
                                    ?.takeIf { it.length() > 0 }
                                    ?.let {
                                        val seat = it.getJSONObject(0)
                                        if (seat.optBoolean("found", false)) {
                                            seat.optJSONObject("banner")
                                                ?.optString("content", "") ?: ""
                                        } else {
                                            ""
                                        }
                                    }
                                    ?: ""
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            if (content.isNullOrEmpty()) {
                                adListener.onAdLoaded(false)
                            } else {
                                // The body is forced to full width with flex centering, so the
                                // banner sits in the middle of a wider WebView.
                                val finalDoc = """
                                    <!DOCTYPE html>
                                    <html lang="en">
                                        <head>
                                          <meta charset="UTF-8">
                                          <meta name="viewport" content="width=device-width, initial-scale=1.0">
                                          <style>
                                            body {
                                              width: 100% !important;
                                              margin: 0 !important;
                                              display: flex !important;
                                              justify-content: center !important;
                                              align-items: center !important;
                                            }
                                          </style>
                                        </head>
                                        <body>
                                            $content
                                        </body>
                                    </html>
                                """.trimIndent()
                                // Caching happens before display, so any later createBanner within the
                                // window skips the network entirely.
                                cachedHtml = finalDoc
                                cachedHtmlTime = System.currentTimeMillis()

                                // WebView methods must be called on the UI thread, so the load is
                                // posted there instead of being made from the network callback.
                                AppLovinSdkUtils.runOnUiThread {
                                    loadHtmlIntoWebView(webViewBannerAd, url, finalDoc)
                                }
                            }
                        }
                    } else {
                        response.close()
                        adListener.onAdLoaded(false)
                    }
                }
            })
        })
    }

    /**
     * Using url as the base URL makes relative references in the ad markup resolve against the
     * request endpoint. If the banner has no WebView, the page is dropped and the listener is not
     * called.
     */
    private fun loadHtmlIntoWebView(webViewBannerAd: WebViewBannerAd, url: String, html: String) {
        val coinTrafficWebView = webViewBannerAd.bannerAdWebView?.webView
        if (coinTrafficWebView != null) {
            coinTrafficWebView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        }
    }

    companion object {
        /**
         * Holds the full wrapped HTML page from the last successful seat request. cachedHtmlTime
         * records when that page was stored, in epoch milliseconds.
         */
        private var cachedHtml: String? = null
        private var cachedHtmlTime: Long = 0L
        private const val preloadUrl = "https://apps.adsgravity.io/v1/request/api"
    }
}
