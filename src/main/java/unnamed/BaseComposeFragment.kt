/*
 * Base of the app's Compose fragments: the fragment's view shows what ScreenContent draws, in the
 * Material theme of the day or night mode showing. getKoinDi gets an object from the app's Koin
 * definitions.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

abstract class BaseComposeFragment : BaseFragment() {

    @Composable
    abstract fun ScreenContent()

    inline fun <reified T : Any> getKoinDi(): T = KoinUtils.get(T::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme(colorScheme = if (isNightMode()) darkColorScheme() else lightColorScheme()) {
                    ScreenContent()
                }
            }
        }
}
