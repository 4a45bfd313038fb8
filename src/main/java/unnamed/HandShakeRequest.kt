/*
 * Holds a token, a plan and a platform, each tagged with a @SerializedName key, where platform uses the key
 * iOS and defaults to 0.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class HandShakeRequest(
    @SerializedName("token")
    val token: String,
    @SerializedName("subscription_plan")
    val subscriptionPlan: String,
    @SerializedName("iOS")
    val platform: Int = 0,
)
