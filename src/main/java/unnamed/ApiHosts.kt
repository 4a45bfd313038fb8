/*
 * The base URLs of the app's servers, and the one setting that moves them all: when the system
 * property "app.backend" holds a base URL (http://127.0.0.1:8123), every host below and every
 * hard-coded server URL passed through url() is served from there, with its path and query kept.
 * Read each time a client is built or a URL is made, so a test can set it before the app starts.
 */
package unnamed

object ApiHosts {
    const val SETTING = "app.backend"

    /** Prices, charts, candles, market and portfolio data. */
    const val DATA = "https://data.coin-api.example/"
    /** Alerts, last-seen and token refresh, promo codes. */
    const val ALERTS = "https://alerts-v2.example/api/"
    /** The app's own API: handshake, giveaways, benefits, research, wallet alerts, promos. */
    const val APP = "https://api.example/api/"
    const val NEWS = "https://news-api.example/api/"
    /** Ad decisions for the in-house banner and native ads. */
    const val ADS = "https://ads.example/"
    /** Instance-id lookups of a Firebase token (its topics). */
    const val IID = "https://iid.example/"

    /** The URL as given, or, with the setting present, the same path and query on its server. */
    @JvmStatic
    fun url(url: String): String {
        val base = System.getProperty(SETTING)?.trimEnd('/')
        if (base.isNullOrEmpty()) return url
        val hostStart = url.indexOf("://")
        if (hostStart < 0) return url
        val pathStart = url.indexOf('/', hostStart + 3)
        return if (pathStart < 0) "$base/" else base + url.substring(pathStart)
    }
}
