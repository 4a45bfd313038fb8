/*
 * Starts the purchase a deep link or promo code asks for: the SwapStakers source buys the yearly
 * Pro+ plan with its 6-month offer, the others buy Pro+. A Pro subscriber upgrades, anyone else
 * buys new, as on the Pro+ landing page.
 */
package unnamed

import android.app.Activity

class PurchaseLauncher(private val activity: Activity) {

    fun launch(source: PurchaseSource) {
        val type = if (BillingUtils.isPro()) PurchaseSource.Upgrade else PurchaseSource.New
        val request = if (source == PurchaseSource.AnnualProPlusSwapStaker) {
            PurchaseRequest(PlanTier.ProPlusYearlySwapStakers, type, OfferTag.ProPlus6MonthsForSwapStakers)
        } else {
            PurchaseRequest(PlanTier.ProPlus, type)
        }
        BillingManager.getInstance().launchPurchase(activity, request)
    }
}
