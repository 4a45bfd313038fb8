/*
 * The app's own API server: the handshake that hands the device an encrypted API key for its
 * token and plan, and the app's last-seen time (DataManager.api()).
 */
package unnamed

import retrofit2.http.Body
import retrofit2.http.POST

interface AppApi {
    @POST("handshake")
    suspend fun handShake(@Body request: HandShakeRequest): HandShakeResponse

    /** Tells the server the app was used now (LastSeenWorkManager). */
    @POST("last-seen")
    suspend fun updateLastSeen(): EmptyResponse
}
