/*
 * Draws a full-width Material button with rounded corners and a border. The label is centered in
 * one full-width row, and an optional trailing icon is pinned to the end by a second full-width
 * row stacked in the same Box. The optional leading icon sits before that Box. buttonModifier
 * supplies the default modifier.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The default modifier is built from containerColor and horizontalPadding, so passing your own
 * modifier drops the 56dp height and padding unless you repeat them.
 */
@Composable
fun AppRoundedButton(
    text: String,
    containerColor: Color = Color.White,
    contentColor: Color = Color.Black,
    fontSize: TextUnit = 18.sp,
    fontWeight: FontWeight = FontWeight.Bold,
    borderColor: Color = Color.White,
    horizontalPadding: Dp = 16.dp,
    modifier: Modifier = buttonModifier(
        containerColor,
        horizontalPadding),
    leadingIcon : @Composable (() -> Unit)? = null,
    trailingIcon : @Composable (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // borderColor defaults to white like containerColor, so the 2dp border blends into the
    // background unless one of them is changed.
    Button(
        onClick = { onClick() },
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(2.dp, borderColor),
        colors = ButtonDefaults.buttonColors(backgroundColor = containerColor)
    ) {
        // The leading icon comes before the Box in the button's content row, so it takes width and
        // the label is centered only in the space left.
        leadingIcon?.invoke()
        // Both rows fill the same Box and overlap, so adding a trailing icon does not move the
        // centered label.
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center ,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a single line, long text is cut off instead of growing past the fixed
                // button height.
                Text(
                    text = text,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = TextStyle(
                        color = contentColor,
                        fontSize = fontSize,
                        fontWeight = fontWeight
                    )
                )
            }
            trailingIcon?.let {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    it()
                    // The 12dp spacer after the icon keeps it inset from the button's end edge.
                    Spacer(modifier = Modifier.width(12.dp))
                }
            }
        }
    }
}

/**
 * Padding comes after fillMaxWidth and height, so it is applied inside the 56dp-tall full-width
 * bounds.
 */
fun buttonModifier(
    color: Color,
    horizontalPadding: Dp,
): Modifier = Modifier
    .fillMaxWidth()
    .height(56.dp)
    .padding(horizontal = horizontalPadding)
