/*
 * Lays out tabs whose views are inflated from a custom layout, each with a title and an optional
 * icon, in a scrollable row with no selection indicator. setTabs builds the tab views.
 * TabSelectionStyler, registered once at construction, restyles them whenever the selection
 * changes. onMeasure gives the selected tab half the width on every measure pass. Tabs are only
 * ever appended, so calling setTabs twice shows both sets.
 */
package common.views.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.oblabex.cryptocyrrency.R

/**
 * Tab layout with custom tab views; add new tabs using [setTabs].
 */
class CustomTabLayout : TabLayout {

    /**
     * Only the XML-inflation constructor exists, so this view is meant to be declared in a layout;
     * configure runs once here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        configure()
    }

    private fun configure() {
        background = resources.getDrawable(
            R.drawable.tab_layout_background,
            context.theme
        )
        tabGravity = GRAVITY_START
        tabMode = MODE_SCROLLABLE
        setPadding(0, 0, 0, 0)
        setSelectedTabIndicator(null)
        addOnTabSelectedListener(TabSelectionStyler())
    }

    // The selected tab takes half of the width, the other tabs share the other half.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first child is the strip that holds one view per tab, so index i matches
        // getTabAt(i). Example: a width of 1000 with 3 tabs gives the selected tab 500 and each
        // other tab 500 / 2 = 250; with a single tab, coerceAtLeast(1) avoids dividing by zero.
        val slidingTabIndicator = getChildAt(0) as ViewGroup
        if (slidingTabIndicator.childCount > 0) {
            for (i in 0 until slidingTabIndicator.childCount) {
                val childTab: View = slidingTabIndicator.getChildAt(i)
                val tabAt = getTabAt(i)
                if (tabAt != null && tabAt.isSelected()) {
                    childTab.minimumWidth = MeasureSpec.getSize(widthMeasureSpec) / 2
                } else {
                    childTab.minimumWidth =
                        MeasureSpec.getSize(widthMeasureSpec) / 2 / (tabCount - 1).coerceAtLeast(1)
                }
            }
        }
        // The minimum widths must be set before super measures the tab views, or they would not
        // take effect in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Adds the given tabs to this custom [TabLayout]. Nb: the [R.layout.custom_tab] file
     * is used to inflate the auxiliary views to the individual tabs.
     * @param tabs the tab titles mapped to their optional icon resources.
     */
    fun setTabs(tabs: Map<String, Int?>) {
        tabs.keys.forEach {
            val tab = newTab()
            val view: View =
                LayoutInflater
                    .from(context)
                    .inflate(R.layout.custom_tab, this, false)
            tabs[it]?.let { iconRes ->
                view.findViewById<ImageView>(R.id.tab_icon).setImageResource(iconRes)
            }
            view.findViewById<TextView>(R.id.tab_title).text = it
            tab.customView = view
            // Passing false keeps adding from selecting the tab. Titles arrive in the map's
            // iteration order, and a null icon leaves the inflated image untouched.
            addTab(tab, false)
        }
    }

}
