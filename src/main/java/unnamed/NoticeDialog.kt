/*
 * Shows a notice in a plain dialog with an OK button; onDismiss runs when it closes.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.oblabex.cryptocyrrency.R

class NoticeDialog {
    fun show(context: Context, title: String, message: String, onDismiss: () -> Unit) {
        AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
