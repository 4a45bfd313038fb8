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
    UpdateDialogShown,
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
    PumpAlerts;

    val key: String get() = name.replaceFirstChar { it.lowercaseChar() }
}
