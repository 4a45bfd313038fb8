/*
 * Shows a shimmering skeleton in place of a screen's content while it loads: show() hides the
 * activity's view with id skeleton_content and shows (and animates) the one with id skeleton_view;
 * hide() turns them back. A view the activity doesn't hold is skipped.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.facebook.shimmer.ShimmerFrameLayout
import com.oblabex.cryptocyrrency.R

class SkeletonLoader(private val activity: Activity) {

    fun show() = toggle(true)

    fun hide() = toggle(false)

    private fun toggle(loading: Boolean) {
        activity.findViewById<View>(R.id.skeleton_content)?.visibility = if (loading) View.GONE else View.VISIBLE
        val skeleton = activity.findViewById<View>(R.id.skeleton_view) ?: return
        skeleton.visibility = if (loading) View.VISIBLE else View.GONE
        (skeleton as? ShimmerFrameLayout)?.let { if (loading) it.startShimmer() else it.stopShimmer() }
    }
}
