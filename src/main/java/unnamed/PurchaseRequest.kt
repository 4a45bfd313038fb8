/*
 * One purchase to start: the plan, whether it is new or an upgrade, and the offer asked for.
 */
package unnamed

data class PurchaseRequest @JvmOverloads constructor(
    val productId: PlanTier,
    val purchaseType: PurchaseSource,
    val offerTag: OfferTag? = null
)
