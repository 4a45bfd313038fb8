/*
 * Draws a tappable rounded button. The caller's modifier gets a stroke of strokeWidth drawn with a
 * brush built from colors, then a backgroundColor fill and the onClick handler, and is passed with
 * the corner shape to zi0.a, whose content block shows the text. Every shape is
 * ih7.c(cornerRadius), so the stroke, the fill and the outer wrapper share one outline.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun GradientRoundedButton(
    text: String,
    textColor: Long,
    backgroundColor: Long,
    modifier: Modifier = Modifier,
    colors: List<et0> = emptyList(),
    strokeWidth: Float = f12.g(2),
    cornerRadius: Float = f12.g(25),
    fontSize: Long = jo8.e(15),
    horizontalPadding: Float = f12.g(15),
    fontWeight: dz2 = dz2.b.a(),
    onClick: () -> Unit
) {

    val goldenBrush = kb0.b.b(
        colors,
    )
    zi0.a(
        // gradient border, then the background, both clipped to the same rounded shape
        androidx.compose.foundation.e.e(
            androidx.compose.foundation.c.c(
                y80.e(
                    Modifier.then(modifier),
                    a90(strokeWidth, goldenBrush),
                    ih7.c(cornerRadius)
                ),
                backgroundColor,
                ih7.c(cornerRadius)
            ),
            onClick = {
                onClick()
            }
        ),
        ih7.c(cornerRadius)
    ) {
        // The text's own modifier repeats backgroundColor and adds horizontalPadding, so the fill
        // also shows behind the text.
        cn8.b(
            text,
            androidx.compose.foundation.layout.j.i(
                androidx.compose.foundation.layout.m.h(
                    androidx.compose.foundation.c.d(Modifier, backgroundColor)
                ),
                horizontalPadding
            ),
            style =
                co8(
                    color = textColor,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    textAlign = rj8.b.a()
                )
        )
    }
}
