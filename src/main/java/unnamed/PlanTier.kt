/*
 * The plans a user can hold, each tied to its Play product id. Basic is the free plan and has no
 * product. The billing cycle tells subscriptions (monthly, yearly) from one-time in-app products
 * (lifetime). AppPrefs stores a plan by its product id, and purchases map back through
 * fromProductId, so an unknown or missing id reads as Basic.
 */
package unnamed

import com.android.billingclient.api.Purchase

enum class PlanTier(val value: String, val analyticsName: String, val billingCycle: BillingCycle) {
    Basic("basic", "Basic", BillingCycle.None),
    Premium("premium", "Premium", BillingCycle.Lifetime),
    Pro("pro", "Pro", BillingCycle.Monthly),
    ProPlus("pro_plus", "Pro+", BillingCycle.Monthly),
    ProPlusYearly("pro_plus_yearly", "Pro+", BillingCycle.Yearly),
    ProPlusYearlySwapStakers("pro_plus_yearly_swap_stakers", "Pro+", BillingCycle.Yearly),
    ProYearly("pro_yearly", "Premium", BillingCycle.Yearly),
    ProYearlyMinus20("pro_yearly_minus_20", "Premium", BillingCycle.Yearly),
    ProYearlyMinus25("pro_yearly_minus_25", "Premium", BillingCycle.Yearly),
    PremiumYearly("premium_yearly", "Premium", BillingCycle.Yearly),
    PremiumMonthly("premium_monthly", "Premium", BillingCycle.Monthly),
    RemoveAds("remove_ads", "Remove Ads", BillingCycle.Lifetime),
    ProMinus20("pro_minus_20", "Premium", BillingCycle.Lifetime),
    ProMinus25("pro_minus_25", "Premium", BillingCycle.Lifetime),
    ProMinus50("pro_minus_50", "Premium", BillingCycle.Lifetime);

    /** The Play product type the plan is sold as; Basic is sold as neither and reports null. */
    val productType: PurchaseType?
        get() = when (billingCycle) {
            BillingCycle.None -> null
            BillingCycle.Lifetime -> PurchaseType.InApp
            BillingCycle.Monthly, BillingCycle.Yearly -> PurchaseType.Subs
        }

    /** Whether the plan has paid features: any but Basic and RemoveAds (as BillingUtils.isSubscribed). */
    fun isPaid(): Boolean = this != Basic && this != RemoveAds

    val billingPeriod: BillingPeriod
        get() = if (billingCycle == BillingCycle.Yearly) BillingPeriod.Annually else BillingPeriod.Monthly

    companion object {
        @JvmStatic
        fun fromProductId(productId: String?): PlanTier = entries.firstOrNull { it.value == productId } ?: Basic

        /**
         * The plan of the first purchase that is completed (pending ones grant nothing), or Basic.
         * The first purchase is also the one whose details BillingManager stores.
         */
        @JvmStatic
        fun fromPurchases(purchases: List<Purchase>): PlanTier = purchases
            .firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ?.products?.firstOrNull()
            .let(::fromProductId)
    }
}
