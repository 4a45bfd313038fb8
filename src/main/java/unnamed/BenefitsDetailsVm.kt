/*
 * View model that fetches benefit details and runs claim, save and unsave calls on the benefits
 * service, each wrapped in request, and hands every result to the caller's callback. The three
 * action methods follow one order: call the service, set the BenefitsFragment refresh flag, then
 * invoke the callback. currentPlan is read from AppPrefs once, when the view model is built.
 */
package unnamed

class BenefitsDetailsVm(
    private val dataManager: DataManager
) : AppViewModel() {

    /**
     * Computed once at construction and held in a val, so later calls return the same value.
     */
    val currentPlan = BenefitPlan.current(AppPrefs.getInstance())

    // The plan the user holds, as the benefits name plans.
    fun currentPlanType() = currentPlan

    fun getBenefitDetails(
        userId: String,
        benefitId: String,
        onComplete: (BenefitDetails) -> Unit
    ) {
        request {
            // Inside apply the service is the innermost receiver, so getBenefitDetails here calls
            // the service method, not this view model's method of the same name.
            dataManager.benefitsService().apply {
                val data = getBenefitDetails(benefitId = benefitId, userId = userId)
                onComplete.invoke(data)
            }
        }
    }

    /**
     * Claim, save and unsave all set the BenefitsFragment flag before onComplete runs, so the flag
     * is already set when the callback sees the result.
     */
    fun claimBenefit(
        userId: String,
        benefitId: String,
        onComplete: (BenefitActionResult) -> Unit
    ) {
        request {
            dataManager.benefitsService().apply {
                val data = claim(benefitId = benefitId, userId = userId)
                BenefitsFragment.setDataRefresh(true).also {
                    onComplete.invoke(data)
                }
            }
        }
    }

    fun saveBenefit(
        userId: String,
        benefitId: String,
        onComplete: (BenefitActionResult) -> Unit
    ) {
        request {
            dataManager.benefitsService().apply {
                // This resolves to the service's saveBenefit because apply makes the service the
                // innermost receiver; it is not a recursive call to this view model's saveBenefit.
                val data = saveBenefit(benefitId = benefitId, userId = userId)
                BenefitsFragment.setDataRefresh(true).also {
                    onComplete.invoke(data)
                }
            }
        }
    }

    fun unSaveBenefit(
        userId: String,
        benefitId: String,
        onComplete: (BenefitActionResult) -> Unit
    ) {
        request {
            dataManager.benefitsService().apply {
                // As with saveBenefit, this calls the service's unSaveBenefit, not this method.
                val data = unSaveBenefit(benefitId = benefitId, userId = userId)
                BenefitsFragment.setDataRefresh(true).also {
                    onComplete.invoke(data)
                }
            }
        }
    }
}
