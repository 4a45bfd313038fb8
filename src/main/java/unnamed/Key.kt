/*
 * The entries AppPrefs keeps; each is stored under its name with a lower-case first letter
 * (PurchaseItem as "purchaseItem").
 */
package unnamed

enum class Key {
    PurchaseItem,
    SettingSideMenuOpened,
    SetupPlanFirstTime,
    ShortInterstitialsDate,
    AlertScreen,
    ListScreen,
    NewsScreen,
    PortfolioScreen,
    TradeViewFeature,
    AcceptedPrivacyPolicy,
    AppCheckToken,
    AppsFlyerSub1,
    BlockStoreUniqueValue,
    CurrentPlan,
    EncryptedToken,
    ExchangesLastUpdate,
    FavoriteExchangePairs,
    FirebaseToken,
    LastSentNotification,
    LastUsedTab,
    LastUsedTabOpened,
    PreviousPlan,
    ProPlanPrice,
    ProPlusPlanPrice,
    AlertsSensitivity,
    PumpAlerts,
    UpdateDialogShown;

    val key: String get() = name.replaceFirstChar { it.lowercaseChar() }
}
