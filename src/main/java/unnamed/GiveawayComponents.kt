/*
 * The pieces the giveaway screens are drawn from: the giveaway's picture, a separator, its title
 * and terms, the price of the plan it is for, a check box and a label, the e-mail field bound to
 * its ValidatedTextField (its error shows under it), and the steps' submit button.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.oblabex.cryptocyrrency.R

/**
 * Small Compose pieces that the giveaway screens are built from. Each piece takes its colours,
 * sizes and modifiers from the caller, so the screens decide how things look and the pieces only
 * lay them out. ValidatedTextField keeps no state of its own: the bound field object holds the
 * text, focus and error, and the composable reads them on each recomposition and writes to them on
 * each edit. SubmitButton is drawn as a clickable rounded box rather than a Material button, so
 * its gradient brush can fill it.
 */
@Composable
fun GiveawayImage(imageUrl: String, modifier: Modifier, elevation: Int, radius: Dp) {
    // Padding comes before shadow and clip, so the 10dp margin stays outside the rounded picture.
    // Clip uses the same radius as the shadow, so the cropped image fills exactly the shape the
    // shadow is cast from.
    AsyncImage(
        model = imageUrl,
        contentDescription = "",
        contentScale = ContentScale.Crop,
        modifier = modifier
            .fillMaxWidth()
            .padding(10.dp)
            .shadow(elevation.dp, RoundedCornerShape(radius))
            .clip(RoundedCornerShape(radius))
    )
}

@Composable
fun GiveawaySeparator(modifier: Modifier) {
    // The caller's modifier is applied first and the 20dp inset after it, so the line is always
    // indented on both sides.
    Divider(modifier.padding(horizontal = 20.dp), color = colorResource(R.color.gray_dark))
}

@Composable
fun GiveawayTitle(title: String, modifier: Modifier, fontSize: Int, padding: Dp) {
    Text(
        text = title,
        modifier = modifier.padding(padding),
        fontSize = fontSize.sp,
        fontWeight = FontWeight.Bold,
        color = colorResource(R.color.colorText)
    )
}

@Composable
fun GiveawayTerms(activity: BaseActivity, terms: String) {
    // The terms colour follows the activity's dark mode: gray_light on a dark background,
    // dark_gray on a light one.
    Text(
        text = terms,
        modifier = Modifier.padding(horizontal = 20.dp),
        fontSize = 12.sp,
        color = colorResource(if (activity.isDarkMode()) R.color.gray_light else R.color.dark_gray)
    )
}

// The price of the plan a giveaway is for, per month; the free plan's giveaways cost nothing.
@Composable
fun GiveawayPriceView(context: BaseActivity, giveawayTier: PlanTier) {
    // If findPlan finds no plan for the tier, orEmpty leaves the price blank, and the text is just
    // a space followed by the per-month string.
    val price = if (giveawayTier == PlanTier.Basic) context.getString(R.string.free)
    else "${PlanManager.default.findPlan(giveawayTier)?.formattedPrice.orEmpty()} ${context.getString(R.string.per_month_with_slash)}"
    Text(text = price, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = colorResource(R.color.colorText))
}

@Composable
fun GiveawayCheckBox(
    checked: Boolean,
    modifier: Modifier,
    color: Color,
    tickColor: Color,
    checkBoxBorderColor: Color,
    checkBoxSize: Dp,
    checkBoxSelectedColor: Color,
    onCheckedChange: (Boolean) -> Unit
) {
    // The box draws the rounded background and the Checkbox sits inside it. The checked state
    // belongs to the caller, so the tick only changes if onCheckedChange updates checked.
    Box(modifier.size(checkBoxSize).background(color, RoundedCornerShape(4.dp))) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = checkBoxSelectedColor,
                uncheckedColor = checkBoxBorderColor,
                checkmarkColor = tickColor
            )
        )
    }
}

@Composable
fun LabelText(text: String, color: Color, fontSize: Float) {
    Text(text = text, color = color, fontSize = fontSize.sp)
}

@Composable
fun ValidatedTextField(
    field: ValidatedTextField,
    keyboardType: KeyboardType,
    placeholder: String,
    trailingIcon: @Composable () -> Unit,
    backgroundColor: Color,
    placeholderColor: Color,
    textColor: Color,
    imeAction: ImeAction,
    borderColor: Color,
    cursorColor: Color,
    onValueChange: (String) -> Unit
) {
    // The column stacks the field and its error message, both inset 16dp from the sides.
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Each edit is written to the field before the caller's callback runs, so the callback
        // sees the field already updated. All three border colours are the same, so the error
        // state leaves the border unchanged; the message below the field shows the error instead.
        OutlinedTextField(
            value = field.getText(),
            onValueChange = {
                field.setText(it)
                onValueChange(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged {
                    // Every focus change is reported. When focus is lost, onBlur runs right after
                    // onFocusChanged(false).
                    field.onFocusChanged(it.isFocused)
                    if (!it.isFocused) field.onBlur()
                },
            placeholder = { Text(placeholder, color = placeholderColor) },
            trailingIcon = trailingIcon,
            isError = field.shouldShowError(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = textColor,
                backgroundColor = backgroundColor,
                cursorColor = cursorColor,
                focusedBorderColor = borderColor,
                unfocusedBorderColor = borderColor,
                errorBorderColor = borderColor
            )
        )
        // The message appears whenever the field returns one, whatever shouldShowError says.
        field.getErrorMessage()?.let { Text(it, color = AppColors.fieldError, fontSize = 12.sp) }
    }
}

@Composable
fun SubmitButton(
    text: String,
    enabled: Boolean,
    textSize: TextUnit,
    background: Brush,
    modifier: Modifier,
    contentModifier: Modifier,
    roundedCornerSize: Dp,
    fontFamily: FontFamily,
    onClick: () -> Unit
) {
    // Clipping comes before the background and the click, so both the gradient and the ripple
    // follow the rounded corners. When enabled is false, clicks are ignored but the button looks
    // the same.
    Box(
        modifier
            .clip(RoundedCornerShape(roundedCornerSize))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The label is always white and centred; contentModifier sets its padding inside the box.
        Text(
            text = text,
            modifier = contentModifier,
            fontSize = textSize,
            fontFamily = fontFamily,
            textAlign = TextAlign.Center,
            color = Color.White
        )
    }
}
