/*
 * Holds four fixed colors and picks the normal or the disabled one by the enabled flag, returning
 * the choice as state through rememberUpdatedState; equality and hashing cover all four colors, so
 * two palettes with the same colors compare equal.
 */
package unnamed

import androidx.compose.runtime.Composable

private class DefaultButtonColors(
    private val backgroundColor: ColorValue,
    private val contentColor: ColorValue,
    private val disabledBackgroundColor: ColorValue,
    private val disabledContentColor: ColorValue
) : ButtonColors {

    @Composable
    override fun backgroundColor(enabled: Boolean): ComposeState<ColorValue> {
        // With enabled false this returns state holding disabledBackgroundColor; with true,
        // backgroundColor.
        return ComposeStates.rememberUpdatedState(
            if (enabled) backgroundColor else disabledBackgroundColor
        )
    }

    @Composable
    override fun contentColor(enabled: Boolean): ComposeState<ColorValue> {
        return ComposeStates.rememberUpdatedState(
            if (enabled) contentColor else disabledContentColor
        )
    }

    /**
     * All four colors must match, in the same order that hashCode folds them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java) return false

        other as DefaultButtonColors
        if (backgroundColor != other.backgroundColor) return false
        if (contentColor != other.contentColor) return false
        if (disabledBackgroundColor != other.disabledBackgroundColor) return false
        if (disabledContentColor != other.disabledContentColor) return false

        return true
    }

    /**
     * Uses the usual multiply-by-31 fold over the same four fields that equals compares, so equal
     * instances always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = backgroundColor.hashCode()
        result = 31 * result + contentColor.hashCode()
        result = 31 * result + disabledBackgroundColor.hashCode()
        result = 31 * result + disabledContentColor.hashCode()
        return result
    }
}
