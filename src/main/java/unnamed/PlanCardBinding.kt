/*
 * The views of a plan's price card (layout plan_price_card, included in the feature dialog and the
 * Pro landing page): the card itself, its price line and its free-trial line.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class PlanCardBinding(val root: View) {
    val priceText: TextView = root.findViewById(R.id.priceText)
    val trialText: TextView = root.findViewById(R.id.trialText)
}
