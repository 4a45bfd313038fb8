/*
 * Starts the Play purchase flow for one PurchaseRequest from an activity: it checks that Play
 * services are there, looks up the product, picks the offer, and for an upgrade hands Play the
 * token of the purchase it replaces. The result comes back to BillingManager.onPurchasesUpdated.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PurchaseHandler(
    private val activity: Activity,
    private val billingClient: BillingClient,
    private val plans: PlanList
) {
    /**
     * queryPlans runs only when Play services report SUCCESS and the billing client is ready. Both
     * failure paths show the same toast, and nothing here connects the client or retries.
     */
    fun purchase(purchaseItem: PurchaseRequest) {

        if (checkPlayServices()) {
            if (billingClient.isReady) {
                queryPlans(purchaseItem)
            } else {
                showToast("Please Confirm that Google Service is installed !")
            }
        } else {
            showToast("Please Confirm that Google Service is installed !")
        }

    }

    /**
     * For any status other than SUCCESS, it shows the error dialog that GoogleApiAvailability
     * returns for that status, if one is returned, and then reports false.
     */
    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(activity)

        if (status == ConnectionResult.SUCCESS) return true

        val dialog: Dialog? = apiAvailability.getErrorDialog(activity, status, 62991)
        dialog?.show()

        return false
    }

    /**
     * The result arrives in the callback. A null product shows an error toast, New launches the
     * flow directly, and Upgrade first goes through onProductDetails to add the old purchase
     * token. Any other purchase type does nothing.
     */
    private fun queryPlans(purchaseItem: PurchaseRequest) {
        plans.getPlanDetails(purchaseItem.productId) { product ->
            when {
                product == null -> showToast("Error! Is Google Play installed? Are you signed in your Google account?")
                purchaseItem.purchaseType == PurchaseSource.New -> launchBillingFlow(purchaseItem, product)
                purchaseItem.purchaseType == PurchaseSource.Upgrade -> onProductDetails(purchaseItem, product)
                else -> {}
            }
        }
    }

    /**
     * Returns an empty string, which means no offer token is set, when the product type is
     * unknown, is in-app, or has no subscription offers. Otherwise it picks one offer by tag and
     * returns its token.
     */
    private fun resolveOfferToken(
        purchaseItem: PurchaseRequest,
        productDetails: ProductDetails,
    ): String {
        val type = PurchaseType.PurchaseTypeValue.findById(productDetails.productType)
            ?: return ""

        if (type.isInApp()) return ""

        val offer = productDetails.subscriptionOfferDetails
            ?: return ""

        if (offer.isEmpty()) return ""

        val featureTags = OfferTag.get(
            metaId = productDetails.productId,
            billingPeriod = purchaseItem.productId.billingPeriod,
        )

        // The order of the list from OfferTag.get sets the priority. The chosen tag is the first
        // candidate found in any offer. For example, with candidates [A, B] and offers tagged [C]
        // and [B], B is chosen.
        val featureTag = featureTags.firstOrNull {
            offer.any { tag -> it.offerTag in tag.offerTags }
        }

        // Takes the first offer that lists the chosen tag, so with several matches the order of
        // subscriptionOfferDetails decides.
        val targetOffer = offer.firstOrNull {
            featureTag?.offerTag in it.offerTags
        }

        // When no offer matches, the user sees a toast, but the empty token is still returned and
        // the flow still launches without an offer token.
        if (targetOffer == null) {
            showToast("Google Service has a problem , please try later !")

        } else {
            logMessage("Trial: ${featureTag!!.name}")
        }

        return targetOffer?.offerToken ?: ""
    }

    /**
     * The token of the purchase being replaced is read from AppPrefs. When nothing is stored, an
     * empty token is used. The replacement mode is given as the literal 2.
     */
    private fun onProductDetails(purchaseItem: PurchaseRequest, productDetails: ProductDetails) {

        val oldPlanToken = AppPrefs.getInstance().getPurchaseItem()?.billingToken ?: ""

        val updateParams = BillingFlowParams.SubscriptionUpdateParams
            .newBuilder()
            .setOldPurchaseToken(oldPlanToken)
            .setReplaceProrationMode(2)
            .build()

        launchBillingFlow(purchaseItem, productDetails, updateParams)
    }

    private fun launchBillingFlow(
        purchaseItem: PurchaseRequest,
        productDetails: ProductDetails,
        updateParams: BillingFlowParams.SubscriptionUpdateParams? = null
    ) {
        // Both new and upgrade launches resolve an offer token. It is set on the product params
        // only when it is non-empty, and update params are attached only on the upgrade path.
        val offerToken = resolveOfferToken(purchaseItem, productDetails)


        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails)
                .apply { if (offerToken.isNotEmpty()) setOfferToken(offerToken) }
                .build()
        )
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .apply { if (updateParams != null) setSubscriptionUpdateParams(updateParams) }
            .build()

        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Every message shown to the user on a failure goes through this long toast on the handler's
     * activity.
     */
    private fun showToast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

    private fun logMessage(message: String) = Log.d("PurchaseHandler", message)
}
