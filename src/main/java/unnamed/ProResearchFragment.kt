/*
 * The professional research screen of the plans without Pro+: research reports are a Pro+
 * feature, so it says so and offers the plans table.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity

class ProResearchFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = ListPage(view)
        page.setTitle(getString(R.string.professional_research))
        page.setStatus(getString(R.string.research_pro_plus_only))
        page.setAction(getString(R.string.see_plans)) {
            startActivity(Intent(requireContext(), FlowActivity::class.java).putExtra("type", 8))
        }
    }
}
