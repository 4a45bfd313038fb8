/*
 * Lets a Modifier element receive FocusState changes through a single callback.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState

interface FocusListener : Modifier.Element {
    fun onFocusChanged(focusState: FocusState)
}
