/*
 * The details of the purchase behind the current plan, stored in AppPrefs: its order id for
 * support, and its token, which an upgrade hands to Play as the purchase it replaces.
 */
package unnamed

import com.android.billingclient.api.Purchase

data class PlanDetails(
    val orderId: String?,
    val billingToken: String
) {
    companion object {
        @JvmStatic
        fun fromPurchase(purchase: Purchase) = PlanDetails(purchase.orderId, purchase.purchaseToken)
    }
}
