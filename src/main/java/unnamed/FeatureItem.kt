/*
 * One feature row of a plan's landing page: its title, what it gives, its icon, and an optional
 * label (such as "exclusively in Pro+") shown beside the title.
 */
package unnamed

import android.graphics.drawable.Drawable

data class FeatureItem(
    val title: String,
    val subTitle: String,
    val icon: Drawable?,
    val label: String? = null
)
