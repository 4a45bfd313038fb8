/*
 * Draws one step as a rounded card: a small label above a larger title, an optional status icon on
 * the right, optional caller content, and, while the step is active, a full-width submit button.
 * isDone picks the icon and, for a disabled button, which muted gradient fills it. isEnabled
 * chooses between that muted fill and the primary gradient. The card itself takes no clicks, so
 * onClick is reached only through the button.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.oblabex.cryptocyrrency.R

@Composable
fun GiveAwayCardStepView(
    isDone: Boolean,
    plan: PlanTier,
    modifier: Modifier = Modifier,
    stepText: String,
    stepTitle: String,
    backgroundColor: Color = colorResource(id = R.color.bg_gray_1),
    titleColor: Color = colorResource(id = R.color.gray_middle),
    submitText: String = stringResource(id = R.string.submit),
    isActive: Boolean,
    isEnabled: Boolean = true,
    showIcon: Boolean,
    border: BorderStroke? = null,
    content: (@Composable () -> Unit)? = null,
    onClick: () -> Unit = {}
) {
    // The default width and 20dp side padding come first and the caller's modifier is chained
    // after them, so any padding the caller adds stacks on this inset instead of replacing it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp)
            .then(modifier),
        shape = RoundedCornerShape(10.dp),
        backgroundColor = backgroundColor,
        border = border,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(
                    top = 20.dp,
                    bottom = 10.dp,
                )
                .background(Color.Transparent)
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp)
                    .background(Color.Transparent)
            ) {
                // Weight 1 makes the text column take all the width the icon leaves, which pins
                // the 30dp icon to the right edge of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stepText,
                        fontSize = 13.sp,
                        color = colorResource(id = R.color.dark_gray),
                        fontFamily = appFontFamily(),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stepTitle,
                        fontSize = 17.sp,
                        color = titleColor,
                        fontFamily = appFontFamily(),
                    )
                }
                if (showIcon.not()) {
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // A done step shows success_step_ic and any other step shows
                // step_done_green_light, but either one is drawn only when showIcon is true.
                val stepIconId = if (isDone) R.drawable.success_step_ic else R.drawable.step_done_green_light
                if (showIcon) {
                    Image(
                        painter = painterResource(id = stepIconId),
                        contentDescription = "",
                        modifier = Modifier
                            .width(30.dp)
                            .height(30.dp)
                            .align(Alignment.CenterVertically)
                    )
                }
            }
            // Caller content sits below the header row, inside the card's 20dp top and 10dp bottom
            // padding. It is outside the row's 15dp side padding, so the content must apply its
            // own side inset.
            content?.invoke()

            // Inactive steps render no button at all, so submitText, isEnabled and onClick then
            // have no visible effect.
            if (isActive) {
                val gradient = Brush.verticalGradient(
                    listOf(
                        AppColors.primaryButtonTopGradient,
                        AppColors.primaryButtonBottomGradient,
                    )
                )
                // A disabled button gets a muted gradient that depends on whether the step is done
                val background = if (!isEnabled) {
                    // Example: isEnabled false with isDone true gives the three-stop done
                    // gradient, while isEnabled false with isDone false gives the two-stop
                    // disabled one.
                    if (isDone) {
                        Brush.verticalGradient(
                            listOf(
                                AppColors.doneGradientStart,
                                AppColors.doneGradientCenter,
                                AppColors.doneGradientEnd,
                            )
                        )
                    } else {
                        Brush.verticalGradient(
                            listOf(
                                AppColors.disabledGradientStart,
                                AppColors.disabledGradientEnd,
                            )
                        )
                    }
                } else {
                    // An enabled button always uses the primary gradient, whatever isDone is.
                    gradient
                }

                Spacer(modifier = Modifier.height(10.dp))
                // The 15dp side padding matches the header row so the button lines up with the
                // text above it.
                SubmitButton(
                    text = submitText,
                    enabled = isEnabled,
                    textSize = 15.sp,
                    background = background,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp),
                    contentModifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    roundedCornerSize = 8.dp,
                    fontFamily = appFontFamily(),
                    onClick = { onClick() },
                )
            }
        }
    }
}
