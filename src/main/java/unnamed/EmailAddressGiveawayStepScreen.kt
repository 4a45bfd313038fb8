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
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.oblabex.cryptocyrrency.R

class EmailAddressGiveawayStepScreen( val vm: GiveawayBenefitDetailsViewModel,
                                      private val activity: BaseActivity): GiveawayStepScreen {

    @Composable
    private fun CheckBoxView() {
        // The checkbox's selected colour becomes the `et0.b.f()` colour while the email validator
        // reports an error, so a bad address is flagged on the checkbox as well as on the field.
        val color =
            if (vm.emailValidator.hasError()) et0.b.f() else AppColors.checkBoxSelected
        // The checked state is read from `vm.isEligible()` on each composition. A toggle writes it
        // back through `setEligible` and then calls `reload`, so the submit button's enabled state
        // follows the new choice.
        GiveawayCheckBox(
            checked = vm.isEligible(),
            modifier = Modifier.padding(start = f12.g(16f), top = f12.g(2f), end = f12.g(16f)),
            color = AppColors.checkBoxColor,
            tickColor = AppColors.tickColor,
            checkBoxBorderColor = rt0.a(R.color.black_dark),
            checkBoxSize = f12.g(22f),
            checkBoxSelectedColor = color,
            onResetCheckBox = { 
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
            wj4.a.c(),
            placeholder = ic8.a(R.string.enter_email),
            trailingIcon = { if (vm.emailValidator.hasError()) xx3.b(m86.d(R.drawable.rounded_error_ic), "", m.m(Modifier, f12.g(40f))) },
            backgroundColor = rt0.a(R.color.gray_dark),
            placeholderColor = rt0.a(R.color.gray_middle_1),
            textColor = rt0.a(R.color.colorText),
            imeAction = yy3.b.b(),
            borderColor = if (vm.emailValidator.hasError()) AppColors.fieldError else AppColors.fieldDefault,
            cursorColor = rt0.a(R.color.gray),
            onValueChange = { this.reload() },
        )
    }

    @Composable
    private fun EmailAddressView() {
        Column(
            Modifier,
            verticalArrangement = cr.a.f(),
            horizontalAlignment = la.a_4.h()
        ) {
            EmailAddressTextField()
            o58.a(m.i(Modifier, f12.g(10f)))
            Row(
                Modifier.padding(top = f12.g(5f), end = f12.g(10f)),
            verticalAlignment = la.a_4.i(),
            horizontalArrangement = cr.a.e(),
            ) {
                CheckBoxView()
                LabelText(
                    text = ic8.a(R.string.giveaway_email_checkbox_text),
                    color = rt0.a(R.color.gray_light),
                    fontSize = 13f,
                ) 
            } 
            o58.a(m.i(Modifier, f12.g(10f)))
        }
    }

    @Composable
    private fun ProvideToEmailAddress() {
        // The card title is the step string plus " 2", uppercased. `isEnabled` comes from
        // `vm.isEmailSubmitted()`, as last recomputed by `reload`. A click runs `validate()`
        // before `submitEmailAddress()`, so the field's error styling reflects the address being
        // submitted.
        GiveawayStepCard(activity.isDarkMode(), vm.giveawayType, titleText = (ic8.a(R.string.step) + " 2").uppercase(), subLabelText = ic8.a(R.string.provide_email_to__promotion), containerColor = rt0.a(R.color.black_dark), buttonTextColor = rt0.a(R.color.gray_middle1), title = ic8.a(R.string.submit), isVisible = true, isEnabled = vm.isEmailSubmitted(), isCompleted = false, border = b90.a(f12.g(1f), rt0.a(R.color.purple)), subContent = { EmailAddressView() }, buttonClicked = { vm.emailValidator.validate(); vm.submitEmailAddress() });
    }

    @Composable
    fun SubscribeToProPlus() {
        // Step 1 is always drawn completed, with its button hidden (`isVisible = false`).
        GiveawayStepCard(
            activity.isDarkMode(), vm.giveawayType,
            titleText = (ic8.a(R.string.step) + " 1").uppercase(),
            subLabelText = vm.monthlySubscribeLabel,
            buttonTextColor = rt0.a(R.color.gray_middle1),
            isVisible = false,
            isCompleted = true,
        )
    }

     
    @Composable
    override fun Content() {
        Column(
            Modifier,
            verticalArrangement = cr.a.f(),
            horizontalAlignment = la.a_4.h()
        ) {
            // The title has weight 1.5 and the terms box has weight 2, so they split the leftover
            // column height about 43% to 57% (1.5/3.5 and 2/3.5).
            GiveawayTitle(
                vm.giveawayItem!!.title,
                Modifier.weight(1.5f),
                headingStyle = 23,
                padding = f12.g(10f),
            )
            GiveawaySeparator(Modifier)
            o58.a(m.i(Modifier, f12.g(30f)))
            SubscribeToProPlus()
            o58.a(m.i(Modifier, f12.g(10f)))
            ProvideToEmailAddress()
            Box(
                Modifier.weight(2f),
                contentAlignment = la.a_4.b(),
                propagateMinConstraints = false
            ) {
                o58.a(m.i(Modifier, f12.g(10f)))
                // `giveawayItem!!` throws here as well when no item is set.
                GiveawayTerms(
                    activity,
                    vm.giveawayItem!!.terms,
                )
                o58.a(m.i(Modifier, f12.g(20f)))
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
