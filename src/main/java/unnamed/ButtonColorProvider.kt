/*
 * Declares the composable color and elevation queries that a button style answers; each returns a
 * ComposeState of ColorValue, so callers read it during composition and see later changes to it.
 */
package unnamed

import androidx.compose.runtime.Composable

interface ButtonColorProvider {
    @Composable
    fun backgroundColor(enabled: Boolean): ComposeState<ColorValue>

    @Composable
    fun contentColor(enabled: Boolean): ComposeState<ColorValue>

    @Composable
    fun borderColor(enabled: Boolean): ComposeState<ColorValue>

    /**
     * The stroke queries take the pressed flag and a BorderSpec as well as enabled, so an
     * implementation can vary the border with all three.
     */
    @Composable
    fun borderStroke(
        enabled: Boolean,
        pressed: Boolean,
        border: BorderSpec
    ): ComposeState<ColorValue>

    @Composable
    fun disabledBorderStroke(
        enabled: Boolean,
        pressed: Boolean,
        border: BorderSpec
    ): ComposeState<ColorValue>

    @Composable
    fun elevation(
        enabled: Boolean,
        pressed: Boolean
    ): ComposeState<ColorValue>

    @Composable
    fun disabledContentColor(enabled: Boolean): ComposeState<ColorValue>

    @Composable
    fun disabledElevation(
        enabled: Boolean,
        pressed: Boolean
    ): ComposeState<ColorValue>
}
