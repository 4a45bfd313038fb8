/*
 * Loads billing plans through a lazily built BillingManager, stores them as ProductInfo rows in
 * Realm and reads them back by product id. A shared instance comes from Koin through the
 * companion. The callback given to BillingManager records the plan, calls refreshCurrentPlan, then
 * invokes onSuccess, so onSuccess must be set before that callback fires to run.
 */
package unnamed

import com.android.billingclient.api.ProductDetails
import com.oblabex.cryptocyrrency.app.App

class PlanManager(private val dm: DataManager): AppViewModel() {
  companion object {
    /**
     * Resolved once when the companion is first touched, so PlanManager must already be registered
     * with Koin by then.
     */
    private val instance: PlanManager = KoinUtils.get(PlanManager::class.java)

    @JvmStatic
    val default: PlanManager get() = instance
  }

  override fun getDataManager() = dm

  /**
   * Left null, the billing callback skips it; it is never cleared after running.
   */
  var onSuccess: (() -> Unit)? = null

  internal val billingManager by lazy {
    BillingManager(App.appContext, { plan ->
      Analytics.record(plan)
      refreshCurrentPlan()
      onSuccess?.invoke()
    })
  }

  // An empty result triggers another load with a no-op completion
  fun fetchPlans(completion: (List<ProductInfo>) -> Unit = {}): Unit = billingManager.loadAllPlans { plans ->
    if (plans.isEmpty()) fetchPlans()
    else completion(toProductDetails(plans))
  }

  fun fetchCurrentPlan(completion: (PlanTier) -> Unit) = billingManager.loadCurrentPlan { plan ->
    completion(plan)
  }

  fun acknowledgeCurrentPlan() = billingManager.loadCurrentPlan { plan ->
    Analytics.record(plan)
  }

  /**
   * Returns the first stored row whose productId equals plan.value, or null if no plans have been
   * saved yet.
   */
  fun findPlan(plan: PlanTier): ProductInfo? =
    AnalyticsTracker.getRealm().where(ProductInfo::class.java).equalTo("productId", plan.value).findFirst()

  fun findPlanById(plan: PlanTier): ProductInfo? =
    AnalyticsTracker.getRealm().where(ProductInfo::class.java).equalTo("productId", plan.value).findFirst()

  fun fetchOfferTags(plan: PlanTier, onComplete: (List<OfferTag>) -> Unit) =
    billingManager.purchasePlan(plan) {
      // A null result or an empty offer list means onComplete is never called; unparseable tags
      // are dropped.
      it?.subscriptionOfferDetails?.takeIf(List<ProductDetails.SubscriptionOfferDetails>::isNotEmpty)?.flatMap {
        it.offerTags.mapNotNull(OfferTag.Companion::fromString)
      }?.let(onComplete)
    }

  // Stores the plans in Realm and returns them as product items
  private fun toProductDetails(plans: List<ProductDetailsItem>): List<ProductInfo> {
    val realm = AnalyticsTracker.getRealm()
    val storedPlans = arrayListOf<ProductInfo>()
    // All plans are written in one transaction, and the returned list holds the objects built
    // here, not Realm-managed copies.
    realm.executeTransaction {
      for (plan in plans) {
        val productInfo = ProductInfo()
        productInfo.description = plan.getDescription()
        productInfo.freeBillingPeriod = plan.getFreeBillingPeriod()
        productInfo.paidBillingPeriod = plan.getPaidBillingPeriod()
        productInfo.formattedPrice = plan.getFormattedPrice()
        productInfo.title = plan.getTitle()
        productInfo.localizedIn = plan.getLocalizedIn()
        productInfo.priceCurrencyCode = plan.getPriceCurrencyCode()
        productInfo.productId = plan.getProductId()
        productInfo.type = plan.getType()
        productInfo.skuDetailsToken = plan.getSkuDetailsToken()
        it.insertOrUpdate(productInfo)
        storedPlans.add(productInfo)
      }
    }
    return storedPlans
  }

  // The plan Play reports is stored, and the app's listeners told, by the shared BillingManager.
  private fun refreshCurrentPlan() = BillingManager.getInstance().refresh()
}
