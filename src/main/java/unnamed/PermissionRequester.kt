/*
 * Asks for runtime permissions from an activity and hands on which were granted. Built while the
 * activity is being created, as the activity-result registry requires.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class PermissionRequester(private val activity: ComponentActivity) {
    fun request(permissions: Array<String>, onResult: (Map<String, Boolean>) -> Unit) {
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onResult(it) }
            .launch(permissions)
    }
}
