/*
 * Renders a terms-and-privacy dialog that stacks a bold title, an HTML-formatted description and a
 * gradient-bordered continue button inside DialogContainer. The button's click runs
 * acceptTermsAndDismiss, which logs the continue event, stores acceptance in AppPrefs and then
 * dismisses the dialog.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.oblabex.cryptocyrrency.R

class PrivacyPolicyDialog : BaseComposeDialog(false) {

    @Composable
    override fun Content() {

        // The call order here fixes the vertical order. Each piece adds its own top spacer, giving
        // 20dp above the title, 10dp above the description and 20dp above the button, with 10dp
        // below it.
        DialogContainer {
            TitleView()
            DescriptionView()
            ContinueButton()
        }

    }

    private fun acceptTermsAndDismiss() {
        Analytics.logEvent( OnboardingEvent.TermsContinue )
        // The flag is set before dismiss, so the acceptance is already recorded when the dialog
        // closes.
        AppPrefs.getInstance().setAcceptedPrivacyPolicy(true)
        dismiss()
    }

    @Composable
    private fun TitleView() {
        Spacer(modifier = Modifier.height(20.dp ) )
        Text( stringResource( R.string.terms_and_conditions ),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )

    }

    @Composable
    private fun ContinueButton() {
        Spacer(modifier = Modifier.height(20.dp ) )
        // The modifier is built during composition because gradientContinueBtn reads color
        // resources and must run as a composable.
        val buttonModifier = gradientContinueBtn()

        AppRoundedButton( text = stringResource( R.string.continue_ ),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = buttonModifier, onClick = { acceptTermsAndDismiss() } )

        Spacer(modifier = Modifier.height(10.dp ) )

    }

    @Composable
    private fun DescriptionView() {
        Spacer(modifier = Modifier.height(10.dp ) )
        HtmlText( html = stringResource( R.string.terms_conditions_privacy_policy ), textColor = colorResource(
            R.color.dark_gray
        ), textSize = 15f )
    }

    // Rounded button background with a red-orange-blue gradient border
    @Composable
    fun gradientContinueBtn(): Modifier {
        // One shape feeds both the background and the border, so the 1.8dp gradient stroke follows
        // the same 20dp corners as the fill.
        val shape = RoundedCornerShape(20.dp)
        return Modifier
            .background(MaterialTheme.colorScheme.surface, shape)
            .height(50.dp)
            .border(
                1.8.dp,
                Brush.linearGradient(
                    listOf(
                        colorResource(R.color.red),
                        colorResource(R.color.orange),
                        colorResource(R.color.blue)
                    )
                ),
                shape
            )
    }

}
