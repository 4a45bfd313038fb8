/*
 * Lets a host show a pro-upgrade dialog, whose supertitle defaults to a string resource, and
 * dismiss it.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

interface ProDialogHost {
    fun setupDialog(
        supTitle: String? = AppContext.get().getString(R.string.only_in_pro_pro_plus),
        title: String,
        dialogLightImage: Int,
        dialogNightImage: Int
    )

    fun dismissDialog()
}
