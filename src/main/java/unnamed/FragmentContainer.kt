/*
 * Holds the id of the view that the app's screens put their fragments in. App sets it once at start.
 */
package unnamed

import android.view.View

object FragmentContainer {

    /** View.NO_ID until App sets it. */
    var id: Int = View.NO_ID
        private set

    @JvmStatic
    fun setContainerId(containerId: Int) {
        id = containerId
    }
}
