/*
 * Thin forwarders to the platform ActionMode calls, for starting a typed action mode and
 * refreshing its content rectangle.
 */
package unnamed

import android.view.ActionMode
import android.view.View

object ActionModeHelper{
   fun invalidateContentRect(actionMode: ActionMode): Unit = actionMode.invalidateContentRect()
   fun startActionMode(view: View, actionModeCallback: ActionMode.Callback, category: Int): ActionMode? =
       view.startActionMode(actionModeCallback, category)
}
