/*
 * Stand-in for the app's hidden text encoding of a decrypted key payload. Not rebuilt: it turns
 * no payload into a key and gives "" (AppApiKey reaches it only with a payload, which the
 * KeyCrypto stand-in never gives).
 */
package unnamed

object ByteText {
    fun encode(payload: ByteArray): String = ""
}
