/*
 * Exchange data on the data server: live tickers of coins on single exchanges (or their
 * average, "CCCAGG"), the quote currencies a coin trades in, the exchanges and their volumes,
 * simple coin prices by slug, and the count of calls made and left. App.appRoot hands it out as
 * getTickerApi, getExchangeApi, getExchangeService, getCryptoPriceService and getCryptoCompareApi.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ExchangeApi {
    @GET("/api/exchange-price")
    fun getTicker(@Query("fsym") coin: String?, @Query("tsym") currency: String?, @Query("e") exchange: String?): Call<TickerResponse>

    /** Same endpoint as getTicker, read as plain JSON. */
    @GET("/api/exchange-price")
    fun getExchangePrice(@Query("fsym") coin: String?, @Query("tsym") currency: String?, @Query("e") exchange: String?): Call<JsonObject>

    /** Comma lists of coins and currencies on one exchange. */
    @GET("/api/exchange-prices")
    fun getPrices(@Query("fsyms") coins: String?, @Query("tsyms") currencies: String?, @Query("e") exchange: String?): Call<CoinsResponse>

    @GET("/api/exchange-prices")
    fun getExchangeTicker(@Query("fsyms") coin: String?, @Query("tsyms") pair: String?, @Query("e") exchange: String?): Call<ExchangeTickerResponse>

    /** Comma lists of coins and quote symbols on one exchange, for the markets tab's zip. */
    @GET("/api/exchange-prices")
    fun getExchangeTickers(@Query("fsyms") coins: String?, @Query("tsyms") pairs: String?, @Query("e") exchange: String?): Single<ExchangeTickerResponse>

    /** The same answer as plain JSON (RAW[coin][quote]), for the favourite pairs' prices (NetworkStatus). */
    @GET("/api/exchange-prices")
    fun getExchangePrices(@Query("fsyms") coins: String?, @Query("tsyms") pairs: String?, @Query("e") exchange: String?): Single<JsonObject>

    @GET("/api/exchange-pairs")
    fun getSymbolPairs(@Query("fsym") coin: String?, @Query("limit") limit: Int): Call<PairListResponse>

    /** The same list for ExchangesRepo, as a suspend call (the server's default limit). */
    @GET("/api/exchange-pairs")
    suspend fun fetchPairs(@Query("fsym") coin: String?): PairListResponse

    @GET("/api/exchange-tickers")
    fun getPairTickers(@Query("fsym") coin: String?, @Query("tsyms") currency: String?, @Query("limit") limit: Int): Single<MarketTickerResponse>

    @GET("/api/exchanges")
    fun getExchanges(@Query("currency") currency: String?): Call<JsonObject>

    /** {slug: {currency: price}} for comma lists of coin slugs and currencies. */
    @GET("/api/simple-price")
    fun getPrices(@Query("ids") slugs: String?, @Query("vs_currencies") currencies: String?): Call<JsonObject>

    @GET("/api/rate-limit")
    fun getRateLimit(): Call<JsonObject>
}
