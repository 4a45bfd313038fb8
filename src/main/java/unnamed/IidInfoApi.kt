/*
 * Declares a suspending GET on iid/info/{token} with an authorization header and details flag.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface IidInfoApi {
    @GET("iid/info/{token}")
    suspend fun getInfo(
        @Header("Authorization") authorization: String,
        @Path("token") token: String,
        @Query("details") details: Boolean
    ): FirebaseUserInfo
}
