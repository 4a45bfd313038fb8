/*
 * The orders the benefits list can be sorted in, by the key the server names them with, and the
 * label the filter screen shows for each; from reads a key back (the first order when unknown).
 */
package unnamed

import androidx.annotation.StringRes
import com.oblabex.cryptocyrrency.R

enum class BenefitsSortOrder(val key: String, @StringRes val label: Int) {
    RecentlyAdded("recently_added", R.string.benefit_order_recently_added),
    ExpiringSoon("expiring_soon", R.string.benefit_order_expiring_soon);

    companion object {
        fun from(key: String): BenefitsSortOrder = entries.firstOrNull { it.key == key } ?: RecentlyAdded
    }
}
