/*
 * Whether the app must still ask for the notification permission: from Android 13 on, while it
 * has not been granted.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class NotificationPolicy private constructor() {
    fun isRequired(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED

    companion object {
        @JvmField
        val instance = NotificationPolicy()
    }
}
