/*
 * Reads the flag's current value during composition. When it is true, `rj5` is applied with the 48
 * by 48 size; otherwise the plain `Modifier` is returned.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val MinimumInteractiveComponentSizeModifier: @Composable Modifier.() -> Modifier = {
    if (MinimumInteractiveComponentSize.getMinimumTouchTargetEnabledState().current) {
        rj5(MinimumInteractiveComponentSize.getMinimumTouchTargetSize())
    } else {
        Modifier
    }
}
