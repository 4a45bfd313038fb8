/*
 * Names upgrade and subscription analytics events; getValue exposes each one's fixed string, not
 * the constant's name.
 */
package unnamed

enum class UpgradeEvent(override val value: String) : ValueProvider {
    PromoCodePurchase("promo_code_purchase"),
    UpgradeTpProCTA("upgrade_to_pro_cta"),
    CloseUpgradeTpPro("upgrade_to_pro_close"),
    UpgradeToProCircles("upgrade_to_pro_circles"),
    UpgradeToProSwipe("upgrade_to_pro_swipe"),
    UserSubscriptionLevel("user_subscription_level"),
    UserSubscriptionPeriod("user_subscription_period"),
    ShortInterstitials("short_interstitials");

}
