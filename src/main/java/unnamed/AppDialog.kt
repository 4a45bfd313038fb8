/*
 * The loading dialog of an activity: a spinner the user can't cancel, one per activity, so every
 * AppDialog made for the same activity shows and dismisses the same dialog. A finishing activity
 * shows nothing.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import java.util.WeakHashMap

class AppDialog(private val activity: Activity) {

    fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        val dialog = dialogs.getOrPut(activity) {
            Dialog(activity).apply {
                setContentView(ProgressBar(activity))
                setCancelable(false)
            }
        }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        dialogs.remove(activity)?.dismiss()
    }

    private companion object {
        val dialogs = WeakHashMap<Activity, Dialog>()
    }
}
