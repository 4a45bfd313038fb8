/*
 * Restyles a tab's custom view when its selection changes. A selected tab gets the selected
 * container tint, a white icon and a visible title. An unselected tab gets the unselected tints
 * and has its title removed from layout. Every lookup is null-safe, so a null tab, a tab without a
 * custom view, or a view lacking one of the ids is silently skipped.
 */
package common.views.tabs

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.oblabex.cryptocyrrency.R

class TabSelectionStyler : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<RelativeLayout>(R.id.tab_container)?.apply {
            backgroundTintList = resources.getColorStateList(
                R.color.tab_selected,
                context.theme
            )
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_title)?.visibility = View.VISIBLE
        tab?.customView?.findViewById<ImageView>(R.id.tab_icon)?.apply {
            imageTintList = resources.getColorStateList(
                android.R.color.white,
                context.theme
            )
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<RelativeLayout>(R.id.tab_container)?.apply {
            backgroundTintList = resources.getColorStateList(
                R.color.tab_unselected,
                context.theme
            )
        }
        // GONE rather than INVISIBLE frees the title's space, so an unselected tab shrinks to its
        // icon.
        tab?.customView?.findViewById<TextView>(R.id.tab_title)?.visibility = View.GONE
        tab?.customView?.findViewById<ImageView>(R.id.tab_icon)?.apply {
            imageTintList = resources.getColorStateList(
                R.color.tab_icon_unselected,
                context.theme
            )
        }
    }

    /**
     * Reselection reapplies exactly the selected styling, so the result is the same however often
     * it fires.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<RelativeLayout>(R.id.tab_container)?.apply {
            backgroundTintList = resources.getColorStateList(
                R.color.tab_selected,
                context.theme
            )
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_title)?.visibility = View.VISIBLE
        tab?.customView?.findViewById<ImageView>(R.id.tab_icon)?.apply {
            imageTintList = resources.getColorStateList(
                android.R.color.white,
                context.theme
            )
        }
    }
}
