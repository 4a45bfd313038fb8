/*
 * The app's own API server: the handshake that hands the device an encrypted API key for its
 * token and plan (DataManager.api()).
 */
package unnamed

import retrofit2.http.Body
import retrofit2.http.POST

interface AppApi {
    @POST("handshake")
    suspend fun handShake(@Body request: HandShakeRequest): HandShakeResponse
}
