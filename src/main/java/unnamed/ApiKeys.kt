/*
 * The server keys and server-given settings, read from Firebase Remote Config: the data API's key,
 * the blockchain-stats key, the chains that support wallet alerts, the portfolio's block explorers,
 * and how ads sit in the news list. Until a fetch brings values, the defaults set from
 * R.xml.remote_config_defaults answer (no key there: the servers' keys are empty).
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object ApiKeys {

    private val config: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    @JvmStatic
    fun setRemoteConfigDefaults(defaults: Int) {
        config.setDefaultsAsync(defaults)
    }

    /** The key of the app's data API, sent with every price, chart and coin request. */
    @JvmStatic
    fun getApiKey(): String = config.getString("apikey")

    /** The key of the v2 data API (global data, blockchain stats). */
    @JvmStatic
    fun getStatsKey(): String = config.getString("data_v2_api_key")

    /** JSON array of the chains with wallet-transaction alerts: {"blockchain_name", "coinslug"}. */
    @JvmStatic
    fun getWalletAlertChains(): String = config.getString("wallet_alert_chains")

    /** JSON object of a block explorer's address URL by a wallet's coin slug ("$ADDRESS" is filled in). */
    @JvmStatic
    fun getExchangesJson(): String = config.getString("portfolio_explorers")

    /** Which native ad the news list shows (NewsListAdapter's AD_* numbers). */
    @JvmStatic
    fun getNewsAdProvider(): Long = config.getLong("news_ad_provider")

    /** News items between two ads. */
    @JvmStatic
    fun getNewsAdInterval(): Long = config.getLong("news_ad_interval")

    /** Position of the first ad in the news list. */
    @JvmStatic
    fun getNewsAdOffset(): Long = config.getLong("news_ad_offset")
}
