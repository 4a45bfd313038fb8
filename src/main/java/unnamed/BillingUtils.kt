/*
 * Derives the user's subscription status from the stored plan tier. Each check re-reads
 * AppPrefs on every call, so results follow plan changes without caching. @JvmStatic exposes the
 * checks as static methods to Java callers.
 */
package unnamed

object BillingUtils {

    @JvmStatic
    fun isAdsRemoved(): Boolean = AppPrefs.getPlan() in arrayOf(PlanTier.Basic,
            PlanTier.RemoveAds)

    /**
     * Any tier other than Basic and RemoveAds counts, so this is the exact complement of
     * isAdsRemoved.
     */
    @JvmStatic
    fun isSubscribed(): Boolean = AppPrefs.getPlan() !in arrayOf(PlanTier.Basic,
            PlanTier.RemoveAds)

    @JvmStatic
    fun isPremium(): Boolean = AppPrefs.getPlan() in arrayOf(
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
    fun isPro(): Boolean = AppPrefs.getPlan() == PlanTier.Pro

    @JvmStatic
    fun isAnyProPlus(): Boolean = isProPlus() || isProPlusYearly()

    @JvmStatic
    fun isProPlus(): Boolean = AppPrefs.getPlan() == PlanTier.ProPlus

    @JvmStatic
    fun isProPlusYearly(): Boolean = AppPrefs.getPlan() == PlanTier.ProPlusYearly || AppPrefs.getPlan() == PlanTier.ProPlusYearlySwapStakers

    val isCurrentPlanDiscounted: Boolean
        get() = AppPrefs.getInstance().getPreviousPlan().isDiscounted

    // The checks below are the ones the screens ask for by what they gate. Each is one of the plan
    // groups above: a paid plan (isSubscribed), the top plan (any Pro+), a discounted premium
    // plan, or a subscription that Play can upgrade.

    /** The top plan includes every feature, so nothing is left to upgrade to. */
    @JvmStatic
    fun isAllPlans(): Boolean = isAnyProPlus()

    @JvmStatic
    fun isHighestPlan(): Boolean = isAnyProPlus()

    @JvmStatic
    fun hasActivePlan(): Boolean = isSubscribed()

    @JvmStatic
    fun hasProAccess(): Boolean = isSubscribed()

    @JvmStatic
    fun hasExchangePairs(): Boolean = isSubscribed()

    @JvmStatic
    fun isDefaultEnabled(): Boolean = isSubscribed()

    @JvmStatic
    fun isAlertsTabEnabled(): Boolean = isSubscribed()

    @JvmStatic
    fun shouldHidePortfolioBanner(): Boolean = isSubscribed()

    @JvmStatic
    fun isFreeUser(): Boolean = !isSubscribed()

    @JvmStatic
    fun isFreeVersion(): Boolean = !isSubscribed()

    @JvmStatic
    fun hasFreePlan(): Boolean = !isSubscribed()

    @JvmStatic
    fun isFeatureLocked(): Boolean = !isSubscribed()

    @JvmStatic
    fun shouldShowProInvite(): Boolean = !isSubscribed()

    /** The 3-month Pro+ offer is made to premium holders. */
    @JvmStatic
    fun isProPlusEnabled(): Boolean = isPremium()

    /** Premium holders see the extra premium column, so the plan headers are made smaller. */
    @JvmStatic
    fun isCompactLayout(): Boolean = isPremium()

    /** Only a subscription (monthly or yearly) has a purchase that Play can replace. */
    @JvmStatic
    fun isUpgradeEnabled(): Boolean =
        AppPrefs.getPlan().billingCycle in arrayOf(BillingCycle.Monthly, BillingCycle.Yearly)
}
