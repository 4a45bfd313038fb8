/*
 * Asks a connected Play Billing client for the plans on sale and the purchases the user holds.
 * Every answer arrives through a callback; a failed query answers with an empty list (or null for
 * one product), so the caller sees no plan and no purchase.
 */
package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams

class PlanList(private val billingClient: BillingClient) {

    private fun PurchaseType.productType() = PurchaseType.PurchaseTypeValue.valueOf(name).value

    fun queryPurchases(type: PurchaseType, onResult: (List<Purchase>) -> Unit) {
        billingClient.queryPurchasesAsync(type.productType()) { result, purchases ->
            onResult(if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases else emptyList())
        }
    }

    // Play takes products of one type per query, so subscriptions and in-app products are asked
    // for one after the other and handed on together.
    fun queryPlans(onResult: (List<ProductDetails>) -> Unit) {
        queryProducts(PlanTier.entries.filter { it.productType == PurchaseType.Subs }) { subs ->
            queryProducts(PlanTier.entries.filter { it.productType == PurchaseType.InApp }) { inApp ->
                onResult(subs + inApp)
            }
        }
    }

    fun getPlanDetails(plan: PlanTier, onResult: (ProductDetails?) -> Unit) {
        if (plan.productType == null) onResult(null)
        else queryProducts(listOf(plan)) { onResult(it.firstOrNull()) }
    }

    private fun queryProducts(plans: List<PlanTier>, onResult: (List<ProductDetails>) -> Unit) {
        val products = plans.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.value)
                .setProductType(it.productType!!.productType())
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, details ->
            onResult(if (result.responseCode == BillingClient.BillingResponseCode.OK) details else emptyList())
        }
    }
}
