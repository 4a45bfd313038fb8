/*
 * Whether a screen is drawn in the night (dark) or the light theme, read from its configuration.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration

enum class ThemeMode(private val label: String) {
    Night("dark"),
    Light("light");

    /** The theme's name in web widgets (TradingView): "dark" or "light". */
    fun label(): String = label

    companion object {
        @JvmStatic
        fun fromActivity(context: Context): ThemeMode {
            val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return if (nightMode == Configuration.UI_MODE_NIGHT_YES) Night else Light
        }
    }
}
