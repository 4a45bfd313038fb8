/*
 * Whether the device is online. While monitoring (started by MainActivity) the state follows the
 * system's network callbacks; refresh reads it again, as after a failed request. Without
 * monitoring each question asks the ConnectivityManager. fetchExchangePairs fetches the prices of
 * favourite exchange pairs (ExchangeGroup: one exchange, its bases and quotes) into ExchangePair2.
 * observe fetches the price list in the chosen currency for a screen that keeps it (the portfolio).
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.google.gson.JsonObject
import com.oblabex.cryptocyrrency.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

object NetworkStatus {
    @Volatile
    private var connected: Boolean? = null

    @JvmStatic
    fun isConnected(): Boolean = connected ?: query(AppContext.get())

    @JvmStatic
    fun startMonitoring(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connected = true
            }

            override fun onLost(network: Network) {
                connected = query(context)
            }
        })
    }

    @JvmStatic
    fun refresh(context: Context) {
        connected = query(context)
    }

    @Suppress("DEPRECATION")
    private fun query(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /** Pairs of one exchange whose prices are fetched together: firstSymbols[i]/secondSymbols[i]. */
    class ExchangeGroup {
        @JvmField
        var exchangeName: String = ""
        @JvmField
        val firstSymbols: MutableList<String> = ArrayList()
        @JvmField
        val secondSymbols: MutableList<String> = ArrayList()
    }

    /**
     * Asks each group's exchange for the prices of its pairs, all at once, stores them in
     * ExchangePair2 and then runs onLoaded on the main thread. A fetch still running (previous) is
     * dropped first; the returned observer drops this one.
     */
    @JvmStatic
    fun fetchExchangePairs(
        previous: DisposableSingleObserver<HashMap<String, JsonObject>>?,
        onLoaded: Runnable,
        groups: List<ExchangeGroup>,
    ): DisposableSingleObserver<HashMap<String, JsonObject>> {
        previous?.dispose()
        val api = App.appRoot.getExchangeApi()
        val calls = groups.map { group ->
            api.getExchangePrices(group.firstSymbols.distinct().joinToString(","), group.secondSymbols.distinct().joinToString(","), group.exchangeName)
                .map { group.exchangeName to it }
        }
        return Single.zip(calls) { results ->
            HashMap<String, JsonObject>().apply {
                for (result in results) {
                    @Suppress("UNCHECKED_CAST")
                    val (exchange, prices) = result as Pair<String, JsonObject>
                    put(exchange, prices)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<HashMap<String, JsonObject>>() {
                override fun onSuccess(result: HashMap<String, JsonObject>) {
                    for ((exchange, prices) in result) {
                        val raw = prices.getAsJsonObject("RAW") ?: continue
                        for (base in raw.keySet()) {
                            val quotes = raw.getAsJsonObject(base)
                            for (quote in quotes.keySet()) {
                                val ticker = quotes.getAsJsonObject(quote)
                                if (ticker.has("PRICE")) ExchangePair2.put(exchange, base, quote, ticker.get("PRICE").asDouble)
                            }
                        }
                    }
                    onLoaded.run()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * Fetches the price list in the chosen currency and hands it to onLoaded. The subscription of
     * an earlier call (previous) is let go first; the returned one lets go of this one.
     */
    @JvmStatic
    fun observe(previous: Callback2<List<CoinInfo>?>?, onLoaded: Consumer<List<CoinInfo>?>): Callback2<List<CoinInfo>?> {
        previous?.onComplete()
        return App.appRoot.getApi().getPrices(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : Callback2<List<CoinInfo>?>() {
                override fun onSuccess(result: List<CoinInfo>?) {
                    onLoaded.accept(result)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }
}
