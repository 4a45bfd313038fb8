/*
 * Shows and hides an activity's loading dialog (AppDialog) for a screen whose view model is
 * loading.
 */
package unnamed

import android.app.Activity

class NavigationHelper(private val activity: Activity) {

    fun showLoading() = AppDialog(activity).show()

    fun hideLoading() = AppDialog(activity).dismiss()
}
