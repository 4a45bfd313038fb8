/*
 * Shows EmptyPreview when the view model has no saved benefits, and a BrowseItemsView list
 * otherwise. A clicked item's type is mapped to a BenefitType, which is passed to onItemSelected
 * together with the item.
 */
package unnamed

import androidx.compose.runtime.Composable

class SavedBenefitsTab(
    private val fragment: BaseFragment,
    private val benefitsVM: BenefitsViewModel,
    private val onItemSelected: (action: BenefitType, BenefitItem) -> Unit
) {

    @Composable
    fun Content() {
        if (benefitsVM.savedBenefits().isEmpty()) {
            EmptyPreview(fragment).Content()
        } else {
            BrowseItems()
        }
    }

    @Composable
    fun BrowseItems() {
        val isDarkTheme = fragment.isNightMode()
        // The items are rebuilt from the view model's current list on every composition.
        val items = BenefitItem.fromSavedBenefits(benefitsVM.savedBenefits())
        BrowseItemsView().Content(items, isDarkTheme) {
          handleItemClick(it)
        }
    }

    private fun handleItemClick(item: BenefitItem) {
        val action = BenefitType.fromType(item.type())
        onItemSelected(action, item)
    }
}
