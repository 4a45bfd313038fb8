/*
 * Reads the versions the server announces through Firebase Remote Config ("latest_version_code",
 * "min_version_code") once the latest values are fetched and active, and hands them on. Without a
 * fetch (offline, or no Firebase project) the defaults of R.xml.remote_config_defaults answer.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class VersionChecker {
    fun check(onResult: (VersionInfo) -> Unit) {
        val config = FirebaseRemoteConfig.getInstance()
        config.fetchAndActivate().addOnCompleteListener {
            onResult(
                VersionInfo(
                    config.getLong("latest_version_code").toInt(),
                    config.getLong("min_version_code").toInt()
                )
            )
        }
    }
}
