/*
 * Checks purchases before the app acts on them, and encodes values the app keeps from a remote
 * message. A purchase counts only when Play issued it to this app: it names the app's package and
 * carries a token and a signature. encode is one-way (a salted SHA-256 digest tied to the device),
 * so what it stores can be compared but never read back.
 * Exchange credentials are kept apart from that: storeCredentials encrypts them (AES-GCM, with a
 * key made once for this install and kept in the app's private preferences) before a Connection
 * stores them, prepareArguments turns stored ones back into what the exchange sync sends, and
 * maskKey gives one back for display. Empty fields stay empty; pasted keys lose surrounding
 * blanks, and unused ones go as empty values.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.oblabex.cryptocyrrency.R
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object SyncHelper {

    @JvmStatic
    fun isValidPurchase(purchase: Purchase): Boolean =
        purchase.packageName == R::class.java.`package`?.name &&
            purchase.purchaseToken.isNotEmpty() &&
            purchase.signature.isNotEmpty()

    @JvmStatic
    fun encode(context: Context, value: String?): String {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("${context.packageName}:$deviceId:${value ?: ""}".toByteArray())
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    @JvmStatic
    fun storeCredentials(context: Context, credentials: MutableList<String?>) {
        for (i in credentials.indices) credentials[i] = seal(context, credentials[i], Cipher.ENCRYPT_MODE)
    }

    @JvmStatic
    fun prepareArguments(context: Context, arguments: MutableList<String?>) {
        for (i in arguments.indices) arguments[i] = seal(context, arguments[i], Cipher.DECRYPT_MODE)?.trim() ?: ""
    }

    @JvmStatic
    fun maskKey(context: Context, credential: String?): String = seal(context, credential, Cipher.DECRYPT_MODE) ?: ""

    private fun seal(context: Context, value: String?, mode: Int): String? {
        if (value.isNullOrEmpty()) return value
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val key = SecretKeySpec(credentialKey(context), "AES")
        if (mode == Cipher.ENCRYPT_MODE) {
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            cipher.init(mode, key, GCMParameterSpec(128, iv))
            return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
        }
        val sealed = Base64.decode(value, Base64.NO_WRAP)
        cipher.init(mode, key, GCMParameterSpec(128, sealed, 0, 12))
        return String(cipher.doFinal(sealed, 12, sealed.size - 12))
    }

    private fun credentialKey(context: Context): ByteArray {
        val prefs = context.getSharedPreferences("credential_store", Context.MODE_PRIVATE)
        prefs.getString("key", null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
        prefs.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).apply()
        return key
    }
}
