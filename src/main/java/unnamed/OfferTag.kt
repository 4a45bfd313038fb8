/*
 * The offer tags set on the Play subscription offers (free trials and promotional periods), each
 * with the plan it is offered on. fromString reads a tag from ProductDetails back; get lists the
 * tags a product may carry for a billing period, in the order they are preferred.
 */
package unnamed

enum class OfferTag(val offerTag: String, val plan: PlanTier) {
    Premium3Month("premium-3-month", PlanTier.ProPlus),
    ProPlus7Days("pro-plus-7-days", PlanTier.ProPlus),
    Pro7Days("pro-7-days", PlanTier.Pro),
    ProPlus1Year("pro-plus-1-year", PlanTier.ProPlusYearly),
    ProPlus6MonthsForSwapStakers("pro-plus-6-months-swap-stakers", PlanTier.ProPlusYearlySwapStakers);

    companion object {
        @JvmStatic
        fun fromString(tag: String): OfferTag? = entries.firstOrNull { it.offerTag == tag }

        @JvmStatic
        fun get(metaId: String, billingPeriod: BillingPeriod): List<OfferTag> =
            entries.filter { it.plan.value == metaId && it.plan.billingPeriod == billingPeriod }
    }
}
