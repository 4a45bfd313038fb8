/*
 * Declares a suspending GET on iid/info/{token} with an authorization header and details flag.
 */
package unnamed

interface IidInfoApi {
    @GetRoute("iid/info/{token}")
    suspend fun getInfo(
        @HeaderValue("Authorization") authorization: String,
        @PathValue("token") token: String,
        @QueryValue("details") details: Boolean
    ): FirebaseUserInfo
}
