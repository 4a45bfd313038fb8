/*
 * Whether the debug screen's button stays hidden even in a debug build (Firebase Remote Config
 * "hide_debug_screen").
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class DebugConfig private constructor() {
    fun isHidden(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("hide_debug_screen")

    companion object {
        @JvmField
        val instance = DebugConfig()
    }
}
