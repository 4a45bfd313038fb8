/*
 * The ad settings the server gives through Firebase Remote Config: the banner networks to try in
 * order and how long a banner and a working network stay current, how long a preloaded web
 * banner is reused, the Spindl publisher key, the in-house (TCA) banner as JSON, the two promo
 * slots of the coin screen, and the address patterns a multichain wallet may have. Until a fetch
 * brings values, the defaults of R.xml.remote_config_defaults answer.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteAdConfig {

    private val config: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    /** The banner networks AdManager tries, in order (its provider names). */
    val providerNames: Array<String>
        get() = config.getString("ad_providers").split(",").map { it.trim() }
            .filter { it.isNotEmpty() }.toTypedArray()

    val refreshIntervalSeconds: Long get() = config.getLong("ad_refresh_interval_seconds")

    val providerMaxAgeMinutes: Long get() = config.getLong("ad_provider_max_age_minutes")

    val preloadHours: Long get() = config.getLong("ad_preload_hours")

    fun preloadedAdLifetimeSeconds(): Long = config.getLong("ad_preloaded_lifetime_seconds")

    val spindlKey: String get() = config.getString("spindl_key")

    val tcaAdJson: String get() = config.getString("tca_ad_json")

    /** JSON array of the regular expressions a multichain wallet address must match. */
    val multichainAddressPatterns: String get() = config.getString("multichain_address_patterns")

    /** Whether the coin screen shows its promo slots to free users. */
    val isEnabled: Boolean get() = config.getBoolean("detail_promo_enabled")

    val firstImage: String get() = config.getString("detail_promo_image_1")

    val firstLink: String get() = config.getString("detail_promo_link_1")

    val secondImage: String get() = config.getString("detail_promo_image_2")

    val secondLink: String get() = config.getString("detail_promo_link_2")
}
