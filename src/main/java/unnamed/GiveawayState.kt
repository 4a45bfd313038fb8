/*
 * The giveaway the server runs, as Firebase Remote Config announces it ("giveaway_running",
 * "giveaway_claimable"), and whether the giveaway screen is to open by itself at the next start
 * (the GiveawayLaunch setting, cleared once it has opened).
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class GiveawayState private constructor() {
    private val config: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    fun isRunning(): Boolean = config.getBoolean("giveaway_running")

    fun isClaimable(): Boolean = config.getBoolean("giveaway_claimable")

    fun shouldLaunch(): Boolean = isRunning() && Prefs.getBoolean(SettingKey.GiveawayLaunch.key, false)

    companion object {
        @JvmField
        val instance = GiveawayState()
    }
}
