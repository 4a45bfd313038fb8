/*
 * Partner benefits on the app's API server, by device: the benefits list (filtered by plan and
 * partner, in the chosen order), the filter choices of the benefits list, one benefit's details, claiming its code, and saving it for later
 * (DataManager.benefitsService).
 */
package unnamed

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BenefitsApi {
    @GET("benefits")
    suspend fun getBenefits(
        @Query("device_id") userId: String,
        @Query("order") order: String,
        @Query("plans") plans: String,
        @Query("partners") partners: String
    ): BenefitsResponse

    @GET("benefits/filters")
    suspend fun fetchFilterOptions(): FilterOptions

    @GET("benefits/{id}")
    suspend fun getBenefitDetails(@Path("id") benefitId: String, @Query("device_id") userId: String): BenefitDetails

    @POST("benefits/{id}/claim")
    suspend fun claim(@Path("id") benefitId: String, @Query("device_id") userId: String): BenefitActionResult

    @POST("benefits/{id}/save")
    suspend fun saveBenefit(@Path("id") benefitId: String, @Query("device_id") userId: String): BenefitActionResult

    @POST("benefits/{id}/unsave")
    suspend fun unSaveBenefit(@Path("id") benefitId: String, @Query("device_id") userId: String): BenefitActionResult
}

/** "ok" when the server did it, else why not. */
data class BenefitActionResult(@SerializedName("status") private val status: String = "") {
    fun status(): String = status
}

/**
 * One benefit as its details page shows it: the partner's offer (title, logo, the page in light
 * and dark HTML), its promo code and kind, the plans it is for, its discount, its link, expiry
 * date and partner images, and this device's saved, claimed and pending state.
 */
data class BenefitDetails(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") private val title: String = "",
    @SerializedName("image_url") private val imageUrl: String = "",
    @SerializedName("html_light") private val htmlLight: String = "",
    @SerializedName("html_dark") private val htmlDark: String = "",
    @SerializedName("promo_code") private val promoCode: String? = null,
    @SerializedName("promo_type") private val promoType: String = "",
    @SerializedName("plans") private val plans: List<String> = emptyList(),
    @SerializedName("discount_type") private val discountType: String = "",
    @SerializedName("discount_value") private val discountValue: String = "",
    @SerializedName("saved") private val saved: Boolean = false,
    @SerializedName("claimed") private val claimed: Boolean = false,
    @SerializedName("pending") private val pending: Boolean = false,
    @SerializedName("url") private val url: String? = null,
    @SerializedName("expiry_date") private val expiryDate: String? = null,
    @SerializedName("images") private val images: List<BenefitImage> = emptyList(),
) {
    fun title() = title
    fun imageUrl() = imageUrl
    fun htmlLight() = htmlLight
    fun htmlDark() = htmlDark
    fun promoCode() = promoCode
    fun promoType() = promoType
    fun plans() = plans
    fun discountType() = discountType
    fun discountValue() = discountValue
    fun isSaved() = saved
    fun isClaimed() = claimed
    fun isPending() = pending
    fun url() = url
    fun expiryDate() = expiryDate
    fun items() = images
}
