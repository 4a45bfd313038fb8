/*
 * Renders one giveaway step screen with the giveaway image, a separator, two step cards and the
 * giveaway price. Step 1 offers the subscription, and tapping it picks a landing fragment by the
 * giveaway's plan tier and shows it on the activity's fragment manager. Each fragment receives a
 * callback that runs onSubscribed, which shows a toast and asks the view model to sync
 * participation. Step 2 only labels the email step. Content dereferences the view model's giveaway
 * item with !!, so that item must already be set before the screen is composed.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.oblabex.cryptocyrrency.R
import androidx.compose.ui.graphics.Color

class SubscribeToProGiveawayStepScreen(
    private val viewModel: GiveawayBenefitDetailsViewModel,
    private val activity: BaseActivity
) : GiveawayStepScreen {
    @Composable
    private fun provideEmailAddress() {
        // Drawn with no background, not selected and with no select action, so this card is
        // display only.
        val step = "${stringResource(R.string.step)} 2"
        GiveAwayCardStepView(
            isDone = false,
            plan = viewModel.giveawayType,
            stepText = step.uppercase(),
            stepTitle = stringResource(id = R.string.provide_your_email_address),
            titleColor = colorResource(id = R.color.gray_middle),
            backgroundColor = Color.Transparent,
            isActive = false,
            showIcon = false
        )
    }

    @Composable
    fun subscribeToSubPlan() {
        val step = stringResource(R.string.step)
        // Step 1 is the only interactive card: it has a background, a purple border and a select
        // action that starts the subscription flow.
        GiveAwayCardStepView(
            isDone = false,
            plan = viewModel.giveawayType,
            stepText = "$step 1".uppercase(),
            stepTitle = viewModel.monthlySubscribeLabel,
            titleColor = colorResource(id = R.color.gray_middle1),
            backgroundColor = colorResource(id = R.color.black_dark),
            submitText = viewModel.subscribeLabel,
            isActive = true,
            showIcon = false,
            border = BorderStroke(1.dp, colorResource(R.color.purple)),
            onClick = { subscribeToPlan() }
        )
    }

    private fun onSubscribed() {
        ToastUtils.show("Subscribed Successfully")
        viewModel.syncParticipation()
    }

    private fun subscribeToPlan(){
        // Any tier not listed makes the tap do nothing. Both yearly tiers open the same yearly
        // flow.
        when(viewModel.giveawayType){
            PlanTier.Pro -> subscribeToPro()
            PlanTier.ProPlus -> subscribeToProPlus()
            PlanTier.ProPlusYearly, PlanTier.ProPlusYearlySwapStakers -> subscribeToProPlusYearly()
            else -> {}
        }
    }

    private fun subscribeToPro() {
        // The fragment is shown with an empty tag, and it receives the lambda that leads to
        // onSubscribed.
        ProLandingPageFragment{
            onSubscribed()
        }.show(activity.supportFragmentManager, "")
    }

    private fun subscribeToProPlus() {
        // Opens the Pro Plus landing with SubscriptionPlan.None as the plan.
        ProPlusLandingFragment(SubscriptionPlan.None, true) {
            onSubscribed()
        }.show(activity.supportFragmentManager, "")

    }

    private fun subscribeToProPlusYearly() {
        // Same landing fragment as Pro Plus, but started with the one-year base plan.
        ProPlusLandingFragment(SubscriptionPlan.OneYearBasePlan, true) {
            onSubscribed()
        }.show(activity.supportFragmentManager, "")

    }

    @Composable
    override fun Content() {
        Column {
            // Weight 1f here and 2f on the price box split the column's leftover height 1:2
            // between the image and the price area.
            GiveawayImage(
                imageUrl = viewModel.giveawayItem!!.imageUrl,
                modifier = Modifier.weight(1f),
                elevation = 23,
                radius = 10.dp
            )
            GiveawaySeparator(Modifier)
            Spacer(modifier = Modifier.height(30.dp))
            subscribeToSubPlan()
            Spacer(modifier = Modifier.height(20.dp))
            provideEmailAddress()
            Box(
                modifier = Modifier.weight(2f),
                contentAlignment = Alignment.Center
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                // The price shown follows the tier of the giveaway item.
                GiveawayPriceView(
                    context = activity,
                    giveawayTier = viewModel.giveawayType,
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}
