/*
 * Tells the user what this version brings, once: shown at the end of onboarding until it has
 * been closed, which AppPrefs records.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.oblabex.cryptocyrrency.R

class UpdateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
            .setTitle(getString(R.string.whats_new_title, "3.6.9"))
            .setMessage(R.string.whats_new_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        AppPrefs.getInstance().setUpdateDialogShown(true)
        super.onDismiss(dialog)
    }

    fun show(manager: FragmentManager) = show(manager, "update")
}
