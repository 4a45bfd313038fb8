/*
 * Holds a benefits filter screen's state in Compose observable properties and turns it into a
 * FilterOptionsItem. On creation, loadFilterOptions fetches the filter data through launchTask. It
 * then builds the plan list, the partner list and the sort order from that data, preselecting from
 * filterOptions. The UI edits these lists, and buildFilterOptions collects the current choices.
 * resetSelections clears plans, selects every partner and returns to the first order.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.common.core.model.benefits.FilterOptionsItem
import com.oblabex.cryptocyrrency.R
import java.util.concurrent.atomic.AtomicBoolean

class FilterBenefitsViewModel(private val dataManager: DataManager) :
    AppViewModel() {

    var filterData by mutableStateOf(FilterOptionsData())

    var plans by mutableStateOf(arrayListOf<FilterPlanItem>())

    var partners by mutableStateOf(arrayListOf<FilterPlanItem>())

    /**
     * Read once at construction; the plan equal to it gets a current-plan suffix.
     */
    private val currentPlan = BenefitPlan.current(AppPrefs.getInstance())

    var sortOrder by mutableStateOf(BenefitsSortOrder.RecentlyAdded.key)
    /**
     * Declared after partners, so it starts true on the still empty list.
     */
    var allSelected by mutableStateOf(checkAllSelected())

    /**
     * Its value when the fetch completes decides which order, plans and partners start selected.
     */
    var filterOptions = FilterOptionsItem()

    // Cleared whenever a partner choice changes on the partners page.
    val filterApplied = AtomicBoolean(true)

    init {
        loadFilterOptions()
    }

    private fun selectInitialOrder() {
        val orders = filterData.orders
        if (!orders.isNullOrEmpty()) {
            // Uses the saved order if set, else the first; e.g. orders [a, b] with saved b gives
            // b.
            val selectedOrder =
                if (filterOptions.order.isNotEmpty())
                    orders.indexOf(filterOptions.order).let {
                        orders.getOrElse(it) { orders[0] }
                    } else orders[0]
            sortOrder = selectedOrder
        }
    }

    private fun buildPartners() {

        partners = filterData.providers?.map {
            // Selected when selectPartners is true or the partner is in the saved list.
            var isSelected = filterOptions.selectPartners
            if (filterOptions.partners.contains(it))
                isSelected = true
            FilterPlanItem(
                title = it,
                isSelected = isSelected,
            )
        } as? ArrayList<FilterPlanItem> ?: arrayListOf()

        // Recomputed because the partner list was just replaced.
        allSelected = checkAllSelected()

    }

    private fun buildPlans() {
        plans = (filterData.plans?.map {
            val currentPlanSuffix = if (it == currentPlan) " (${DrawableLoader.getString(R.string.current_plan)})" else ""
            FilterPlanItem(
                title = it,
                subTitle = currentPlanSuffix,
                isSelected = filterOptions.plans.contains(it)
            )
        } as? ArrayList<FilterPlanItem> ?: arrayListOf()).apply {
            // Annual Pro+ is never listed; Premium is listed only for premium users
            removeIf { it.title == "annual_pro_plus" }
            if (!BillingUtils.isPremium()) {
                removeIf { it.title == "premium" }
            }
        }
    }

    fun checkAllSelected(): Boolean {
        // An empty partner list counts as all selected.
        if (partners.isEmpty()) return true
        return partners.all { it.isSelected }
    }

    /**
     * Copies allSelected onto every partner, so call it after toggling that flag.
     */
    fun applyAllSelectedState() {
        partners = partners.map {
            it.copy(isSelected = allSelected)
        }.toMutableList() as ArrayList<FilterPlanItem>
    }

    fun summarizeSelectedPartners(): String {

        val selectedItems = partners.filter { it.isSelected }
        val titles = selectedItems.map { it.title }
        // E.g. selected a, b, c, d gives "a, b, c...".
        return if (titles.size > 3)
            titles.take(3).joinToString(", ") + "..."
        else
            titles.joinToString(", ")
    }

    fun resetSelections() {
        // Assigning new lists, not editing items in place, lets Compose see the change.
        plans = plans.map {
            it.copy(isSelected = false)
        }.toMutableList() as ArrayList

        partners = partners.map {
            it.copy(isSelected = true)
        }.toMutableList() as ArrayList

        allSelected = true
        // Order resets only when at least one order exists.
        filterData.orders?.firstOrNull()?.let {
            sortOrder = it
        }
    }

    fun buildFilterOptions(): FilterOptionsItem {
        val selectedPlanTitles = plans.filter { it.isSelected }.map { it.title }
        val selectedPartners = partners.filter { it.isSelected }.map { it.title }

        // selectPartners is passed through unchanged from filterOptions.
        return FilterOptionsItem(
            order = sortOrder,
            plans = selectedPlanTitles as ArrayList,
            partners = selectedPartners as ArrayList,
            isAllPartnersSelected = allSelected,
            selectPartners = filterOptions.selectPartners
        )
    }

    fun loadFilterOptions() {
        request {
            val filterDataFlow = dataManager.benefitsService()
            val filterOptionsResponse = filterDataFlow.fetchFilterOptions()
            // Assigned before the builders because all of them read filterData.
            filterData = filterOptionsResponse.data
            buildPlans()
            buildPartners()
            selectInitialOrder()
        }
    }

}
