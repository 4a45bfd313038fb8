/*
 * Draws the second step of a giveaway: an email field with validation, an eligibility checkbox and
 * a submit button, shown below a first step that is always drawn as completed. All state lives in
 * `vm`. Every text edit and checkbox toggle calls `reload`, which asks `vm` to recompute its
 * submitted flag, and that flag decides whether the submit button is enabled. `Content` needs
 * `vm.giveawayItem` to be non-null, because the `!!` on it throws otherwise.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.oblabex.cryptocyrrency.R
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

class EmailAddressGiveawayStepScreen( val vm: GiveawayBenefitDetailsViewModel,
                                      private val activity: BaseActivity): GiveawayStepScreen {

    @Composable
    private fun CheckBoxView() {
        // The checkbox's selected colour becomes red (`Color.Red`) while the email validator
        // reports an error, so a bad address is flagged on the checkbox as well as on the field.
        val color =
            if (vm.emailValidator.shouldShowError()) Color.Red else AppColors.checkBoxSelected
        // The checked state is read from `vm.isEligible()` on each composition. A toggle writes it
        // back through `setEligible` and then calls `reload`, so the submit button's enabled state
        // follows the new choice.
        GiveawayCheckBox(
            checked = vm.isEligible(),
            modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 16.dp),
            color = AppColors.checkBoxColor,
            tickColor = AppColors.tickColor,
            checkBoxBorderColor = colorResource(R.color.black_dark),
            checkBoxSize = 22.dp,
            checkBoxSelectedColor = color,
            onCheckedChange = { 
                vm.setEligible(it)
                this.reload()
            }
        ) 
    }

    @Composable
    private fun EmailAddressTextField() {
        // The field is bound to `vm.emailValidator`. Its error state swaps both the trailing icon
        // and the border colour, and every edit calls `reload`.
        ValidatedTextField(
            vm.emailValidator,
            KeyboardType.Email,
            placeholder = stringResource(R.string.enter_email),
            trailingIcon = { if (vm.emailValidator.shouldShowError()) Image(painterResource(R.drawable.rounded_error_ic), "", Modifier.size(40.dp)) },
            backgroundColor = colorResource(R.color.gray_dark),
            placeholderColor = colorResource(R.color.gray_middle_1),
            textColor = colorResource(R.color.colorText),
            imeAction = ImeAction.Done,
            borderColor = if (vm.emailValidator.shouldShowError()) AppColors.fieldError else AppColors.fieldDefault,
            cursorColor = colorResource(R.color.gray),
            onValueChange = { this.reload() },
        )
    }

    @Composable
    private fun EmailAddressView() {
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            EmailAddressTextField()
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier.padding(top = 5.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            ) {
                CheckBoxView()
                LabelText(
                    text = stringResource(R.string.giveaway_email_checkbox_text),
                    color = colorResource(R.color.gray_light),
                    fontSize = 13f,
                ) 
            } 
            Spacer(Modifier.height(10.dp))
        }
    }

    @Composable
    private fun ProvideToEmailAddress() {
        // The card title is the step string plus " 2", uppercased. `isEnabled` comes from
        // `vm.isEmailSubmitted()`, as last recomputed by `reload`. A click runs `validate()`
        // before `submitEmailAddress()`, so the field's error styling reflects the address being
        // submitted.
        GiveAwayCardStepView(isDone = false, plan = vm.giveawayType, stepText = (stringResource(R.string.step) + " 2").uppercase(), stepTitle = stringResource(R.string.provide_email_to__promotion), backgroundColor = colorResource(R.color.black_dark), titleColor = colorResource(R.color.gray_middle1), submitText = stringResource(R.string.submit), isActive = true, isEnabled = vm.isEmailSubmitted(), showIcon = false, border = BorderStroke(1.dp, colorResource(R.color.purple)), content = { EmailAddressView() }, onClick = { vm.emailValidator.showErrors(); vm.submitEmail() });
    }

    @Composable
    fun SubscribeToProPlus() {
        // Step 1 is always drawn completed, with its button hidden (`isVisible = false`).
        GiveAwayCardStepView(
            isDone = true, plan = vm.giveawayType,
            stepText = (stringResource(R.string.step) + " 1").uppercase(),
            stepTitle = vm.monthlySubscribeLabel,
            titleColor = colorResource(R.color.gray_middle1),
            isActive = false,
            showIcon = true,
        )
    }

     
    @Composable
    override fun Content() {
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title has weight 1.5 and the terms box has weight 2, so they split the leftover
            // column height about 43% to 57% (1.5/3.5 and 2/3.5).
            GiveawayTitle(
                vm.giveawayItem!!.title,
                Modifier.weight(1.5f),
                fontSize = 23,
                padding = 10.dp,
            )
            GiveawaySeparator(Modifier)
            Spacer(Modifier.height(30.dp))
            SubscribeToProPlus()
            Spacer(Modifier.height(10.dp))
            ProvideToEmailAddress()
            Box(
                Modifier.weight(2f),
                contentAlignment = Alignment.TopCenter,
                propagateMinConstraints = false
            ) {
                Spacer(Modifier.height(10.dp))
                // `giveawayItem!!` throws here as well when no item is set.
                GiveawayTerms(
                    activity,
                    vm.giveawayItem!!.terms,
                )
                Spacer(Modifier.height(20.dp))
            } 
        } 
    }

    /**
     * Recomputes the view model's submitted flag. It is called after every text edit and checkbox
     * change so that `isEnabled` stays in step with the input.
     */
    private fun reload() {
        vm.updateEmailSubmitted()
     }
}
