/*
 * Draws a tappable rounded button. The caller's modifier gets a stroke of strokeWidth drawn with a
 * brush built from colors, then a backgroundColor fill and the onClick handler, and is passed with
 * the corner shape to a Surface, whose content block shows the text. Every shape is a
 * RoundedCornerShape(cornerRadius), so the stroke, the fill and the outer wrapper share one outline.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GradientRoundedButton(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    gradientColors: List<Color> = emptyList(),
    strokeWidth: Dp = 2.dp,
    cornerRadius: Dp = 25.dp,
    fontSize: TextUnit = 15.sp,
    horizontalPadding: Dp = 15.dp,
    fontWeight: FontWeight = FontWeight.Normal,
    onClick: () -> Unit
) {

    val borderBrush = if (gradientColors.size >= 2) Brush.horizontalGradient(
        gradientColors,
    ) else SolidColor(gradientColors.firstOrNull() ?: backgroundColor)
    Surface(
        // gradient border, then the background, both clipped to the same rounded shape
        Modifier.then(modifier)
            .border(BorderStroke(strokeWidth, borderBrush), RoundedCornerShape(cornerRadius))
            .background(backgroundColor, RoundedCornerShape(cornerRadius))
            .clickable {
                onClick()
            },
        RoundedCornerShape(cornerRadius)
    ) {
        // The text's own modifier repeats backgroundColor and adds horizontalPadding, so the fill
        // also shows behind the text.
        Text(
            text,
            Modifier.background(backgroundColor).fillMaxWidth().padding(horizontal = horizontalPadding, vertical = 12.dp),
            style =
                TextStyle(
                    color = textColor,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    textAlign = TextAlign.Center
                )
        )
    }
}
