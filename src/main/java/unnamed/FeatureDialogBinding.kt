/*
 * The views of the feature dialog (layout feature_dialog): title, plan badges, subtitle, the
 * feature's picture, its description and wallet-alert lists, and the Pro and Pro+ cards.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class FeatureDialogBinding private constructor(val root: View) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val proBadge: View = root.findViewById(R.id.proBadge)
    val proPlusBadge: View = root.findViewById(R.id.proPlusBadge)
    val subtitleText: TextView = root.findViewById(R.id.subtitleText)
    val featureImageView: ImageView = root.findViewById(R.id.featureImageView)
    val featureDescList: ListView = root.findViewById(R.id.featureDescList)
    val walletAlertList: ListView = root.findViewById(R.id.walletAlertList)
    val proCard = PlanCardBinding(root.findViewById(R.id.proCard))
    val proPlusCard = PlanCardBinding(root.findViewById(R.id.proPlusCard))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FeatureDialogBinding(inflater.inflate(R.layout.feature_dialog, parent, attachToParent))
    }
}
