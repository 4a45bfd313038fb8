/*
 * One plan column of the plans comparison table: the plan's definition and its price for the
 * chosen billing period. The header shows the plan's name (or primaryPlanString) over its price;
 * when the price isn't marked (Pro billed annually) the header shows secondaryPlanString instead,
 * and isPrimaryPriceColored tells the table to colour that text. Every header can be tapped.
 */
package unnamed

import android.graphics.drawable.Drawable
import com.oblabex.cryptocyrrency.R

data class TablePlanItem(
    val plan: PlanLimitProvider,
    val price: String,
    val isPrimaryPriceColored: Boolean = false,
    val isMarkPrice: Boolean = true,
    val primaryPlanString: String? = null,
    val secondaryPlanString: String? = null
) {
    val title: String
        get() = primaryPlanString ?: DrawableLoader.getString(
            when (plan) {
                is ProPlusPlan -> R.string.pro_plus
                is ProPlan -> R.string.pro
                is DefaultAppSettings -> R.string.premium
                else -> R.string.basic
            }
        )

    val subtitle: String
        get() = if (isMarkPrice) price else secondaryPlanString.orEmpty()

    // Only a plan without a title would show an icon; every plan here has one.
    val iconDrawable: Drawable? = null

    val isClickable: Boolean = true
}
