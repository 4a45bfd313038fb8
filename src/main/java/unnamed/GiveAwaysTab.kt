/*
 * The benefits screen's GIVEAWAYS tab: every giveaway, as cards; opening one shows its page, where
 * the user can take part.
 */
package unnamed

import android.content.Intent
import androidx.compose.runtime.Composable
import com.oblabex.cryptocyrrency.presentation.ui.benefits.giveaway.details.GiveawayDetailsActivity

class GiveAwaysTab(private val fragment: BaseFragment, private val viewModel: GiveAwaysViewModel) {

    @Composable
    fun Content() {
        BrowseItemsView().Content(viewModel.giveaways.map(BenefitItem::fromGiveaway), fragment.isNightMode()) {
            onItemAction(it)
        }
    }

    fun onItemAction(item: BenefitItem) {
        fragment.startActivity(Intent(fragment.requireContext(), GiveawayDetailsActivity::class.java).putExtra("id", item.id))
    }
}
