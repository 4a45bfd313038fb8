/*
 * Server-given settings read from Firebase Remote Config; the defaults in
 * R.xml.remote_config_defaults answer until a fetch brings others.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteAdConfig {
    private val config: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    /** A JSON array of regular expressions; a multichain wallet's address must match one of them. */
    fun getMultichainAddressPatterns(): String = config.getString("multichain_address_patterns")
}
