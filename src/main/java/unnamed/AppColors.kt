/*
 * The app's Compose colours that have no colour resource: texts of the filter screens, the Pro+
 * landing page's title and button, the benefits' expiry labels, the giveaway steps' button
 * gradients, check boxes and e-mail field borders, and the image slider's page dots.
 */
package unnamed

import androidx.compose.ui.graphics.Color

object AppColors {
    val defaultText = Color(0xFF1B1E24)
    val altText = Color(0xFFE6E8EC)

    val proPlusTitle = Color(0xFFC9A227)
    val proPlusButtonBackground = Color(0xFF7B3FE4)
    val proPlusButtonText = Color(0xFFFFFFFF)

    val gradientStart = Color(0xFF7B3FE4)
    val gradientCenter = Color(0xFF5B6CF0)
    val gradientEnd = Color(0xFF3A8DFF)

    val expireSoonBackground = Color(0x297B3FE4)
    val expireSoonText = Color(0xFF7B3FE4)
    val expireLatelyBackground = Color(0x29F44336)
    val expireLatelyText = Color(0xFFF44336)

    val primaryButtonTopGradient = Color(0xFF8A55F0)
    val primaryButtonBottomGradient = Color(0xFF6A2FD8)
    val doneGradientStart = Color(0xFF43A047)
    val doneGradientCenter = Color(0xFF388E3C)
    val doneGradientEnd = Color(0xFF2E7D32)
    val disabledGradientStart = Color(0xFF9E9E9E)
    val disabledGradientEnd = Color(0xFF757575)

    val checkBoxColor = Color(0xFF2A2F3A)
    val checkBoxSelected = Color(0xFF7B3FE4)
    val tickColor = Color(0xFFFFFFFF)
    val fieldDefault = Color(0xFF5C6370)
    val fieldError = Color(0xFFF44336)

    val indicatorSelected = Color(0xFF7B3FE4)
    val indicatorUnselected = Color(0xFFBDBDBD)
}
