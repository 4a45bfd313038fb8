/*
 * The professional research screen of the Pro+ plans: the newest page of research reports from
 * the app's server (ResearchRequestHandler), one row each with its authors, date and reading time.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblabex.cryptocyrrency.R

class MessariFragment : BaseFragment() {

    private val handler: ResearchRequestHandler by lazy { KoinUtils.get(ResearchRequestHandler::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = ListPage(view)
        page.setTitle(getString(R.string.professional_research))
        page.setStatus(getString(R.string.loading))
        handler.fetchResearches(ResearchRequest(), onFailure = {
            if (isAdded) page.setStatus(getString(R.string.load_failed))
        }) { result ->
            if (!isAdded) return@fetchResearches
            page.clearRows()
            page.setStatus(if (result.researches.isEmpty()) getString(R.string.nothing_here) else null)
            result.researches.forEach {
                page.addRow(it.title, getString(R.string.research_item_info, it.authors, it.publishDate, it.readingTime))
            }
        }
    }
}
