/*
 * A partner benefit as the benefits list has it (its code stays on the server until claimed):
 * title, partner, logo and partner images, the plans it is for, its kind of promotion, its
 * expiry date (yyyy-MM-dd), and this device's saved and claimed state.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Benefit(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("partner") val partner: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("images") val images: List<BenefitImage> = emptyList(),
    @SerializedName("plans") val plans: List<String> = emptyList(),
    @SerializedName("promo_type") val promoType: String = "",
    @SerializedName("expiry_date") val expiryDate: String? = null,
    @SerializedName("saved") val saved: Boolean = false,
    @SerializedName("claimed") val claimed: Boolean = false,
)

/** A partner image, square or in its own shape. */
data class BenefitImage(
    @SerializedName("image_1x1") val image1x1: String = "",
    @SerializedName("default_image") val defaultImage: String = "",
)

/** The benefits the list asked for. */
data class BenefitsResponse(@SerializedName("data") val data: List<Benefit> = emptyList())
