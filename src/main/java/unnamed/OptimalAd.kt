/*
 * One ad decision of the 0xOptimal ad server (OptimalWalletListApi.getDecision): the ad's texts,
 * its image, the link a tap opens and the address that counts an impression. Without a fill the
 * texts are absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class OptimalAd(
    @SerializedName("copy") val info: OptimalAdInfo? = null,
    @SerializedName("image") val imageUrl: String? = null,
    @SerializedName("link") val clickUrl: String? = null,
    @SerializedName("view_url") val impressionUrl: String? = null,
)
