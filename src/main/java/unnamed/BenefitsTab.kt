/*
 * The benefits screen's BROWSE tab: the partner benefits the filter lets through, as cards;
 * opening one shows its details page.
 */
package unnamed

import android.content.Intent
import androidx.compose.runtime.Composable
import com.oblabex.cryptocyrrency.presentation.ui.benefits.details.BenefitsDetailsActivity

class BenefitsTab(private val fragment: BaseFragment, private val viewModel: BenefitsViewModel) {

    @Composable
    fun Content() {
        BrowseItemsView().Content(viewModel.benefits.map(BenefitItem::fromBenefit), fragment.isNightMode()) {
            onItemAction(it.benefit)
        }
    }

    fun onItemAction(benefit: Benefit?) {
        benefit ?: return
        fragment.startActivity(Intent(fragment.requireContext(), BenefitsDetailsActivity::class.java).putExtra("id", benefit.id))
    }
}
