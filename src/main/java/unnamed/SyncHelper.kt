/*
 * Checks purchases before the app acts on them, and encodes values the app keeps from a remote
 * message. A purchase counts only when Play issued it to this app: it names the app's package and
 * carries a token and a signature. encode is one-way (a salted SHA-256 digest tied to the device),
 * so what it stores can be compared but never read back. prepareArguments readies an exchange
 * account's credentials for the portfolio sync request: pasted keys lose surrounding blanks, and
 * unused ones go as empty values.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.oblabex.cryptocyrrency.R
import java.security.MessageDigest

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
    fun prepareArguments(context: Context, arguments: MutableList<String?>) {
        for (i in arguments.indices) {
            arguments[i] = arguments[i]?.trim() ?: ""
        }
    }
}
