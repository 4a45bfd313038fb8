/*
 * The app's Compose colours (AppTheme): the brand blue and violet and the light and dark grounds;
 * type and shapes are in AppTypography.kt.
 */
package unnamed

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
