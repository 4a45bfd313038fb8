/*
 * Asks for runtime permissions from an activity and hands on which were granted. Built while the
 * activity is being created, as the activity-result registry requires.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class PermissionRequester(private val activity: ComponentActivity) {
    private var pending: ((Map<String, Boolean>) -> Unit)? = null

    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            val callback = pending
            pending = null
            callback?.invoke(it)
        }

    fun request(permissions: Array<String>, onResult: (Map<String, Boolean>) -> Unit) {
        pending = onResult
        launcher.launch(permissions)
    }
}
