/*
 * The gas tracker endpoint of the data server.
 */
package unnamed

import retrofit2.Call
import retrofit2.http.GET

interface GasFeesApi {
    @GET("/api/gas-fees")
    fun getGasFees(): Call<GasFeesResponse>
}
