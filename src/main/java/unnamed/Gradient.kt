/*
 * Builds an Android LinearGradient from positions, colors and optional stops. The arguments are
 * checked first. Below API 26, each color with zero alpha is replaced by zero-alpha copies of its
 * neighbours. countTransparentColors sizes the extra slots for this, and toColorInts and
 * toColorStops both take that same count so the color and stop arrays stay the same length. From
 * API 26 on, colors and stops pass through unchanged.
 */
package unnamed

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build

internal fun createLinearGradient(
    from: Position,
    to: Position,
    colors: List<ColorValue>,
    colorStops: List<Float>?,
    tileMode: Int,
): Shader {
    // require throws IllegalArgumentException here, before any array is built.
    checkGradientArgs(colors, colorStops)

    // Below API 26 every inner transparent color is expanded into its neighbours with
    // zero alpha, which needs extra slots in the color and stop arrays (see [toColorInts]).
    val transparentColorsCnt = countTransparentColors(colors)
    // The count is computed once and shared by both converters, e.g. three colors with a
    // transparent middle give four colors and four stops.
    return LinearGradient(
        from.x,
        from.y,
        to.x,
        to.y,
        toColorInts(colors, transparentColorsCnt),
        toColorStops(colorStops, colors, transparentColorsCnt),
        TileModeMapper.toAndroidTileMode(tileMode),
    )
}

/**
 * Returns the number of inner transparent colors in the list, or 0 from API 26 on.
 */
internal fun countTransparentColors(colors: List<ColorValue>) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Returning 0 sends both converters down their pass-through path.
        0
    } else {
        // the first and last colors take no extra slot
        (1 until colors.lastIndex).count { colors[it].alpha() == 0f }
    }

/**
 * Converts [colors] to color ints. From API 26 on the colors are converted as they are.
 *
 * Below API 26 each transparent color (alpha of 0) is replaced by the color values of
 * its neighbours with the alpha set to 0:
 *       * the first color takes the next color
 *       * the last color takes the previous color
 *       * an inner color takes both the previous and the next color, in that order
 *
 * Example:
 * let colors = [black, white(w/ 0 alpha), red]
 * the resulting colors = [black, black(w/ 0 alpha), red(w/ 0 alpha), red]
 */
internal fun toColorInts(colors: List<ColorValue>, numTransparentColors: Int): IntArray {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return colors.map { it.toArgb() }.toIntArray()
    }
    // Alpha is compared exactly with 0f, so partly transparent colors are copied as they are.
    val transparentColor = 0f
    val maxIndex = colors.lastIndex
    // index runs ahead of i by one for each inner transparent color already expanded, since only
    // those write two slots.
    val updatedColors = IntArray(colors.size + numTransparentColors)
    var index = 0
    colors.forEachIndexed { i, color ->
        val alpha = color.alpha()
        if (alpha == transparentColor) {
            when (i) {
                0 -> {
                    // first color, use the next color
                    val nextColor = colors[1]
                    val withoutAlpha = nextColor.copy(alpha = transparentColor)
                    updatedColors[index++] = withoutAlpha.toArgb()
                }
                maxIndex -> {
                    // last color, use the previous color
                    val prevColor = colors[maxIndex - 1]
                    val withoutAlpha = prevColor.copy(alpha = transparentColor)
                    updatedColors[index++] = withoutAlpha.toArgb()
                }
                else -> {
                    val prevColor = colors[i - 1]
                    val withoutAlpha =
                        prevColor.copy(alpha = transparentColor).toArgb()
                    updatedColors[index++] = withoutAlpha

                    // For [black, white(0 alpha), red], black(0 alpha) goes to slot 1 and red(0
                    // alpha) to slot 2, so red itself lands in slot 3.
                    val nextColor = colors[i + 1]
                    val nextColorWithoutAlpha =
                        nextColor.copy(alpha = transparentColor).toArgb()
                    updatedColors[index++] = nextColorWithoutAlpha
                }
            }
        } else {
            updatedColors[index++] = color.toArgb()
        }
    }
    return updatedColors
}

/**
 * Builds the color stops matching [toColorInts]: the stop of each inner transparent color
 * is repeated. Without [stops], the colors are spread evenly from 0 to 1.
 */
internal fun toColorStops(
    stops: List<Float>?,
    colors: List<ColorValue>,
    numTransparentColors: Int,
): FloatArray? {
    val transparentColor = 0f
    if (numTransparentColors == 0) {
        // Without any expansion the stops are passed as given, including null, which
        // LinearGradient treats as evenly spaced colors.
        return stops?.toFloatArray()
    } else {
        var index = 0
        val newColorStops = FloatArray(colors.size + numTransparentColors)
        // The first color always takes exactly one slot, even when transparent, matching
        // toColorInts.
        newColorStops[index++] = stops?.get(0) ?: 0f
        val maxIndex = colors.lastIndex
        colors.forEachIndexed { i, color ->
            if (i == 0 || i == maxIndex)
                return@forEachIndexed
            val alpha = color.alpha()
            // Without stops the default is i over the last index, e.g. with three colors the
            // middle one sits at 0.5.
            val colorStopForColor = stops?.get(i) ?: i / colors.lastIndex.toFloat()
            newColorStops[index++] = colorStopForColor
            if (alpha == transparentColor) {
                // The repeated stop puts both zero-alpha neighbour colors at the same position,
                // e.g. stops [0, 0.5, 1] become [0, 0.5, 0.5, 1].
                newColorStops[index++] = colorStopForColor
            }
        }
        // After the loop index points at the final slot, which takes the last stop or 1.
        newColorStops[index] = stops?.get(maxIndex) ?: 1f
        return newColorStops
    }
}

private fun checkGradientArgs(colors: List<ColorValue>, colorStops: List<Float>?) {
    if (colorStops == null) {
        require(colors.size >= 2) {
            "colors must have length of at least 2 if colorStops is omitted."
        }
    } else {
        require(colors.size == colorStops.size) {
            "colors and colorStops arguments must have equal length."
        }
    }
}
