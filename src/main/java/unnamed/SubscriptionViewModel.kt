/*
 * State of the plans comparison screen: the billing period chosen (monthly until a tab is picked),
 * the plan columns for it (Premium only for those who hold it), the feature rows, and the plan
 * the user holds. Created with the screen, it has Play's plans and prices stored for the table;
 * observeTrialPlans tells the free-trial offers of a plan, again after every plan refresh.
 */
package unnamed

class SubscriptionViewModel : AppViewModel() {

    var billingPeriod: BillingPeriod = BillingPeriod.Monthly

    val plans: List<TablePlanItem>
        get() = PlanPricing().buildPlanItems(
            if (BillingUtils.isPremium()) listOf(PlanTier.Basic, PlanTier.Premium, PlanTier.Pro, PlanTier.ProPlus)
            else listOf(PlanTier.Basic, PlanTier.Pro, PlanTier.ProPlus),
            billingPeriod
        )

    val features: List<PlanFeatureItem> = PlanFeatureItem.rows

    init {
        PlanManager.default.fetchPlans()
    }

    fun getCurrentProductId(): PlanTier = AppPrefs.getPlan()

    fun observeTrialPlans(plan: PlanTier, onTrials: (List<OfferTag>) -> Unit) =
        BillingManager.getInstance().observe(plan, onTrials)
}
