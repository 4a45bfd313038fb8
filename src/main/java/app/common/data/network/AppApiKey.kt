/*
 * Supplies API keys from native code: the library is loaded when an instance is built. getApiKey
 * decrypts the stored encrypted token with the native public key and encodes the result as text.
 */
package app.common.data.network

import unnamed.AppPrefs
import unnamed.ByteText
import unnamed.KeyCrypto
import unnamed.NativeLoader

class AppApiKey(private val pref: AppPrefs) {

    init {
        NativeLoader.load()
    }

    external fun getTcaCdnSecurityKey(): String?

    private external fun getApiPublicKey(): String?

    fun getApiKey(): String {

        // Either a missing native key or a failed decryption yields an empty string instead of
        // throwing.
        val publicKey = getApiPublicKey() ?: return ""
        val payload = KeyCrypto.decrypt(publicKey, pref.getEncryptedToken())
        if (payload == null) return ""

        return ByteText.encode(payload)

    }

}
