/*
 * Free-trial offers for the Pro+ pages: getAvailableOffers asks Play once for the offer tags on a
 * plan; observe tells them again after every plan refresh.
 */
package unnamed

class ProPlusViewModel : AppViewModel() {

    fun getAvailableOffers(plan: PlanTier, onOffers: (List<OfferTag>) -> Unit) =
        BillingManager.getInstance().fetchTrials(plan, onOffers)

    fun observe(plan: PlanTier, onOffers: (List<OfferTag>) -> Unit) =
        BillingManager.getInstance().observe(plan, onOffers)
}
