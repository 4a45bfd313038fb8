/*
 * Yields an iterator over a view's direct children, or null for non-group views.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

internal object ChildViewsMapper : (@ParameterName("view") View) -> Iterator<View>? {
    override fun invoke(view: View): Iterator<View>? {
        return (view as? ViewGroup)?.childViews()?.iterator()
    }
}
