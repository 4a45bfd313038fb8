/*
 * Robolectric tests for how the stored plan tier sets limits, ads and the upgrade flags, and for
 * which tier BillingManager reports from purchases. The limits helper reads the alert, wallet,
 * connection and coin limits in that order, matching the expected lists. PlayWithPurchases is a
 * BillingClient subclass that answers at once from two lists of product ids. reportedPlan puts it
 * into a fresh BillingManager's private billingClient and purchasePlans fields by reflection
 * before asking for the current plan. The AppPrefs values written by one reportedPlan call, such
 * as the previous plan and the purchase token, are still there for the next call in the same test.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlanRulesTest {

    @Test
    fun freeUserGetsFreeLimitsAndAds() {
        // With nothing stored the plan is Basic, with the free limits 5, 1, 1 and 5 and ads shown.
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertFalse(PlanLimits.isAdFree())
        assertFalse(PlanLimits.isUnlimited())
        assertEquals(listOf(5, 1, 1, 5), limits())
        assertTrue(BillingUtils.isFreeUser() && BillingUtils.shouldShowProInvite() && !BillingUtils.hasProAccess())
    }

    @Test
    fun storedPlanLiftsTheLimitsItPaysFor() {
        // RemoveAds turns off ads only: the limits stay at the Basic values and the user still
        // counts as free.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.RemoveAds)
        assertTrue(PlanLimits.isAdFree())
        assertEquals(listOf(5, 1, 1, 5), limits())
        assertTrue(BillingUtils.isFreeUser())

        // ProMinus25 sets alerts to 100, wallets and connections to Int.MAX_VALUE and coins to 13,
        // and counts as premium but not as the highest plan.
        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProMinus25)
        assertTrue(PlanLimits.isAdFree() && PlanLimits.isUnlimited())
        assertEquals(listOf(100, Int.MAX_VALUE, Int.MAX_VALUE, 13), limits())
        assertTrue(BillingUtils.isPremium() && !BillingUtils.isHighestPlan() && !BillingUtils.isUpgradeEnabled())

        AppPrefs.getInstance().setCurrentPlan(PlanTier.ProPlusYearly)
        // ProPlusYearly must count as the highest plan with upgrade enabled, while isPremium is
        // expected to be false.
        assertTrue(BillingUtils.isHighestPlan() && BillingUtils.isUpgradeEnabled() && !BillingUtils.isPremium())
    }

    @Test
    fun unavailableBillingLeavesTheFreePlan() {
        // This stays null unless the listener is called.
        var reported: PlanTier? = null
        BillingManager.getInstance().addPlanListener { reported = it }
        BillingManager.getInstance().connect()
        BillingManager.getInstance().refresh()
        // Idling the looper runs any posted callbacks first, so the null report and the Basic plan
        // are checked after billing has had its chance to answer.
        ShadowLooper.idleMainLooper()

        assertNull(reported)
        assertEquals(PlanTier.Basic, AppPrefs.getPlan())
        assertFalse(PlanLimits.isAdFree())
    }

    /** Play answering with the purchases a test gives it (in-app ones, then subscriptions). */
    private class PlayWithPurchases(val inApp: List<String>, val subs: List<String>) : BillingClient() {
        /**
         * The purchase JSON carries the product id, an order id and a token made from that id, so
         * the tests can tell from the stored token which purchase was saved.
         */
        private fun purchase(product: String) = Purchase(
            """{"orderId":"GPA.$product","packageName":"com.oblabex.cryptocyrrency","productId":"$product",""" +
                """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$product","acknowledged":true}""", "signature")
        private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        override fun isReady() = true
        override fun queryPurchasesAsync(p: com.android.billingclient.api.QueryPurchasesParams, l: PurchasesResponseListener) = TODO()
        /**
         * The answer is synchronous: "inapp" returns the in-app list and any other type returns
         * the subscription list, so the listener has run before this call returns.
         */
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(ok, (if (type == "inapp") inApp else subs).map(::purchase))
        /**
         * Acknowledging reports OK at once.
         */
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = l.onAcknowledgePurchaseResponse(ok)
        /**
         * Setup reports OK at once, so the connection is ready straight away.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
        override fun getConnectionState() = TODO()
        override fun isFeatureSupported(feature: String) = TODO()
        override fun launchBillingFlow(a: android.app.Activity, p: com.android.billingclient.api.BillingFlowParams) = TODO()
        override fun showInAppMessages(a: android.app.Activity, p: com.android.billingclient.api.InAppMessageParams, l: com.android.billingclient.api.InAppMessageResponseListener) = TODO()
        override fun consumeAsync(p: com.android.billingclient.api.ConsumeParams, l: com.android.billingclient.api.ConsumeResponseListener) = TODO()
        override fun endConnection() = TODO()
        override fun launchPriceChangeConfirmationFlow(a: android.app.Activity, p: com.android.billingclient.api.PriceChangeFlowParams, l: com.android.billingclient.api.PriceChangeConfirmationListener) = TODO()
        override fun queryProductDetailsAsync(p: com.android.billingclient.api.QueryProductDetailsParams, l: com.android.billingclient.api.ProductDetailsResponseListener) = TODO()
        override fun queryPurchaseHistoryAsync(p: com.android.billingclient.api.QueryPurchaseHistoryParams, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchaseHistoryAsync(t: String, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
        override fun querySkuDetailsAsync(p: com.android.billingclient.api.SkuDetailsParams, l: com.android.billingclient.api.SkuDetailsResponseListener) = TODO()
    }

    private fun reportedPlan(inApp: List<String>, subs: List<String>): PlanTier? {
        val manager = BillingManager(ApplicationProvider.getApplicationContext())
        val play = PlayWithPurchases(inApp, subs)
        // The field names must match BillingManager's private fields; if one is renamed,
        // getDeclaredField throws NoSuchFieldException.
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(manager, play)
        // The plan list is built on the same client, so it queries the same purchases.
        BillingManager::class.java.getDeclaredField("purchasePlans").apply { isAccessible = true }.set(manager, PlanList(play))
        var reported: PlanTier? = null
        // The result is read right after the call, which depends on every client answer above
        // being synchronous.
        manager.loadCurrentPlan { reported = it }
        return reported
    }

    @Test
    fun inAppThenSubscriptionDecidesTheReportedPlan() {
        // With no purchases the reported plan is Basic.
        assertEquals(PlanTier.Basic, reportedPlan(emptyList(), emptyList()))
        // The in-app purchase pro_minus_25 gives ProMinus25 and stores its token as the purchase
        // item.
        assertEquals(PlanTier.ProMinus25, reportedPlan(listOf("pro_minus_25"), emptyList()))
        assertEquals("token-pro_minus_25", AppPrefs.getInstance().getPurchaseItem()?.billingToken)
        // When a pro subscription also exists it wins; ProMinus25 is kept as the previous plan and
        // the stored token becomes the subscription's.
        assertEquals(PlanTier.Pro, reportedPlan(listOf("pro_minus_25"), listOf("pro")))
        assertEquals(PlanTier.ProMinus25, AppPrefs.getInstance().getPreviousPlan())
        assertEquals("token-pro", AppPrefs.getInstance().getPurchaseItem()?.billingToken)
        // remove_ads on its own reports Basic, and together with a pro_plus subscription the
        // subscription's tier is reported.
        assertEquals(PlanTier.Basic, reportedPlan(listOf("remove_ads"), emptyList()))
        assertEquals(PlanTier.ProPlus, reportedPlan(listOf("remove_ads"), listOf("pro_plus")))
    }

    /**
     * The order here (alerts, wallets, connections, coins) is the order the expected lists follow.
     */
    private fun limits() = listOf(
        PlanLimits.getAlertLimit(), PlanLimits.getMaxWallets(), PlanLimits.getMaxConnections(), PlanLimits.getMaxCoins()
    )
}
