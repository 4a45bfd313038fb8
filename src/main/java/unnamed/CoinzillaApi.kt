/*
 * The Coinzilla ad network's native-ad API, reached on the ads host: one native ad for the app's
 * zone, and the impression report that sends back the query of the ad's impression URL.
 */
package unnamed

import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CoinzillaApi {

    @GET("coinzilla/native")
    fun getNativeAd(@Query("z") zoneId: String): Single<Response<CoinzillaResponse>>

    @GET("coinzilla/impression")
    fun sendImpression(@QueryMap params: Map<String, String>): Call<Void>
}
