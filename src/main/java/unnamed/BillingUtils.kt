/*
 * Derives the user's subscription status from the stored plan tier. Each property re-reads
 * AppPrefs on every access, so results follow plan changes without caching. @JvmStatic exposes the
 * properties as static getters to Java callers.
 */
package unnamed

object BillingUtils {

    @JvmStatic
    val isAdsRemoved: Boolean
        get() = AppPrefs.plan in arrayOf(PlanTier.Basic,
            PlanTier.RemoveAds)

    /**
     * Any tier other than Basic and RemoveAds counts, so this is the exact complement of
     * isAdsRemoved.
     */
    @JvmStatic
    val isSubscribed: Boolean
        get() = AppPrefs.plan !in arrayOf(PlanTier.Basic,
            PlanTier.RemoveAds)

    @JvmStatic
    val isPremium: Boolean
        get() = AppPrefs.plan in arrayOf(
            PlanTier.ProYearly,
            PlanTier.ProYearlyMinus20,
            PlanTier.ProYearlyMinus25,
            PlanTier.PremiumYearly,
            PlanTier.PremiumMonthly,
            PlanTier.Premium,
            PlanTier.ProMinus20,
            PlanTier.ProMinus25,
            PlanTier.ProMinus50
        )

    private val PlanTier.isDiscounted: Boolean
        get() = when (this) {
            PlanTier.Basic, PlanTier.RemoveAds -> false

            PlanTier.ProYearly, PlanTier.ProYearlyMinus20, PlanTier.ProYearlyMinus25,
            PlanTier.PremiumYearly, PlanTier.PremiumMonthly, PlanTier.Pro,
            PlanTier.ProPlus, PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> false

            PlanTier.Premium, PlanTier.ProMinus20, PlanTier.ProMinus25, PlanTier.ProMinus50 -> true
        }

    @JvmStatic
    val isPro: Boolean
        get() = AppPrefs.plan == PlanTier.Pro

    @JvmStatic
    val isAnyProPlus: Boolean
        get() = isProPlus || isProPlusYearly

    @JvmStatic
    val isProPlus: Boolean
        get() = AppPrefs.plan == PlanTier.ProPlus

    @JvmStatic
    val isProPlusYearly: Boolean
        get() = AppPrefs.plan == PlanTier.ProPlusYearly || AppPrefs.plan == PlanTier.ProPlusYearlySwapStakers

    val isCurrentPlanDiscounted: Boolean
        get() = AppPrefs.instance.previousPlan.isDiscounted

}
