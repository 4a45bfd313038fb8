/*
 * The views of the Pro landing page (layout pro_landing): close button, current-plan badge,
 * feature list, monthly price, and the upgrade section with its price card.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblabex.cryptocyrrency.R

class ProLandingBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.closeButton)
    val currentPlanBadge: View = root.findViewById(R.id.currentPlanBadge)
    val featureList: RecyclerView = root.findViewById(R.id.featureList)
    val upgradeSection: View = root.findViewById(R.id.upgradeSection)
    val monthlyPrice: TextView = root.findViewById(R.id.monthlyPrice)
    val upgradeButton = PlanCardBinding(root.findViewById(R.id.upgradeButton))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ProLandingBinding(inflater.inflate(R.layout.pro_landing, parent, attachToParent))
    }
}
