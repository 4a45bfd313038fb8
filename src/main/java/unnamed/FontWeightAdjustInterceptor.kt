/*
 * Shifts a font weight by a fixed adjustment and clamps the result to 1..1000. Equality and
 * hashing depend only on that adjustment.
 */
package unnamed

internal class FontWeightAdjustInterceptor(
    private val fontWeightAdjustment: Int
) : FontInterceptor {

    override fun intercept(fontWeight: TextWeight): TextWeight {
        // Zero and Int.MAX_VALUE both leave the weight unchanged. Otherwise weight 400 with
        // adjustment 300 gives 700, and 900 with 300 clamps to 1000.
        if (fontWeightAdjustment == 0 || fontWeightAdjustment == Int.MAX_VALUE) return fontWeight
        return TextWeight(
            (fontWeight.weight + fontWeightAdjustment).coerceIn(1, 1000)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeightAdjustInterceptor) return false
        return fontWeightAdjustment == other.fontWeightAdjustment
    }

    override fun hashCode(): Int {
        return fontWeightAdjustment.hashCode()
    }

    override fun toString(): String {
        return "AndroidFontResolveInterceptor(fontWeightAdjustment=$fontWeightAdjustment)"
    }
}
