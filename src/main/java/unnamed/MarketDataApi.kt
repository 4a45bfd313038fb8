package unnamed

/**
 * Several methods share a path and differ only in their parameters or in how the response is
 * typed.
 */
internal interface MarketDataApi {
    @GetRequest("/api/global-charts")
    fun getGlobalCharts(@QueryParam("key") apikey: String?, @QueryParam("timescale") timescale: String?, @QueryParam("charttypes") charts: String?): Call<JsonObject?>

    /**
     * getPrices and getPriceList hit the same endpoint. The first returns a ConnectRequest and the
     * second a Call.
     */
    @GetRequest("/api/prices")
    fun getPrices(@QueryParam("key") apikey: String?, @QueryParam("currency") currency: String?): ConnectRequest<List<CoinInfo>?>

    @GetRequest("/api/prices")
    fun getPriceList(@QueryParam("key") apikey: String?, @QueryParam("currency") currency: String?): Call<List<CoinInfo>?>

    /**
     * Same path as the price list, but the body is parsed as one CoinInfo rather than a list.
     */
    @GetRequest("/api/prices")
    fun getPriceBySlugs(@QueryParam("key") apikey: String?, @QueryParam("coinslugs") coinSlugs: String?, @QueryParam("currency") currency: String?): Call<CoinInfo>

    @GetRequest("/api/charts")
    fun getCharts(@QueryParam("key") apikey: String?, @QueryParam("timescale") timescale: String?, @QueryParam("currency") currency: String?, @QueryParam("coinslugs") coinSlugs: String?): Call<ChartData?>

    /**
     * Same query as getCharts, but the body is parsed as ApiResponse wrapping ChartData, delivered
     * as a ConnectRequest.
     */
    @GetRequest("/api/charts")
    fun getChartsResponse(@QueryParam("key") apikey: String?, @QueryParam("timescale") timescale: String?, @QueryParam("currency") currency: String?, @QueryParam("coinslugs") coinSlugs: String?): ConnectRequest<ApiResponse<ChartData?>>

    /**
     * The three exchange chart calls take no key parameter and return a nullable Call. limit and
     * aggregate are non-null Int, so a value is always passed.
     */
    @GetRequest("/api/exchange-charts/histominute")
    fun getMinuteExchangeChart(@QueryParam("e") exchange: String?, @QueryParam("fsym") coin: String?, @QueryParam("limit") limit: Int, @QueryParam("tsym") currency: String?, @QueryParam("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GetRequest("/api/exchange-charts/histohour")
    fun getHourlyExchangeChart(@QueryParam("e") exchange: String?, @QueryParam("fsym") coin: String?, @QueryParam("limit") limit: Int, @QueryParam("tsym") currency: String?, @QueryParam("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GetRequest("/api/exchange-charts/histoday")
    fun getDailyExchangeChart(@QueryParam("e") exchange: String?, @QueryParam("fsym") coin: String?, @QueryParam("limit") limit: Int, @QueryParam("tsym") currency: String?, @QueryParam("aggregate") aggregate: Int): Call<CandleResponse?>?

    @GetRequest("/api/coin-market-data")
    fun getCoinMarketData(@QueryParam("key") apikey: String?, @QueryParam("currency") currency: String?, @QueryParam("coinslugs") coinSlug: String?): Call<JsonArrayList?>

    /**
     * Same endpoint as getCoinMarketData. With the legacy parameter the body is typed as
     * CoinMarketData instead of JsonArrayList.
     */
    @GetRequest("/api/coin-market-data")
    fun getCoinMarketDataLegacy(@QueryParam("key") apikey: String?, @QueryParam("currency") currency: String?, @QueryParam("coinslugs") coinSlug: String?, @QueryParam("legacy") legacy: Boolean): Call<CoinMarketData?>

    @GetRequest("/api/market-overview")
    fun getMarketOverview(@QueryParam("key") apikey: String?, @QueryParam("news_language") newsLanguage: String?): Call<JsonObject?>

    @GetRequest("/api/blockchain-stats")
    fun getBlockchainStats(@QueryParam("key") apikey: String?): Call<JsonObject?>

    @GetRequest("/api/fxrates")
    fun getFxRates(@QueryParam("key") apikey: String?): Call<JsonObject?>
}
