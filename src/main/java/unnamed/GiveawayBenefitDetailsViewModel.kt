/*
 * Holds Compose state for one giveaway's detail screen: the loaded item, the saved flag, the
 * participation state, eligibility, the email input and the time left. loadGiveaway fetches the
 * item and passes it to loadItem, which must run before any member that reads giveawayItem with
 * !!, because those throw while it is null. save, unsave and submitEmail run repository calls
 * inside execute, then update local state and flag BenefitsFragment for refresh. The labels and
 * giveawayType are derived from the item's tierValue.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import com.oblabex.cryptocyrrency.R
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import com.oblabex.cryptocyrrency.app.App
import java.time.LocalDate
import java.time.Period
import java.time.temporal.ChronoUnit

class GiveawayBenefitDetailsViewModel(private var dm: DataManager) : AppViewModel() {

    private val participationState =
        mutableStateOf<ParticipationState>(ParticipationState.Participate)
    private val giveawayItemState = mutableStateOf<GiveawayItem?>(null)
    private val isEligible = mutableStateOf(false)
    private val isSaved = mutableStateOf(false)
    private val dataManager: DataManager = dm
    override fun getDataManager(): DataManager = dm
    val emailValidator = ValidatedTextField(EmailValidator()) { App.appContext.getString(R.string.email_validation_error) }
    private val emailSubmitted = mutableStateOf(isEligible())
    private val timeRemaining = mutableStateOf(TimeRemaining())

    // Whole weeks left until the giveaway's server date
    val weeksRemaining: Long get() = ChronoUnit.WEEKS.between(LocalDate.now(), serverDate())
    // Days left until it
    val daysRemaining: Long get() = ChronoUnit.DAYS.between(LocalDate.now(), serverDate())
    /**
     * Only the Pro and Pro+ tiers get their own text; every other tier falls back to the generic
     * premium string.
     */
    val monthlySubscribeLabel: String
        get() = when (giveawayType) {
            PlanTier.ProPlus -> App.appContext.getString(R.string.subscribe_to_the_monthly_pro_plus_plan)
            PlanTier.Pro -> App.appContext.getString(R.string.subscribe_to_pro_plan)
            PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> "Subscribe to the annually Pro+ plan"
            PlanTier.Basic, PlanTier.ProYearly, PlanTier.ProYearlyMinus20, PlanTier.ProYearlyMinus25,
            PlanTier.PremiumYearly,
            PlanTier.PremiumMonthly,
            PlanTier.Premium,
            PlanTier.RemoveAds,
            PlanTier.ProMinus20,
            PlanTier.ProMinus25,
            PlanTier.ProMinus50 -> App.appContext.getString(R.string.premium)

        }
    val subscribeLabel: String
        get() = when (giveawayType) {
            PlanTier.ProPlus -> App.appContext.getString(R.string.subscribe_to_pro_plus)
            PlanTier.Pro -> "Subscribe to Pro"
            PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> "Subscribe to Annually Pro+"
            PlanTier.Basic, PlanTier.ProYearly, PlanTier.ProYearlyMinus20, PlanTier.ProYearlyMinus25,
            PlanTier.PremiumYearly,
            PlanTier.PremiumMonthly,
            PlanTier.Premium,
            PlanTier.RemoveAds,
            PlanTier.ProMinus20,
            PlanTier.ProMinus25,
            PlanTier.ProMinus50 -> App.appContext.getString(R.string.premium)
        }

    /**
     * Wraps the interval from computeDateInterval in a TimeRemaining, so, like serverDate, it
     * throws when no item is loaded.
     */
    private fun computeRemaining() = TimeRemaining.from(computeDateInterval())

    private fun serverDate() = TimeUtils.toDay(this.giveawayItem!!.date, TimeUtils.Kind.SERVER_DATE)

    fun computeDateInterval(): Period = Period.between(LocalDate.now(), this.serverDate())

    /**
     * Throws before an item is loaded; PlanTier.fromProductId maps the item's stored tierValue.
     */
    val giveawayType: PlanTier get() = PlanTier.fromProductId(this.giveawayItem!!.tierValue)

    // Alternative state to offer, or null when the giveaway is over, already on the user's plan or not open
    fun resolveParticipation(): ParticipationState? {
        // The checks run in order: ended, already on this plan, then the item's own state not
        // being Participate; only when all three pass is the current state's fallback returned.
        if (giveawayItem!!.isEnded()) {
            return null
        }
        if (AppPrefs.getPlan() == giveawayType) {
            return null
        }
        if (ParticipationState.from(giveawayItem!!) != ParticipationState.Participate) {
            return null
        }
        return participationState.value.fallback
    }

    fun isSaved() = isSaved.value

    fun setSaved(value: Boolean) {
        isSaved.value = value
    }

    fun save(completion: () -> Unit = {}) {
        // If saveGiveaway throws, the rest of the block is skipped, including completion and the
        // local flag updates.
        request {
            dataManager.giveawayRepo.saveGiveaway(
                giveawayItem!!.id.toString(),
                dataManager.getUserProfile().deviceId
            )
            // BenefitsFragment is flagged for refresh before the item's own saved field and the
            // observable isSaved are updated.
            BenefitsFragment.setDataRefresh(true)
            giveawayItem!!.saved = true
            isSaved.value = true
            completion()
            ToastUtils.show("saved Successfully")
        }
    }

    fun unsave(completion: () -> Unit = {}) {
        request {
            dataManager.giveawayRepo.unsaveGiveaway(
                giveawayItem!!.id.toString(),
                dataManager.getUserProfile().deviceId
            )
            BenefitsFragment.setDataRefresh(true)
            giveawayItem!!.saved = false
            isSaved.value = false
            completion()
            ToastUtils.show("unSave Successfully")
        }
    }

    fun submitEmail() {
        // Returns silently, with no feedback, unless the email is valid and the user is eligible.
        if (!canSubmitEmail) {
            return
        }

        // The request is built before the call; on the free plan it carries no order id.
        val request = GiveawayRequest(
            giveawayItem!!.id,
            dataManager.getUserProfile().deviceId,
            emailValidator.getText(),
            planId = dataManager.getUserProfile().planDetails?.orderId
        )

        request {
            val response = dataManager.giveawayRepo.submitRequest(request)
            if (response.isSuccess) {
                ToastUtils.show("submitEmail Successfully")
                BenefitsFragment.setDataRefresh(true)
                // The state advances to its override only on success; a failed response leaves all
                // state unchanged.
                syncParticipation()
            }
        }
    }

    fun loadGiveaway(
        deviceId: String = AppPrefs.getInstance().getBlockStoreUniqueValue(),
        giveawayId: String
    ) {
        // runBlocking blocks the calling thread. Because async is followed at once by await, the
        // fetch runs as a plain sequential call.
        runBlocking {
            request {
                val response = async {
                    dataManager.giveawayRepo.fetchEntry(deviceId, giveawayId)
                }.await()
                Logger.log(response.item.toString())
                loadItem(response.item)
            }
        }
    }

    fun loadItem(item: GiveawayItem) {
        // The item is set first because updateTimeRemaining, the saved flag and
        // ParticipationState.from all read it through giveawayItem!!.
        this.giveawayItem = item
        updateTimeRemaining()
        isSaved.value = giveawayItem!!.saved
        participationState.value = ParticipationState.from(giveawayItem!!)
        Logger.log(giveawayType.toString())
    }

    fun syncParticipation() {
        // A null override leaves the current state unchanged.
        participationState.value.override?.let {
            participationState.value = it
        }
    }

    fun updateTimeRemaining() {
        timeRemaining.value = this.computeRemaining()
    }

    fun updateEmailSubmitted() {
        // Unlike canSubmitEmail, this needs only eligibility and non-blank text; email validity is
        // not checked here.
        emailSubmitted.value = isEligible() && emailValidator.isNotBlank()
    }

    fun setEligible(value: Boolean) {
        isEligible.value = value
    }

    fun setEmailSubmitted(value: Boolean) {
        emailSubmitted.value = value
    }

    fun isEmailSubmitted() = emailSubmitted.value
    fun isEligible() = isEligible.value

    var giveawayItem: GiveawayItem?
        get() = giveawayItemState.value
        set(value) {
            giveawayItemState.value = value
        }

    fun getTimeRemaining() = timeRemaining.value

    fun setTimeRemaining(value: TimeRemaining) {
        timeRemaining.value = value
    }

    fun getParticipationState() = participationState.value

    fun setParticipationState(value: ParticipationState) {
        participationState.value = value
    }

    /**
     * Both conditions must hold; for example, a valid address from an ineligible user still makes
     * submitEmail return early.
     */
    private val canSubmitEmail: Boolean
        get() = emailValidator.isValid() && isEligible()

    val emailValidator1 get() = emailValidator

}
