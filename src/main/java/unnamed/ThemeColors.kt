/*
 * Colour resources the app's dialogs share.
 */
package unnamed

import com.oblabex.cryptocyrrency.R

object ThemeColors {
    val ratingBar: Int = R.color.rating_bar
}
