/*
 * The measures of the screen an activity is shown on.
 */
package unnamed

import android.app.Activity
import android.util.DisplayMetrics

class ScreenUtils {
    fun getDisplayMetrics(activity: Activity): DisplayMetrics = activity.resources.displayMetrics
}
