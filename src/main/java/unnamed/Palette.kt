/*
 * The colours AppTheme builds its Material light and dark colour sets from.
 */
package unnamed

import androidx.compose.ui.graphics.Color

object Palette {
    fun primary() = Color(0xFF7B3FE4)
    fun onPrimary() = Color(0xFFFFFFFF)
    fun secondary() = Color(0xFF3A8DFF)
    fun onSecondary() = Color(0xFFFFFFFF)
    fun background() = Color(0xFF12151C)
    fun surface() = Color(0xFF1B1F29)
    fun error() = Color(0xFFF44336)
    fun onError() = Color(0xFFFFFFFF)
}
