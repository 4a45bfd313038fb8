/*
 * The plan the user holds, named as the benefits and their filters name plans: basic, premium,
 * pro, pro_plus or annual_pro_plus (SubscriptionTier's values).
 */
package unnamed

object BenefitPlan {
    fun current(prefs: AppPrefs): String = when (prefs.getCurrentPlan()) {
        PlanTier.Pro -> SubscriptionTier.Pro
        PlanTier.ProPlus -> SubscriptionTier.ProPlus
        PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> SubscriptionTier.AnnualProPlus
        PlanTier.Basic, PlanTier.RemoveAds -> SubscriptionTier.Basic
        else -> SubscriptionTier.Premium
    }.value
}
