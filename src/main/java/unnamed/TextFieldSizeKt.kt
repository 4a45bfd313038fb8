/*
 * Builds a modifier that gives a text field a default minimum size measured from its text style.
 * The style is resolved for the layout direction and its typeface is resolved, and both are
 * remembered. One measurer is created once, then updated on every composition with the current
 * values. Its defaultSize is used as the minimum width and height during measurement.
 */
package unnamed

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.resolveDefaults

internal fun Modifier.textFieldMinSize(
    style: TextStyle
): Modifier = composed {
    val density = LocalDensity.current

    val layoutDirection = LocalLayoutDirection.current
    val fontFamilyResolver = LocalFontFamilyResolver.current
    val resolvedStyle = remember(style, layoutDirection) {
        resolveDefaults(style, layoutDirection)
    }
    val typeface = remember(fontFamilyResolver, resolvedStyle) {
        fontFamilyResolver.resolve(
            fontFamily = resolvedStyle.fontFamily,
            fontWeight = resolvedStyle.fontWeight ?: FontWeight.Normal,
            fontStyle = resolvedStyle.fontStyle ?: FontStyle.Normal,
            fontSynthesis = resolvedStyle.fontSynthesis ?: FontSynthesis.All
        )
    }
    // There are no remember keys, so this runs only once, and the Measure call below keeps the
    // measurer current.
    val measurer = remember {
        TextFieldSizeMeasurer(layoutDirection, density, fontFamilyResolver, style, typeface.value)
    }
    // Reading typeface.value during composition makes a later change in the resolved font
    // recompose this code.
    measurer.Measure(layoutDirection, density, fontFamilyResolver, resolvedStyle, typeface.value)

    Modifier.layout { measurable, constraints ->
        Modifier.defaultMinSize()
        val size = measurer.defaultSize

        val placeable = measurable.measure(
            constraints = constraints.copy(
                minWidth = size.width.coerceIn(constraints.minWidth, constraints.maxWidth),
                minHeight = size.height.coerceIn(constraints.minHeight, constraints.maxHeight),
            )
        )
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
