/*
 * State of the benefits screen: the tab showing, the filter chosen on the filter screen, the
 * benefits it lets through (in its order) and what the user saved. refresh reloads the filtered
 * list (only the latest refresh's answer is shown, so an older one landing late can't overwrite
 * it); refreshBenefits also reloads the saved benefits and giveaways. All come from the app's
 * server for this device.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.common.core.model.benefits.FilterOptionsItem

class BenefitsViewModel(private val dm: DataManager) : AppViewModel() {

    var selectedTab by mutableStateOf(BenefitsTabType.BROWSE)

    var filter = FilterOptionsItem()

    var benefits by mutableStateOf(listOf<Benefit>())
        private set

    private var saved by mutableStateOf(SavedBenefitList(emptyList(), emptyList()))

    private val deviceId: String get() = dm.getUserProfile().deviceId

    private var lastRefresh = 0

    init {
        refreshBenefits()
    }

    fun isFilterBadgeVisible() = filter.isFiltered()

    fun savedBenefits() = saved

    fun resetFilter() {
        filter = FilterOptionsItem()
        refresh()
    }

    fun refresh() = (++lastRefresh).let { asked ->
        request {
            val partners = if (filter.isAllPartnersSelected) "" else filter.partners.joinToString(",")
            val found = dm.benefitsService().getBenefits(
                deviceId, filter.order.ifEmpty { BenefitsSortOrder.RecentlyAdded.key }, filter.plans.joinToString(","), partners
            ).data
            if (asked == lastRefresh) benefits = found
        }
    }

    fun refreshBenefits() {
        refresh()
        request {
            val all = dm.benefitsService().getBenefits(deviceId, BenefitsSortOrder.RecentlyAdded.key, "", "").data
            val giveaways = dm.giveawayRepo.fetchStatus(deviceId).items
            saved = SavedBenefitList(all.filter { it.saved }, giveaways.filter { it.saved })
        }
    }
}
