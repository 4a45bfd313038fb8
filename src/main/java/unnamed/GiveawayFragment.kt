/*
 * The giveaways screen (drawer entry, FlowActivity type 11): every giveaway the app's server runs,
 * with this device's state, one row each with its prize and closing day; a row opens the
 * giveaway's details.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.ui.benefits.giveaway.details.GiveawayDetailsActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class GiveawayFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = ListPage(view)
        page.setTitle(getString(R.string.giveaway))
        page.setStatus(getString(R.string.loading))
        val dm = KoinUtils.get(DataManager::class.java)
        viewLifecycleOwner.lifecycleScope.launch {
            val items = try {
                dm.giveawayRepo.fetchStatus(AppPrefs.getInstance().getBlockStoreUniqueValue()).items
            } catch (e: CancellationException) {
                throw e // the screen was left: nothing to show
            } catch (e: Exception) {
                page.setStatus(getString(R.string.load_failed))
                return@launch
            }
            page.setStatus(if (items.isEmpty()) getString(R.string.nothing_here) else null)
            items.forEach { item ->
                page.addRow(item.title, getString(R.string.giveaway_item_info, item.prize, item.date)) {
                    startActivity(Intent(requireContext(), GiveawayDetailsActivity::class.java).putExtra("id", item.id.toString()))
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = GiveawayFragment()
    }
}
