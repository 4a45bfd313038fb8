/*
 * Draws the giveaway page for the step the user is at. Participate shows the giveaway (picture,
 * title, description, prize, days left) and, while it is open and not entered, a button that
 * leads to the e-mail step when the user already holds the plan it is for (or it is for the free
 * plan) and to the subscribe step otherwise. Subscribe and EmailAddress are their step screens;
 * Done tells the user they take part. Nothing is drawn until the giveaway is loaded.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.oblabex.cryptocyrrency.R

class GiveAwayNotificationsViewState(
    private val viewModel: GiveawayBenefitDetailsViewModel,
    private val activity: BaseActivity
) {

    @Composable
    fun Content(step: ParticipationState) {
        val item = viewModel.giveawayItem ?: return
        when (step) {
            ParticipationState.Participate -> ParticipateView(item)
            ParticipationState.Subscribe -> SubscribeToProGiveawayStepScreen(viewModel, activity).Content()
            ParticipationState.EmailAddress -> EmailAddressGiveawayStepScreen(viewModel, activity).Content()
            ParticipationState.Done -> DoneView(item)
        }
    }

    @Composable
    private fun ParticipateView(item: GiveawayItem) {
        Column(Modifier.fillMaxWidth()) {
            GiveawayImage(item.imageUrl, Modifier.height(180.dp), elevation = 8, radius = 10.dp)
            GiveawayTitle(item.title, Modifier, fontSize = 23, padding = 10.dp)
            InfoText(item.description)
            InfoText("${stringResource(R.string.giveaway_prize)}: ${item.prize}")
            InfoText(
                if (item.isEnded()) stringResource(R.string.giveaway_ended)
                else stringResource(R.string.giveaway_days_left, viewModel.daysRemaining)
            )
            Spacer(Modifier.height(20.dp))
            if (item.open && !item.entered) {
                SubmitButton(
                    text = stringResource(R.string.giveaway_participate),
                    enabled = true,
                    textSize = 15.sp,
                    background = Brush.verticalGradient(listOf(AppColors.primaryButtonTopGradient, AppColors.primaryButtonBottomGradient)),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    contentModifier = Modifier.fillMaxWidth().padding(10.dp),
                    roundedCornerSize = 8.dp,
                    fontFamily = appFontFamily(),
                    onClick = { participate() }
                )
            }
        }
    }

    @Composable
    private fun DoneView(item: GiveawayItem) {
        Column(Modifier.fillMaxWidth()) {
            GiveawayTitle(item.title, Modifier, fontSize = 23, padding = 10.dp)
            InfoText(stringResource(R.string.giveaway_entered))
        }
    }

    @Composable
    private fun InfoText(text: String) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = colorResource(R.color.colorText))
    }

    private fun participate() {
        val plan = viewModel.giveawayType
        viewModel.setParticipationState(
            if (plan == PlanTier.Basic || AppPrefs.getPlan() == plan) ParticipationState.EmailAddress
            else ParticipationState.Subscribe
        )
    }
}
