/*
 * The type of the app's Compose screens: Material's default text styles and shapes, and the
 * app's font (Asap) for the giveaway steps.
 */
package unnamed

import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.oblabex.cryptocyrrency.R

fun appTypography() = Typography()

fun appShapes() = Shapes()

fun appFontFamily() = FontFamily(Font(R.font.asap))
