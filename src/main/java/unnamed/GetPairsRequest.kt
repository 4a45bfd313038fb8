/*
 * Gson-serialized request holding an API key and an optional exchange.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class GetPairsRequest(
    @SerializedName("apiKey")
    val apiKey: String,

    @SerializedName("exchange")
    val exchange: String? = null,
)
