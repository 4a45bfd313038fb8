/*
 * The views of the Pro+ landing page (layout pro_plus_landing): close button, free badge, gift
 * texts, feature list, the monthly/yearly tabs, the plan price, the billing note and the price
 * block that starts the purchase (its badge and price line).
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.oblabex.cryptocyrrency.R

class ProPlusLandingBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.closeButton)
    val freeBadge: View = root.findViewById(R.id.freeBadge)
    val giftTitle: TextView = root.findViewById(R.id.giftTitle)
    val giftSubtitle: TextView = root.findViewById(R.id.giftSubtitle)
    val featureList: RecyclerView = root.findViewById(R.id.featureList)
    val planTabs = PlanTabs(root.findViewById(R.id.planTabs))
    val planPrice: TextView = root.findViewById(R.id.planPrice)
    val billingNote: TextView = root.findViewById(R.id.billingNote)
    val priceBlock = PriceBlock(root.findViewById(R.id.priceBlock))

    class PlanTabs(val root: View) {
        val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    }

    class PriceBlock(val root: View) {
        val priceBadge: TextView = root.findViewById(R.id.priceBadge)
        val priceText: TextView = root.findViewById(R.id.priceText)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ProPlusLandingBinding(inflater.inflate(R.layout.pro_plus_landing, parent, attachToParent))
    }
}
