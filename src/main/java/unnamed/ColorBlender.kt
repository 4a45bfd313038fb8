/*
 * Colour arithmetic for tinting: blend moves a colour towards another (ratio 0 keeps the first,
 * 1 gives the second), calculateContrast gives the contrast ratio of two colours, from 1 (the
 * same brightness) to 21 (black on white).
 */
package unnamed

import androidx.core.graphics.ColorUtils

object ColorBlender {
    @JvmStatic
    fun blend(from: Int, to: Int, ratio: Float): Int = ColorUtils.blendARGB(from, to, ratio.coerceIn(0f, 1f))

    /** The colour made translucent: its alpha set to alpha (0 to 255). */
    @JvmStatic
    fun blend(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)

    @JvmStatic
    fun calculateContrast(color: Int, background: Int): Double {
        val a = ColorUtils.calculateLuminance(color)
        val b = ColorUtils.calculateLuminance(background)
        return (maxOf(a, b) + 0.05) / (minOf(a, b) + 0.05)
    }
}
