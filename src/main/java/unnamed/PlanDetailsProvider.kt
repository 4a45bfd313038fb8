/*
 * The definition of each plan the plans table shows: Basic, Premium (DefaultAppSettings), Pro and
 * Pro+ (monthly or yearly). Any other plan is described as Basic.
 */
package unnamed

class PlanDetailsProvider {
    fun detailsFor(plan: PlanTier): PlanLimitProvider = when (plan) {
        PlanTier.Premium -> DefaultAppSettings()
        PlanTier.Pro -> ProPlan()
        PlanTier.ProPlus, PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> ProPlusPlan()
        else -> BasicPlan()
    }
}
