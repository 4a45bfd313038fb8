/*
 * Shows a one-screen dialog announcing the TradeView feature. Content paints a background image
 * chosen by the system dark-mode setting and stacks four private composables in a fixed column
 * order: icon, titles, description, then button. Each section starts with its own Spacer, so every
 * vertical gap belongs to the section below it rather than to the Column. The button is the only
 * control; its click calls identityTabFeature with FeatureType.TradeView and true, then dismisses
 * the dialog.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.oblabex.cryptocyrrency.R
import java.util.Locale

class TradeViewTipsDialog : BaseComposeDialog(false) {

    /**
     * identityTabFeature runs before dismiss, so it is always called before the dialog starts
     * closing.
     */
    private fun onGotItClicked() {
        identityTabFeature(FeatureType.TradeView, true)
        dismiss()
    }

    @Composable
    private fun DescriptionView() {
        Spacer(
            modifier = Modifier.height(10.dp)
        )
        // Uses the same scheme color as the titles at 60% alpha, which falls between the small
        // label's 50% and the main title's full opacity.
        Text(
            text = stringResource(R.string.feature_desc_popup_tradingview),
            color = MaterialTheme.colorScheme
                .onSurface
                .copy(alpha = 0.6f),
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    private fun GotItButton() {
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        // Shape, 50.dp height and gradient border all come from gradientContinueBtn. The
        // background argument repeats the scheme color that the modifier already uses for its
        // fill.
        AppRoundedButton(
            modifier = gradientContinueBtn(),
            text = stringResource(R.string.got_it),
            contentColor = MaterialTheme
                .colorScheme
                .onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            containerColor = MaterialTheme
                .colorScheme
                .surface,
            onClick = { onGotItClicked() }
        )
        // This space adds to the Column's own 20.dp padding below the button.
        Spacer(
            modifier = Modifier.height(15.dp)
        )
    }

    @Composable
    private fun TipsAndUpdatesView() {
        Spacer(
            modifier = Modifier.height(15.dp)
        )
        // The padding is applied after size, so it sits inside the 95.dp box. The drawn image gets
        // 85.dp of width and is pushed to the right.
        Image(
            painter = painterResource(R.drawable.tips_updates_ic),
            contentDescription = stringResource(R.string.new_feature),
            modifier = Modifier
                .size(95.dp)
                .padding(
                    start = 10.dp
                )
        )
    }

    @Composable
    private fun TitleView() {
        Spacer(
            modifier = Modifier.height(20.dp)
        )
        // Uppercasing follows the device's default locale rules. In Turkish, for example, "i"
        // becomes a dotted capital İ.
        Text(
            text = stringResource(R.string.new_feature)
                .uppercase(
                    Locale.getDefault()
                ),
            color = MaterialTheme.colorScheme
                .onSurface
                .copy(alpha = 0.5f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp
        )
        Spacer(
            modifier = Modifier.height(15.dp)
        )
        Text(
            text = stringResource(
                R.string.feature_title_popup_tradingview
            ),
            color = MaterialTheme
                .colorScheme
                .onSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @Composable
    fun gradientContinueBtn(): Modifier {
        // A single shape is shared by the fill and the 1.8.dp border, so both follow the same
        // 20.dp corners.
        val shape = RoundedCornerShape(20.dp)
        return Modifier
            .background(
                MaterialTheme
                    .colorScheme
                    .surface,
                shape
            )
            .height(50.dp)
            .border(
                1.8.dp,
                Brush.linearGradient(
                    colors = listOf(
                        colorResource(R.color.red),
                        colorResource(R.color.orange),
                        colorResource(R.color.blue)
                    )
                ),
                shape
            )
    }

    @Composable
    override fun Content() {
        Box(
            modifier = Modifier.paint(
                painter = painterResource(
                    if (isSystemInDarkTheme()) {
                        R.drawable.bg_trade_view_new_feature
                    } else {
                        R.drawable.bg_tips_trade_view_light
                    }
                )
            ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The order of these calls sets the top-to-bottom order on screen.
                TipsAndUpdatesView()
                TitleView()
                DescriptionView()
                GotItButton()
            }
        }
    }
}
