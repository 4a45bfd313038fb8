/*
 * The names under which Prefs keeps the settings that several classes share. Widget and
 * WidgetPortfolio are prefixes: the widget id and the setting's suffix follow them.
 */
package unnamed

enum class SettingKey(val key: String) {
    NightMode("nightMode"),
    AdaptivePercentageColors("adaptivePercentageColors"),
    PromoNotif("promoNotif"),
    Widget("widget_"),
    WidgetPortfolio("widget_portfolio_"),
    ForcedProKey("forcedProKey"),
    GiveawayLaunch("giveawayLaunch"),
    ProPromoDeadline("proPromoDeadline"),
    ProPromoType("proPromoType"),
    NewsNotifyFrequency("newsNotifyFrequency"),
    Version("version"),
    LastWorkingAdProvider("lastWorkingAdProvider"),
    LastWorkingAdProviderTime("lastWorkingAdProviderTime"),
    LastCoinzillaBannerAd("lastCoinzillaBannerAd"),
    LastCoinzillaBannerAdReload("lastCoinzillaBannerAdReload"),
    Last0xOptimalBannerAd("last0xOptimalBannerAd"),
    Last0xOptimalBannerAdReload("last0xOptimalBannerAdReload"),
    OxOptimalWalletList("oxOptimalWalletList"),
    Last0xOptimalWalletListUpdate("last0xOptimalWalletListUpdate")
}
