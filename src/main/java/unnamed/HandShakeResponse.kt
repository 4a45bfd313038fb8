/*
 * Two string fields, both empty by default, each tagged by dv7 with the name shown.
 */
package unnamed

data class HandShakeResponse(
    @dv7("encrypted_key") val encryptedKey: String = "",
    @dv7("key") val key: String = ""
)
