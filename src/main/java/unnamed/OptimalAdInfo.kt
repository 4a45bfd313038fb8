/*
 * The texts of a 0xOptimal ad: headline, body and the call-to-action button's label.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class OptimalAdInfo(
    @SerializedName("headline") val title: String? = null,
    @SerializedName("content") val description: String? = null,
    @SerializedName("cta") val ctaText: String? = null,
)
