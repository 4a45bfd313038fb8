/*
 * Two string fields, both empty by default, each tagged by @SerializedName with the name shown.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class HandShakeResponse(
    @SerializedName("encrypted_key") val encryptedKey: String = "",
    @SerializedName("key") val key: String = ""
)
