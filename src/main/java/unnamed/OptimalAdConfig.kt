/*
 * Whether 0xOptimal ads may be shown, from Firebase Remote Config ("optimal_ads_enabled"); when
 * off, the news list asks the next ad provider instead.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object OptimalAdConfig {
    fun isEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("optimal_ads_enabled")
}
