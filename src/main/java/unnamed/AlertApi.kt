/*
 * Declares Retrofit suspend calls that create and delete alerts under three path groups: plain,
 * volume and market-cap. Each create path has two overloads, taking CreateAlertRequest or
 * CreateAlertRequestV2, that post to the same URL and return AlertResponse.
 */
package unnamed

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query

interface AlertApi{
 @POST("alerts/create")
 suspend fun createAlert(@Body request: CreateAlertRequest):AlertResponse
 @POST("alerts/create")
 suspend fun createAlert(@Body request: CreateAlertRequestV2):AlertResponse
 @HTTP(method = "DELETE", path = "alerts/delete", hasBody = true)
 suspend fun deleteAlert(@Body request: DeleteAlertRequest): EmptyResponse
 //Volume
 @POST("alerts/volume/create")
 suspend fun createVolumeAlert(@Body request: CreateAlertRequest):AlertResponse
 @POST("alerts/volume/create")
 suspend fun createVolumeAlert(@Body request: CreateAlertRequestV2):AlertResponse
 @HTTP(method = "DELETE", path = "alerts/volume/delete", hasBody = true)
 suspend fun deleteVolumeAlert(@Body request: DeleteAlertRequest): EmptyResponse
 //Market cap
 @POST("alerts/market-cap/create")
 suspend fun createMarketCapAlert(@Body request: CreateAlertRequest):AlertResponse
 @POST("alerts/market-cap/create")
 suspend fun createMarketCapAlert(@Body request: CreateAlertRequestV2):AlertResponse
 @HTTP(method = "DELETE", path = "alerts/market-cap/delete", hasBody = true)
 suspend fun deleteMarketCapAlert(@Body request: DeleteAlertRequest): EmptyResponse
 //Housekeeping of the device's alerts
 @POST("alerts/last-seen")
 fun updateLastSeen(@Query("key") apikey: String?, @Query("token") token: String?): Call<EmptyResponse>
 @POST("alerts/refresh-token")
 fun refreshToken(@Query("key") apikey: String?, @Query("old_token") oldToken: String?, @Query("new_token") newToken: String?): Call<TokenRefreshResult>
}
