/*
 * Thin wrappers over Android Base64 that encode bytes to a string and decode back, using DEFAULT
 * flags.
 */
package unnamed

import android.util.Base64

object Base64Helper {

    @JvmStatic
    fun encode(origin: ByteArray, flags: Int = Base64.DEFAULT): String {
        return Base64.encodeToString(origin, flags)
    }

    fun decode(key: String, flags: Int = Base64.DEFAULT): ByteArray {
        return Base64.decode(key, flags)
    }
}
