/*
 * Test accounts that a debug build fills into the connect dialogs. None ship with the app, so each
 * is empty and the fields start blank.
 */
package unnamed

object CredentialStore {
    @JvmStatic
    fun getTestWalletAddress(): String = ""

    @JvmStatic
    fun getDebugApiKey(): String = ""

    @JvmStatic
    fun getDebugSecret(): String = ""
}
