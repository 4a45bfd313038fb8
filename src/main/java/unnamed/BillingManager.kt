/*
 * Wraps a Play Billing client to read which plan the user holds, list purchasable plans, and start
 * or handle purchases. Public calls go through runWhenConnected, which connects the client when
 * needed, then delegate to PlanList. The client reports new purchases back through
 * onPurchasesUpdated, which stores plan details in AppPrefs, notifies onPurchaseUpdated and
 * acknowledges them. Loading the current plan chains two queries, in-app products first and then
 * subscriptions, and the subscription step decides which plan is reported. The client and PlanList
 * are built in init, so every method can use them from construction on. The shared instance from
 * getInstance is the app's: refresh stores the plan Play reports as the current plan, applies the
 * paid plan's preferences the first time one is set up, and tells the plan listeners and trial
 * observers; a new purchase on it runs refresh again.
 */
package unnamed

import android.app.Activity
import android.content.Context
import app.common.data.network.AppApiKey
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

internal class BillingManager(
    private val context: Context,
    private val onPurchaseUpdated: (planTier: PlanTier) -> Unit = {}
) : PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    private lateinit var purchasePlans: PlanList
    private val planListeners = CopyOnWriteArrayList<(PlanTier) -> Unit>()
    private val trialObservers = CopyOnWriteArrayList<Pair<PlanTier, (List<OfferTag>) -> Unit>>()

    init {
        initBillingClient()
    }

    // Acknowledges only purchases not yet acknowledged. The tier goes to the acknowledgement
    // callback, which runs whatever the billing result is.
    private fun acknowledgePurchase(purchase: Purchase, currentPlan: PlanTier?) {
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                onPromoAcknowledged(currentPlan, result)
            }
        }
    }

    private fun onPromoAcknowledged(
        plan: PlanTier?,
        result: BillingResult
    ) {
        // Every acknowledged tier is logged as a promo-code purchase. A null tier logs nothing.
        if (plan != null) {
            Analytics.logEventWithBuilder(
                UpgradeEvent.PromoCodePurchase
            ) { putString(AnalyticsParam.Code, plan.value) }
            // Only this tier also posts the stored device value and code as JSON, with the app's
            // API key as the bearer token.
            if (plan == PlanTier.ProPlusYearlySwapStakers) {
                val client = OkHttpClient()
                val json = JSONObject().apply {
                    put("device_id", AppPrefs.getInstance().getBlockStoreUniqueValue())
                    put("code", AppPrefs.getInstance().getAppsFlyerSub1())
                }

                val mediaType = "application/json; charset=utf-8".toMediaType()
                val body = json.toString().toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(ApiHosts.url("https://alerts-v2.example/api/promos/use-code"))
                    .header(
                        "Authorization",
                        "Bearer ${AppApiKey(AppPrefs.getInstance()).getApiKey()}"
                    )
                    .post(body)
                    .build()

                // The call runs synchronously, and any exception, including a network error, is
                // swallowed, so a failed report has no further effect.
                try {
                    client
                        .newCall(request)
                        .execute()
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun loadInAppPurchases(
        onLoad: (PlanTier) -> Unit
    ) {
        // Reduces the in-app purchases to one tier. That tier and the first in-app purchase (null
        // when there is none) go to the subscription query, which makes the final call to onLoad.
        purchasePlans.queryPurchases(PurchaseType.InApp) { inAppPurchases ->
            val inAppSubs = PlanTier.fromPurchases(inAppPurchases)
            val purchase = inAppPurchases.getOrNull(0)
            querySubscriptions(inAppSubs, purchase, onLoad)
        }
    }

    // Runs onSetup at once when the client is ready. Otherwise it connects first and runs onSetup
    // only if setup returns OK. On any other response code the request is dropped and its callback
    // never fires.
    private fun runWhenConnected(onSetup: () -> Unit) {
        if (billingClient.isReady) {
            onSetup()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        onSetup()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // The connection is started again on the next request.
                }
            })
        }
    }

    // The when is exhaustive, so adding a PlanTier value breaks compilation until it is mapped
    // here. Only Premium, ProMinus20, ProMinus25 and ProMinus50 count as premium.
    private fun isPremiumPlan(plan: PlanTier): Boolean {
        return when (plan) {
            PlanTier.Premium -> true
            PlanTier.Basic -> false
            PlanTier.Pro -> false
            PlanTier.ProPlus -> false
            PlanTier.ProPlusYearly -> false
            PlanTier.ProPlusYearlySwapStakers -> false
            PlanTier.ProYearly -> false
            PlanTier.ProYearlyMinus20 -> false
            PlanTier.ProMinus20 -> true
            PlanTier.PremiumYearly -> false
            PlanTier.PremiumMonthly -> false
            PlanTier.RemoveAds -> false
            PlanTier.ProYearlyMinus25 -> false
            PlanTier.ProMinus25 -> true
            PlanTier.ProMinus50 -> true
        }
    }

    // Purchases without products are ignored. The purchase is reported once. PlanDetails is built
    // from the whole purchase, so each iteration stores the same details, while the listener and
    // the acknowledgement run once per product.
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.products.isNotEmpty()) {
            val purchaseReporter = PurchaseReporter()
            purchaseReporter.report(context, purchase)
            purchase.products.forEach { productId ->
                val plan = PlanTier.fromProductId(productId)
                val planDetails = PlanDetails.fromPurchase(purchase)
                AppPrefs.getInstance().setPurchaseItem(planDetails)
                onPurchaseUpdated(plan)
                acknowledgePurchase(purchase, plan)
            }
        }
    }

    // Decides the reported plan. With no subscriptions and a Basic in-app tier, the result is
    // Basic. A premium in-app tier wins when subscriptions resolve to Basic. Otherwise the
    // subscription tier is reported. Example: in-app ProMinus25 with subscriptions resolving to
    // Basic reports ProMinus25. In-app ProMinus25 with a Pro subscription reports Pro and keeps
    // ProMinus25 as previousPlan.
    private fun querySubscriptions(
        inAppSubs: PlanTier,
        premiumPurchase: Purchase?,
        onLoadCurrentPlan: (PlanTier) -> Unit
    ) {
        purchasePlans.queryPurchases(PurchaseType.Subs) { subsPurchases ->
            if (subsPurchases.isEmpty() && inAppSubs == PlanTier.Basic) {
                onLoadCurrentPlan(PlanTier.Basic)
                return@queryPurchases
            }

            val plan = PlanTier.fromPurchases(subsPurchases)
            val isPremium = isPremiumPlan(inAppSubs)

            // Override the current plan display by the premium plan
            // when no subscription plan is active

            if (isPremium && plan == PlanTier.Basic) {
                // The in-app purchase supplies the stored details, and its tier is also remembered
                // as previousPlan.
                val planDetails = PlanDetails.fromPurchase(premiumPurchase!!)
                AppPrefs.getInstance().setPurchaseItem(planDetails)
                AppPrefs.getInstance().setPreviousPlan(inAppSubs)
                onLoadCurrentPlan(inAppSubs)
                return@queryPurchases
            }

            // Save the previous plan in an extra field
            if (isPremium) {
                AppPrefs.getInstance().setPreviousPlan(inAppSubs)
            }

            // Stored details always come from the first subscription purchase, even when several
            // exist. An in-app tier that is neither Basic nor premium (Remove Ads) can arrive with
            // no subscription at all; then nothing is stored.
            subsPurchases.firstOrNull()?.let { AppPrefs.getInstance().setPurchaseItem(PlanDetails.fromPurchase(it)) }
            onLoadCurrentPlan(plan)
        }
    }

    // Looks up the Pro and ProPlus entries by product ID. String templating turns a missing entry
    // into the text null rather than clearing the stored price.
    private fun savePlanPrices(availablePlans: List<ProductDetailsItem>) {
        val pro = availablePlans
            .firstOrNull { plan -> plan.getProductId() == PlanTier.Pro.value }
        val proPlus = availablePlans
            .firstOrNull { plan -> plan.getProductId() == PlanTier.ProPlus.value }
        AppPrefs.getInstance().setProPlanPrice("${pro?.getFormattedPrice()}")
        AppPrefs.getInstance().setProPlusPlanPrice("${proPlus?.getFormattedPrice()}")
    }

    private fun initBillingClient() {
        // Uses the application context from AppContext, not the constructor's context.
        // Registering this manager as listener routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(AppContext.get()
        ).apply {
            setListener(this@BillingManager)
            enablePendingPurchases()
        }.build()
        // PlanList wraps the client, so it must be created after the client is built.
        purchasePlans = PlanList(billingClient)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, allPurchases: List<Purchase>?) {
        // Only an OK result with a non-null list is processed. Within it, only purchases that pass
        // SyncHelper's check and are PURCHASED are handled, so pending ones are skipped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && allPurchases != null) {
            allPurchases.forEach { purchase ->
                if (SyncHelper.isValidPurchase(purchase) &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                ) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    fun purchasePlan(plan: PlanTier, onComplete: (ProductDetails?) -> Unit) {
        // Unlike the other public calls, this one does not go through runWhenConnected.
        purchasePlans.getPlanDetails(plan) { onComplete(it) }
    }

    fun loadAllPlans(onLoadAllPlans: (List<ProductDetailsItem>) -> Unit) {
        runWhenConnected {
            purchasePlans.queryPlans { productDetails ->
                val availablePlans = ProductDetailsItem.fromProductDetailsList(productDetails)
                // Callers receive the plans before their prices are saved to AppPrefs.
                onLoadAllPlans(availablePlans)
                savePlanPrices(availablePlans)
            }
        }
    }

    fun queryPurchases(type: PurchaseType, onComplete: (List<Purchase>) -> Unit) {
        runWhenConnected {
            purchasePlans.queryPurchases(type) { onComplete(it) }
        }
    }

    fun loadCurrentPlan(onLoadCurrentPlan: (PlanTier) -> Unit) {
        runWhenConnected {
            loadInAppPurchases(onLoadCurrentPlan)
        }
    }

    fun launchPurchase(
        activity: Activity,
        purchaseItem: PurchaseRequest
    ) {
        runWhenConnected {
            // A new PurchaseHandler is built for each launch. The purchase result arrives later
            // through onPurchasesUpdated.
            val handler = PurchaseHandler(activity, billingClient, purchasePlans)
            handler.purchase(purchaseItem)
        }
    }

    // Starts the connection early, so the first refresh finds the client ready.
    fun connect() = runWhenConnected {}

    fun refresh() = loadCurrentPlan { plan ->
        val prefs = AppPrefs.getInstance()
        prefs.setCurrentPlan(plan)
        ProUtils.cache(plan)
        // The paid plan's preferences are applied once, when a paid plan is first set up.
        if (BillingUtils.isSubscribed() && prefs.isSetupPlanFirstTime()) {
            DefaultAppSettings().applyDefaultPreferences()
            prefs.setSetupPlanFirstTime(false)
        }
        planListeners.forEach { it(plan) }
        trialObservers.forEach { (observed, onTrials) -> fetchTrials(observed, onTrials) }
    }

    fun addPlanListener(listener: (PlanTier) -> Unit) {
        planListeners.add(listener)
    }

    // The offer tags Play lists on the plan's offers; tags the app doesn't know are dropped.
    fun fetchTrials(plan: PlanTier, onTrials: (List<OfferTag>) -> Unit) = runWhenConnected {
        purchasePlans.getPlanDetails(plan) { details ->
            onTrials(details?.subscriptionOfferDetails.orEmpty().flatMap { it.offerTags }.mapNotNull(OfferTag::fromString))
        }
    }

    // Like fetchTrials, then again after every refresh.
    fun observe(plan: PlanTier, onTrials: (List<OfferTag>) -> Unit) {
        trialObservers.add(plan to onTrials)
        fetchTrials(plan, onTrials)
    }

    companion object {
        private val shared by lazy {
            BillingManager(AppContext.get()) { getInstance().refresh() }
        }

        @JvmStatic
        fun getInstance(): BillingManager = shared
    }
}
