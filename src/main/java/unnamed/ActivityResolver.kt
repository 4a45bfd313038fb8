/*
 * Finds the ActivityOwner for the current composition by checking three sources in order. It first
 * reads the private composition local, then the owner registered on the current view tree, and
 * finally walks the LocalContext chain of ContextWrappers. The first non-null result wins, and
 * null means none was found.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

object ActivityResolver {

    private val activityLocal: ProvidableCompositionLocal<ActivityOwner?> = compositionLocalOf { null }

    @Composable
    fun currentActivity(): ActivityOwner? {
        var owner: ActivityOwner? = activityLocal.current ?: ViewTreeActivityOwner.get(LocalView.current)

        if (owner == null) {
            // Walks the wrapped contexts until one of them is an owner.
            var context: Context? = LocalContext.current
            // The loop ends at the first context that is not a ContextWrapper, leaving owner null
            // if no wrapper was an owner.
            while (context is ContextWrapper) {
                if (context is ActivityOwner) {
                    owner = context
                    break
                }
                context = context.baseContext
            }
        }

        return owner
    }
}
