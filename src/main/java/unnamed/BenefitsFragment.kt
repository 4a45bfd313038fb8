/*
 * A fragment that shows one of three tabs (browse, giveaways, saved), chosen by the view model's
 * selectedTab, below a header that lists every tab type. A filter icon in the options menu opens a
 * filter activity with the current filter. A RESULT_OK result that carries a filter replaces the
 * view model's filter, updates the badge and refreshes. The toolbar filter and badge views exist
 * only after onCreateOptionsMenu, so visibility updates before then do nothing. Companion flags
 * let other code request a filter reset or data reload, which the next onResume applies once and
 * then clears.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.common.core.model.benefits.FilterOptionsItem
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.ui.benefits.filter.BenefitsFilterActivity

class BenefitsFragment : BaseComposeFragment() {
    private val benefitsViewModel = getKoinDi<BenefitsViewModel>()
    private val giveAwaysViewModel = getKoinDi<GiveAwaysViewModel>()
    /**
     * Both tab objects are built once per fragment and reused on every recomposition, while the
     * saved tab is rebuilt on each one.
     */
    private val giveAwaysTab = GiveAwaysTab(this, giveAwaysViewModel)
    private val benefitsTab = BenefitsTab(this, benefitsViewModel)
    private var filterView: ImageView? = null
    private var badgeView: ImageView? = null
    /**
     * Registered in a property initializer, so it runs before the fragment is created, as the
     * activity-result API requires.
     */
    private val filterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onFilterResult(it) }

    @Composable
    override fun ScreenContent() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BenefitsHeader(benefitsViewModel, tabs()).Content()

            renderSelectedTab()
            Spacer(modifier = Modifier.height(10.dp))
        }
    }

    @Composable
    private fun renderSelectedTab() {
        when (benefitsViewModel.selectedTab) {
            BenefitsTabType.BROWSE -> benefitsTab.Content()
            BenefitsTabType.GIVEAWAYS -> giveAwaysTab.Content()
            // Item actions from the saved list go through onItemAction, which hands each item to
            // the browse or giveaway tab that owns its kind.
            BenefitsTabType.SAVED -> SavedBenefitsTab(this, benefitsViewModel, ::onItemAction).Content()
        }
        // Runs during composition, so the toolbar icons follow the selected tab each time this
        // recomposes.
        updateTabVisibility()
    }

    private fun updateTabVisibility() {
        // filterView stays null until the options menu is built, so earlier compositions skip
        // this.
        if (filterView != null) {
            val visibility =
                when (benefitsViewModel.selectedTab) {
                    // Only the browse list is filtered. For example, switching to SAVED hides both
                    // the filter icon and the badge.
                    BenefitsTabType.BROWSE -> View.VISIBLE
                    BenefitsTabType.GIVEAWAYS -> View.GONE
                    BenefitsTabType.SAVED -> View.GONE
                }
            filterView?.visibility = visibility
            badgeView?.visibility = visibility
        }
    }

    private fun onItemAction(type: BenefitType, item: BenefitItem) {
        when (type) {
            BenefitType.GiveAway -> giveAwaysTab.onItemAction(item)
            // Benefit items pass only their nested benefit, while giveaways pass the whole item.
            BenefitType.Benefit -> benefitsTab.onItemAction(item.benefit)
        }
    }

    override fun onResume() {
        super.onResume()
        // The filter reset runs before the list refresh, and each flag is cleared after use so it
        // acts only once.
        if (pendingFilterReset) {
            benefitsViewModel.resetFilter()
            pendingFilterReset = false
        }
        if (pendingDataRefresh) {
            giveAwaysViewModel.refreshGiveaways()
            benefitsViewModel.refreshBenefits()
            pendingDataRefresh = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by other fragments or by earlier calls before this menu is inflated.
        menu.clear()
        val filterActionView =
            LayoutInflater.from(requireContext()).inflate(
                R.layout.filter_icon_with_blue_badge,
                null,
                false
            )
        inflater.inflate(R.menu.filter_benefit_menu, menu)
        menu.findItem(R.id.itemFilter).actionView = filterActionView
        // With a custom action view, the menu item's own click does not fire, so the listener goes
        // on the view.
        filterActionView.setOnClickListener { onFilterClick(it) }
        badgeView = filterActionView.findViewById(R.id.ivBadge)
        filterView = filterActionView.findViewById(R.id.ivFilter)
        // The badge reflects the current filter as soon as the menu is built.
        updateBadgeVisibility()
    }

    private fun updateBadgeVisibility() {
        badgeView?.visibility = if (
            benefitsViewModel.isFilterBadgeVisible()
        ) View.VISIBLE else View.GONE
    }

    private fun openFilter() {
        val intent = Intent(requireContext(), BenefitsFilterActivity::class.java).apply {
            // Same key that applyFilterResult reads back from the result.
            putExtra("filter_Item_Key", benefitsViewModel.filter)
        }
        filterLauncher.launch(intent)
    }

    private fun applyFilterResult(result: ActivityResult) {
        // If the result has no data or no filter extra, the current filter is kept.
        val filter = result.data?.getParcelableExtra<FilterOptionsItem>(
            "filter_Item_Key"
        )
        if (filter != null) {
            benefitsViewModel.filter = filter
            updateBadgeVisibility()
            benefitsViewModel.refresh()
        }
    }

    private fun onFilterResult(result: ActivityResult) {
        // A cancelled or failed filter screen leaves the filter and the lists unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            applyFilterResult(result)
        }
    }

    private fun onFilterClick(view: View) {
        openFilter()
    }

    // The tabs of the screen's header, in their order.
    private fun tabs() = BenefitsTabType.entries

    companion object {
        /**
         * These flags are shared by all instances and persist across fragment recreation for as
         * long as the process lives.
         */
        private var pendingFilterReset = false
        private var pendingDataRefresh = false
        fun setFilterReset(value: Boolean) {
            pendingFilterReset = value
        }

        fun setDataRefresh(value: Boolean) {
            pendingDataRefresh = value
        }
    }
}
