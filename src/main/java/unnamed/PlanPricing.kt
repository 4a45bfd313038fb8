/*
 * Builds the rows of a plan comparison table. Each product id gets its feature details and its
 * price for the chosen billing period, both from lazily created providers. Most plans use the
 * default row settings. Pro billed annually instead gets a colored primary price, no price mark,
 * and Pro and not-available labels. Ids outside the listed plans take Basic's details but keep
 * their own price.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

internal class PlanPricing {

    /**
     * Each provider is built on first use and then shared by every later call on this instance.
     */
    private val prices by lazy { PlanPriceProvider() }
    private val features by lazy { PlanDetailsProvider() }

    fun buildPlanItem(plan: PlanTier, planTime: BillingPeriod):TablePlanItem {
        return when(plan) {
            PlanTier.Basic -> {
                TablePlanItem(
                    plan = features.detailsFor(plan),
                    price = prices.priceFor(plan, planTime)
                )
            }
            PlanTier.Premium -> {
                TablePlanItem(
                    plan = features.detailsFor(plan),
                    price = prices.priceFor(plan, planTime)
                )
            }
            PlanTier.Pro -> {
                when(planTime) {
                    BillingPeriod.Monthly -> TablePlanItem(
                        plan = features.detailsFor(plan),
                        price = prices.priceFor(plan, planTime)
                    )
                    BillingPeriod.Annually -> {
                        TablePlanItem(
                            plan = features.detailsFor(plan),
                            price = prices.priceFor(plan, planTime),
                            isPrimaryPriceColored = true,
                            isMarkPrice = false,
                            primaryPlanString = DrawableLoader.getString(R.string.pro),
                            secondaryPlanString = DrawableLoader.getString(R.string.not_available)
                        )
                    }
                }
            }
            PlanTier.ProPlus -> {
                TablePlanItem(
                    plan = features.detailsFor(plan),
                    price = prices.priceFor(plan, planTime)
                )
            }
            else -> {
                TablePlanItem(
                    plan = features.detailsFor(PlanTier.Basic),
                    price = prices.priceFor(plan, planTime)
                )
            }
        }
    }

    /**
     * Keeps input order and duplicates: [Basic, Pro] yields a Basic row, then a Pro row. An empty
     * list yields an empty list.
     */
    fun buildPlanItems(plans: List<PlanTier>, planTime: BillingPeriod): List<TablePlanItem> {
        val items = mutableListOf<TablePlanItem>()
        plans.forEach { plan ->
            items.add(buildPlanItem(plan, planTime))
        }
        return items
    }
}
