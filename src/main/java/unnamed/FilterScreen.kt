/*
 * A page of the benefits filter: drawn by Content inside the filter activity, moving between the
 * filter's pages with its navigation controller (openLink goes to a page by its route,
 * navigateBack returns). useAltTextColor tells the night theme's text colour is wanted.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

interface FilterScreen {
    val activity: BaseActivity
    val navController: NavHostController

    @Composable
    fun Content()

    fun openLink(route: String) = navController.navigate(route)

    fun navigateBack() = navController.popBackStack()

    fun useAltTextColor() = activity.isDarkMode()
}
