/*
 * Shows EmptyPreview when the view model has no saved benefits, and a BrowseItemsView list
 * otherwise. A clicked item's type is mapped to a SavedBenefit, which is passed to onItemSelected
 * together with the item.
 */
package unnamed

import androidx.compose.runtime.Composable
import unnamed.BenefitItem as BrowseItem
import unnamed.BenefitType as SavedBenefit
import unnamed.BenefitsViewModel as SavedBenefitsViewModel

class SavedBenefitsTab(
    private val activity: BaseFragment,
    private val benefitsVM: SavedBenefitsViewModel,
    private val onItemSelected: (action: SavedBenefit, BrowseItem) -> Unit
) {

    @Composable
    fun Content() {
        if (benefitsVM.savedBenefits().isEmpty()) {
            EmptyPreview(activity).Content()
        } else {
            BrowseItems()
        }
    }

    @Composable
    fun BrowseItems() {
        val isDarkTheme = activity.isNightMode()
        // The items are rebuilt from the view model's current list on every composition.
        val items = BrowseItem.fromSavedBenefits(benefitsVM.savedBenefits())
        BrowseItemsView().Content(items, isDarkTheme) {
          handleItemClick(it)
        }
    }

    private fun handleItemClick(item: BrowseItem) {
        val action = SavedBenefit.fromType(item.type())
        onItemSelected(action, item)
    }
}
