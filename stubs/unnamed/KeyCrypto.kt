/*
 * Stand-in for the app's key decryption (AppApiKey opens the handshake's encrypted key with the
 * native public key). The hidden key scheme is not rebuilt and nothing is decoded: decrypt gives
 * no payload, so AppApiKey's own empty-key path runs.
 */
package unnamed

object KeyCrypto {
    fun decrypt(publicKey: String, encrypted: String): ByteArray? = null
}
