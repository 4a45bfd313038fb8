/*
 * Giveaways on the app's API server, by device: the giveaways with this device's state, one
 * giveaway, saving it for later, entering it with an e-mail address and leaving it again
 * (GiveawayApiClient, DataManager.giveawayRepo).
 */
package unnamed

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GiveawayApi {
    @POST("giveaway-entries")
    suspend fun submit(@Body request: GiveawayRequest): RequestResult

    @GET("giveaways/{id}")
    suspend fun getGiveaway(@Path("id") id: String, @Query("device_id") deviceId: String): GiveawayResponse

    @DELETE("giveaways/{id}/entry")
    suspend fun cancelGiveaway(@Path("id") id: String, @Query("device_id") deviceId: String): GiveawayResponse

    @GET("giveaways")
    suspend fun getStatus(@Query("device_id") deviceId: String, @Query("language") language: String): StatusResponse

    @GET("giveaways/{id}/entry")
    suspend fun getEntry(@Path("id") giveawayId: String, @Query("device_id") deviceId: String): EntryResponse

    @POST("giveaways/{id}/save")
    suspend fun save(@Path("id") id: String, @Query("device_id") deviceId: String): GiveawayResponse

    @POST("giveaways/{id}/unsave")
    suspend fun unsave(@Path("id") id: String, @Query("device_id") deviceId: String): GiveawayResponse
}

/** An entry: the giveaway, the device, the e-mail address and the plan (its order id) it enters with. */
data class GiveawayRequest(
    @SerializedName("giveaway_id") val giveawayId: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("email") val email: String,
    @SerializedName("plan_id") val planId: String? = null,
)

/** Whether the server took the request, and why not. */
data class RequestResult(
    @SerializedName("success") val isSuccess: Boolean = false,
    @SerializedName("message") val message: String? = null,
)

/** One giveaway with this device's state. */
data class GiveawayResponse(
    @SerializedName("success") val isSuccess: Boolean = false,
    @SerializedName("item") val item: GiveawayItem = GiveawayItem(),
)

/** One giveaway with this device's entry. */
data class EntryResponse(
    @SerializedName("success") val isSuccess: Boolean = false,
    @SerializedName("item") val item: GiveawayItem = GiveawayItem(),
)

/** Every giveaway with this device's state, in the language asked for. */
data class StatusResponse(
    @SerializedName("success") val isSuccess: Boolean = false,
    @SerializedName("items") val items: List<GiveawayItem> = emptyList(),
)

/**
 * A giveaway: what it is, its prize, the plan it is for (tierValue, a product id, or "free"),
 * its closing day (date, yyyy-MM-dd), and whether this device saved and entered it.
 */
data class GiveawayItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("terms") val terms: String = "",
    @SerializedName("prize") val prize: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("plan") val tierValue: String = "",
    @SerializedName("date") val date: String = "",
    @SerializedName("open") val open: Boolean = false,
    @SerializedName("entered") val entered: Boolean = false,
    @SerializedName("saved") var saved: Boolean = false,
) {
    /** Closed, and past its closing day (a giveaway not open yet hasn't ended). */
    fun isEnded(): Boolean = !open && date.isNotEmpty() && date < java.time.LocalDate.now().toString()
}
