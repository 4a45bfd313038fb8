/*
 * The tab row at the top of the benefits screen: one tab for each of the given tabs; tapping one
 * makes it the view model's selected tab.
 */
package unnamed

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class BenefitsHeader(private val viewModel: BenefitsViewModel, private val tabs: List<BenefitsTabType>) {

    @Composable
    fun Content() {
        TabRow(selectedTabIndex = tabs.indexOf(viewModel.selectedTab).coerceAtLeast(0)) {
            tabs.forEach { tab ->
                Tab(
                    selected = viewModel.selectedTab == tab,
                    onClick = { viewModel.selectedTab = tab },
                    text = { Text(stringResource(tab.title)) }
                )
            }
        }
    }
}
