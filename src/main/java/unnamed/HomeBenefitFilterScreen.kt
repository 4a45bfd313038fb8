/*
 * Builds a Compose filter screen for benefits: a header bar, then subscription plan checkboxes, a
 * partners row and sort-order radio buttons, with an Apply button aligned to the bottom. Content
 * only draws the main sections once viewModel.plans is non-empty; until then it shows a retry
 * button that calls loadFilterOptions. Plan choices are written into the view model's plan items,
 * the sort order goes through setSortOrder, and Reset goes through resetSelections. Applying the
 * filter is left to the onApplyFilter callback.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.oblabex.cryptocyrrency.R
import androidx.navigation.NavHostController

/**
 * Implements FilterScreen by drawing Content from the given view model; activity is used both to
 * close the screen and as the Context for loading drawables.
 */
class HomeBenefitFilterScreen(
    val viewModel: FilterBenefitsViewModel,
    override val activity: BaseActivity,
    override val navController: NavHostController,
    val onApplyFilter: () -> Unit
) : FilterScreen {

    @Composable
    private fun ApplyButton() {
        // Apply only invokes the caller's onApplyFilter; it does not read or change the view model
        // itself.
        GradientRoundedButton(
            text = stringResource(R.string.apply),
            textColor = colorResource(R.color.colorText),
            backgroundColor = colorResource(R.color.background_dark),
            gradientColors = listOf(
                AppColors.gradientStart,
                AppColors.gradientCenter,
                AppColors.gradientEnd
            ),
            fontWeight = FontWeight.SemiBold,
            onClick = { onApplyFilter() },
            modifier = Modifier
                .fillMaxWidth()
        )
    }

    @Composable
    private fun HeaderView() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = colorResource(R.color.colorPrimaryDark))
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(10.dp))

            // Tapping the close icon finishes the whole activity, not just this screen.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close",
                tint = colorResource(R.color.colorText),
                modifier = Modifier
                    .clickable { activity.finish() }
                    .padding(1.dp)
                    .size(24.dp)
            )

            Spacer(modifier = Modifier.width(24.dp))

            Text(
                text = stringResource(R.string.filter),
                color = colorResource(R.color.colorText),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            // The weighted spacer takes up the free width, pushing Reset to the right edge of the
            // header.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = stringResource(R.string.benefit_reset),
                color = colorResource(R.color.blue_light),
                fontWeight = FontWeight(700),
                fontSize = 16.sp,
                modifier = Modifier
                    .clickable { viewModel.resetSelections() }
                    .padding(vertical = 4.dp)
            )

            Spacer(modifier = Modifier.width(10.dp))
        }
    }

    @Composable
    private fun OrdersView() {
        val textColor = if (useAltTextColor()) AppColors.altText else AppColors.defaultText
        Text(
            text = stringResource(R.string.order_by),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight(400)
        )

        Spacer(modifier = Modifier.height(8.dp))

        Surface(
            color = colorResource(R.color.background_dark),
            shape = RoundedCornerShape(20.dp)
        ) {
            Column {
                // The `!!` requires getFilterData().orderOptions to be non-null whenever this view
                // is drawn.
                viewModel.filterData.orders!!.forEach { option ->
                    RadioButtonOption(
                        text = option,
                        selectedOption = viewModel.sortOrder,
                        onOptionSelected = { viewModel.sortOrder = it }
                    )
                    // Dividers go only between rows, because the last option is skipped. The check
                    // compares by value, so a repeated option equal to the last one also gets no
                    // divider.
                    if (viewModel.filterData.orders!!.last() != option) {
                        Divider(color = colorResource(R.color.gray_dark))
                    }
                }
            }
        }
    }

    @Composable
    private fun PartnersView() {
        // Holds the partners summary; it stays an empty string until the effect below has run
        // once.
        val subtitle = remember { mutableStateOf("") }

        // The effect is keyed on the value returned by partners, so the summary is only
        // recomputed when that value stops being equal to the previous key.
        LaunchedEffect(viewModel.partners) {
            subtitle.value = viewModel.summarizeSelectedPartners()
        }

        val textColor = if (useAltTextColor()) AppColors.altText else AppColors.defaultText
        Text(
            text = stringResource(R.string.benefit_partners),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight(400)
        )

        Spacer(modifier = Modifier.height(16.dp))

        Surface(
            color = colorResource(id = R.color.background_dark),
            shape = RoundedCornerShape(20.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .clickable {
                        openLink("Partners")
                    },
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = subtitle.value,
                    color = colorResource(id = R.color.colorText)
                )
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = "Go",
                    tint = colorResource(id = R.color.colorText)
                )
            }
        }
    }

    @Composable
    private fun SubscriptionPlansView() {
        // Wraps the plan list in state refreshed on every recomposition, so the loop below always
        // walks the latest list returned by getPlans().
        val plans = rememberUpdatedState(viewModel.plans)
        val textColor = if (useAltTextColor()) AppColors.altText else AppColors.defaultText
        Text(
            text = stringResource(R.string.subscription_plan),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight(400)
        )

        Spacer(modifier = Modifier.height(8.dp))

        // With no plans, only the heading and spacer are drawn. Content already stops earlier in
        // that case.
        if (viewModel.plans.isEmpty()) {
            return
        }

        Surface(
            color = colorResource(R.color.background_dark),
            shape = RoundedCornerShape(20.dp)
        ) {
            Column(modifier = Modifier.background(colorResource(R.color.background_dark))) {
                plans.value.forEach { plan ->
                    CheckboxOption(plan)
                    if (viewModel.plans.last() != plan) {
                        Divider(color = colorResource(R.color.gray_dark))
                    }
                }
            }
        }
    }

    @Composable
    private fun TryAgainButton() {
        // Retrying only calls loadFilterOptions; the screen changes once getPlans() returns a
        // non-empty list on a later recomposition.
        GradientRoundedButton(
            text = stringResource(R.string.please_try_again),
            textColor = colorResource(R.color.colorText),
            backgroundColor = colorResource(R.color.background_dark),
            gradientColors = listOf(
                AppColors.gradientStart,
                AppColors.gradientCenter,
                AppColors.gradientEnd
            ),
            fontWeight = FontWeight.SemiBold,
            onClick = { viewModel.loadFilterOptions() },
            modifier = Modifier
                .fillMaxWidth()
        )
    }


    @Composable
    fun CheckboxOption(filterPlanItem: FilterPlanItem) {
        // The item is found by equality in the current plan list, and that index is also used for
        // the write-back in onCheckedChange.
        val index = viewModel.plans.indexOf(filterPlanItem)
        val isChecked = viewModel.plans[index].isSelected
        // The checkbox reads this local state, so a toggle redraws right away. The captured
        // isChecked seeds it.
        val checkedState = remember { mutableStateOf(isChecked) }

        // When the value returned by getPlans() changes, the local state is reset to the stored
        // isSelected read on this composition.
        LaunchedEffect(viewModel.plans) {
            checkedState.value = isChecked
        }

        // The label is the tier's display name, then the plan subtitle, then a trailing space. For
        // example, a tier displayed as "Pro" with subtitle "Monthly" gives "Pro Monthly ".
        val tier = SubscriptionTier.fromValue(filterPlanItem.title)
        LabeledCheckbox(
            text = "${tier.getDisplayName()} ${filterPlanItem.subTitle} ",
            checked = checkedState.value,
            onCheckedChange = {
                checkedState.value = it
                viewModel.plans[index].isSelected = it
            }
        )
    }

    @Composable
    override fun Content() {
        Column {
            HeaderView()

            // Column is an inline composable, so this return leaves Content entirely. The Apply
            // box below is therefore not drawn while plans are empty.
            if (viewModel.plans.isEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                TryAgainButton()
                // Nothing else is shown until the plans are loaded
                return
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                SubscriptionPlansView()

                Spacer(modifier = Modifier.height(16.dp))

                PartnersView()

                Spacer(modifier = Modifier.height(16.dp))

                OrdersView()

                // The extra bottom space lets the last order options scroll up past the Apply
                // button, which the box below aligns to the bottom.
                Spacer(modifier = Modifier.height(90.dp))
            }
        }

        // This box is emitted after the Column in the same parent, and it fills the height with
        // bottom alignment so the button sits near the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(20.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            ApplyButton()
        }
    }

    /**
     * Draws a custom image as the radio indicator. The Material RadioButton on top is made
     * transparent, so it only supplies the click handling and selected state.
     */
    @Composable
    fun GradientStyledRadioButton(
        selected: Boolean,
        onClick: () -> Unit
    ) {
        val context = activity

        // Both drawables are fetched and converted to bitmaps on every composition. A missing
        // drawable gives null, and then nothing is painted for that state.
        val selectedBitmap = ContextCompat
            .getDrawable(context, R.drawable.radio_button_thumb)
            ?.toBitmap()
        val unselectedBitmap = ContextCompat
            .getDrawable(context, R.drawable.radio_button_thumb_unselected)
            ?.toBitmap()
        val selectedImageBitmap = selectedBitmap?.asImageBitmap()
        val unselectedImageBitmap = unselectedBitmap?.asImageBitmap()

        Box(
            modifier = Modifier.size(24.dp)
        ) {
            Canvas(modifier = Modifier.matchParentSize()) {
                if (selected) {
                    // drawImage is called with no size or offset, so the bitmap is drawn from the
                    // canvas's top-left corner at its own pixel size.
                    selectedImageBitmap?.let { drawImage(it) }
                } else {
                    unselectedImageBitmap?.let { drawImage(it) }
                }
            }

            RadioButton(
                selected = selected,
                onClick = onClick,
                colors = RadioButtonDefaults.colors(
                    selectedColor = Color.Transparent,
                    unselectedColor = Color.Transparent
                )
            )
        }
    }

    /**
     * The whole row and the radio button both report the same option text, so tapping anywhere on
     * the row selects it.
     */
    @Composable
    fun RadioButtonOption(
        text: String,
        selectedOption: String,
        onOptionSelected: (String) -> Unit
    ) {
        Row(
            modifier = Modifier
                .clickable { onOptionSelected(text) }
                .background(colorResource(id = R.color.custom_spinner_default))
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = BenefitsSortOrder.from(text).label),
                color = colorResource(id = R.color.colorText)
            )
            GradientStyledRadioButton(
                selected = (selectedOption == text),
                onClick = { onOptionSelected(text) }
            )
        }
    }

}
