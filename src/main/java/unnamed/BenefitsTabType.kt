/*
 * The tabs of the benefits screen, in their order: the partner benefits, the giveaways, and what
 * the user saved.
 */
package unnamed

import androidx.annotation.StringRes
import com.oblabex.cryptocyrrency.R

enum class BenefitsTabType(@StringRes val title: Int) {
    BROWSE(R.string.benefits_tab_browse),
    GIVEAWAYS(R.string.benefits_tab_giveaways),
    SAVED(R.string.benefits_tab_saved)
}
