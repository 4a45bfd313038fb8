/*
 * A plain message dialog with a title and an OK button; onClose runs once the dialog is gone.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.oblabex.cryptocyrrency.R

class InfoDialog2 {
    fun show(context: Context, title: String, message: String, onClose: () -> Unit) {
        AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { onClose() }
            .show()
    }
}
