/*
 * The price the plans table shows for a plan and billing period, from the plans PlanManager
 * stored when Play listed them: Basic is free; billed annually, Pro+ shows the yearly Pro+
 * product and Pro has no price (it is sold monthly only). A plan Play hasn't listed shows no price.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

class PlanPriceProvider {
    fun priceFor(plan: PlanTier, period: BillingPeriod): String {
        val product = when {
            plan == PlanTier.Basic -> return DrawableLoader.getString(R.string.free)
            period == BillingPeriod.Annually && plan == PlanTier.Pro -> return ""
            period == BillingPeriod.Annually && plan == PlanTier.ProPlus -> PlanTier.ProPlusYearly
            else -> plan
        }
        return PlanManager.default.findPlan(product)?.formattedPrice.orEmpty()
    }
}
