package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Several methods share a path and differ only in their parameters or in how the response is
 * typed.
 */
interface MarketDataApi {
    @GET("/api/global-charts")
    fun getGlobalCharts(@Query("key") apikey: String?, @Query("timescale") timescale: String?, @Query("charttypes") charts: String?): Call<JsonObject?>

    /**
     * getPrices and getPriceList hit the same endpoint. The first returns an Observable and the
     * second a Call.
     */
    @GET("/api/prices")
    fun getPrices(@Query("key") apikey: String?, @Query("currency") currency: String?): Observable<List<CoinInfo>?>

    @GET("/api/prices")
    fun getPriceList(@Query("key") apikey: String?, @Query("currency") currency: String?): Call<List<CoinInfo>?>

    /**
     * Same path as the price list, but the body is parsed as one CoinInfo rather than a list.
     */
    @GET("/api/prices")
    fun getPriceBySlugs(@Query("key") apikey: String?, @Query("coinslugs") coinSlugs: String?, @Query("currency") currency: String?): Call<CoinInfo>

    @GET("/api/charts")
    fun getCharts(@Query("key") apikey: String?, @Query("timescale") timescale: String?, @Query("currency") currency: String?, @Query("coinslugs") coinSlugs: String?): Call<ChartResponse?>

    /**
     * Same query as getCharts, but the body is parsed as Response wrapping ChartResponse, delivered
     * as an Observable.
     */
    @GET("/api/charts")
    fun getChartsResponse(@Query("key") apikey: String?, @Query("timescale") timescale: String?, @Query("currency") currency: String?, @Query("coinslugs") coinSlugs: String?): Observable<Response<ChartResponse?>>

    /**
     * The three exchange chart calls take no key parameter and return a nullable Call. limit and
     * aggregate are non-null Int, so a value is always passed.
     */
    @GET("/api/exchange-charts/histominute")
    fun getMinuteExchangeChart(@Query("e") exchange: String?, @Query("fsym") coin: String?, @Query("limit") limit: Int, @Query("tsym") currency: String?, @Query("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GET("/api/exchange-charts/histohour")
    fun getHourlyExchangeChart(@Query("e") exchange: String?, @Query("fsym") coin: String?, @Query("limit") limit: Int, @Query("tsym") currency: String?, @Query("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GET("/api/exchange-charts/histoday")
    fun getDailyExchangeChart(@Query("e") exchange: String?, @Query("fsym") coin: String?, @Query("limit") limit: Int, @Query("tsym") currency: String?, @Query("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GET("/api/coin-market-data")
    fun getCoinMarketData(@Query("key") apikey: String?, @Query("currency") currency: String?, @Query("coinslugs") coinSlug: String?): Call<JsonArray?>

    /**
     * Same endpoint as getCoinMarketData. With the legacy parameter the body is typed as
     * CoinDetails instead of JsonArray.
     */
    @GET("/api/coin-market-data")
    fun getCoinMarketDataLegacy(@Query("key") apikey: String?, @Query("currency") currency: String?, @Query("coinslugs") coinSlug: String?, @Query("legacy") legacy: Boolean): Call<CoinDetails?>

    @GET("/api/market-overview")
    fun getMarketOverview(@Query("key") apikey: String?, @Query("news_language") newsLanguage: String?): Call<JsonObject?>

    @GET("/api/blockchain-stats")
    fun getBlockchainStats(@Query("key") apikey: String?): Call<JsonObject?>

    @GET("/api/fxrates")
    fun getFxRates(@Query("key") apikey: String?): Call<JsonObject?>

    /** {coinSlug: {currency: price}} at a time (Unix seconds). */
    @GET("/api/historical-prices")
    fun getHistoricalPrices(@Query("fsym") coinSlug: String?, @Query("tsyms") currencies: String?, @Query("ts") timestamp: Long): Call<JsonObject>

    @GET("/api/coin-metadata")
    fun getCoinMetadata(@Query("key") apikey: String?, @Query("source") source: String?, @Query("coinslugs") coinSlug: String?): Call<JsonArray>

    /** A wallet's balances on its blockchain (a coin slug), or on every chain for "multichain". */
    @GET("/api/portfolio/wallet")
    fun syncWallet(@Query("key") apikey: String?, @Query("coin") coinSlug: String?, @Query("address") address: String?): Observable<Response<WalletSyncResult>>

    /** An exchange account's balances; the credentials go as form fields, in the order given. */
    @FormUrlEncoded
    @POST("/api/portfolio/exchange")
    fun syncExchange(
        @Field("key") apikey: String?, @Field("exchange") exchangeId: String?, @Field("type") type: Int,
        @Field("credential1") credential1: String?, @Field("credential2") credential2: String?, @Field("credential3") credential3: String?,
        @Field("credential4") credential4: String?, @Field("credential5") credential5: String?, @Field("credential6") credential6: String?,
        @Field("credential7") credential7: String?,
    ): Observable<Response<SyncResult>>
}
