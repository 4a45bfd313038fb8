/*
 * The app's Compose colours, typography and shapes (AppTheme): the brand blue and violet, the
 * light and dark grounds, and the Material defaults for type and shapes.
 */
package unnamed

import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.ui.graphics.Color

object Palette {
    fun primary() = Color(0xFF2D6CDF)
    fun onPrimary() = Color(0xFFFFFFFF)
    fun secondary() = Color(0xFF7B3FE4)
    fun onSecondary() = Color(0xFFFFFFFF)
    fun background() = Color(0xFF24262B)
    fun surface() = Color(0xFFF4F5F7)
    fun error() = Color(0xFFE53935)
    fun onError() = Color(0xFFFFFFFF)
}

fun appTypography() = Typography()

fun appShapes() = Shapes()
