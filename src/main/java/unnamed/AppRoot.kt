/*
 * The registry of the app's API clients, App.appRoot: one Retrofit client per server (OkHttp,
 * Gson, RxJava 2 call adapter), each built on first use from its base URL in ApiHosts, so the
 * "app.backend" setting read there decides where they all go. The getters are the names the
 * screens, widgets and workers use; several servers' getters hand out the same interface.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.oblabex.cryptocyrrency.util.CryptoCompareAPILimitCheckWorker
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class AppRoot {

    private val retrofits = HashMap<String, Retrofit>()

    private val alerts by lazy { create(ApiHosts.ALERTS, AlertApi::class.java) }
    private val exchange by lazy { create(ApiHosts.DATA, ExchangeApi::class.java) }
    private val marketData by lazy { create(ApiHosts.DATA, MarketDataApi::class.java) }

    /** Alerts server: last-seen, token refresh, and the alert create/delete calls. */
    fun getAlertsApi(): AlertApi = alerts

    /** Market-data server: prices, charts, coin details and metadata, market overview. */
    fun getApi(): MarketDataApi = marketData
    fun getCoinApi(): MarketDataApi = marketData
    fun getApiService(): MarketDataApi = marketData
    fun getCoinsApi(): MarketDataApi = marketData
    fun getCoinService(): MarketDataApi = marketData
    fun getPriceApi(): MarketDataApi = marketData
    fun getDataService(): MarketDataApi = marketData
    fun getFiatRateService(): MarketDataApi = marketData

    /**
     * Candles of a coin against a currency on an exchange: "minutely", "hourly" or any other
     * interval for daily ones, limit of them, each aggregate intervals wide.
     */
    fun getCandles(interval: String, exchange: String?, symbol: String?, limit: Int, currency: String?, aggregate: Int): Call<CandleResponse?> =
        when (interval) {
            "minutely" -> marketData.getMinuteExchangeChart(exchange, symbol, limit, currency, aggregate)
            "hourly" -> marketData.getHourlyExchangeChart(exchange, symbol, limit, currency, aggregate)
            else -> marketData.getDailyExchangeChart(exchange, symbol, limit, currency, aggregate)
        }!!

    fun getTickerApi(): ExchangeApi = exchange
    fun getExchangeApi(): ExchangeApi = exchange
    fun getExchangeService(): ExchangeApi = exchange
    fun getCryptoPriceService(): ExchangeApi = exchange
    fun getCryptoCompareApi(): ExchangeApi = exchange

    /** The 0xOptimal ad network's decisions (banner and native news ads), on the ads host. */
    fun getOptimalApi(): OptimalWalletListApi = create(ApiHosts.ADS, OptimalWalletListApi::class.java)

    /** The Coinzilla ad network's banner and native ads, on the ads host. */
    fun getCoinzillaApi(): CoinzillaApi = create(ApiHosts.ADS, CoinzillaApi::class.java)

    /** Whether the market-data API's daily or monthly calls run low, as last checked (see refreshApiLimitStatus). */
    var isApiLimitLow = false
        private set

    /** Reads the call counts that CryptoCompareAPILimitCheckWorker stored last. */
    fun refreshApiLimitStatus() {
        isApiLimitLow = CryptoCompareAPILimitCheckWorker.hasLowCallsLeft()
    }

    /** A client of the given interface on the server at host (redirected by ApiHosts). */
    fun <T> create(host: String, api: Class<T>): T = retrofit(host).create(api)

    @Synchronized
    private fun retrofit(host: String): Retrofit = retrofits.getOrPut(host) {
        Retrofit.Builder()
            .baseUrl(ApiHosts.url(host))
            .client(httpClient)
            // As Retrofit does on Android: callbacks of enqueued calls run on the main thread.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }

    companion object {
        /** One connection pool for every server. */
        @JvmStatic
        val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}
