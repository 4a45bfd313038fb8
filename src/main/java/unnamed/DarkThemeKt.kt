/*
 * Composable wrapper that returns DarkThemeImpl's dark-theme answer unchanged.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
internal fun isSystemInDarkTheme(): Boolean {
    val isSystemInDarkTheme: Boolean = DarkThemeImpl.isSystemInDarkTheme()
    return isSystemInDarkTheme
}
