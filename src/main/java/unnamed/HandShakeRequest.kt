/*
 * Holds a token, a plan and a platform, each tagged with a dv7 key, where platform uses the key
 * iOS and defaults to 0.
 */
package unnamed

data class HandShakeRequest(
    @dv7("token")
    val token: String,
    @dv7("subscription_plan")
    val subscriptionPlan: String,
    @dv7("iOS")
    val platform: Int = 0,
)
