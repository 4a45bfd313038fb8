/*
 * Builds one light and one dark Material color set from Palette values once, when the file loads.
 * AppTheme picks one by darkTheme, which defaults to the system setting, and wraps content in
 * MaterialTheme with the app's typography and shapes.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * The arguments are positional, so each Palette value fills the Material parameter at that
 * position, and the colors not listed keep Material defaults.
 */
private val lightColors: Colors = lightColors(
    Palette.primary(),
    Palette.onPrimary(),
    Palette.background(),
    Palette.surface(),
    Palette.background()
)

private val darkColors: Colors = darkColors(
    Palette.secondary(),
    Palette.onSecondary(),
    Palette.error(),
    Palette.onError(),
    Palette.background()
)

/**
 * A custom theme for our application.
 *
 * @param content A composable content to wrap with our theme.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colors  = if (darkTheme) darkColors else lightColors // follows requested theme
    MaterialTheme (
        colors = colors,
        typography = appTypography(),
        shapes = appShapes(),
        content = content
    )
}
