/*
 * Routes a tapped purchase card to this fragment's landing dialog: Pro and ProPlus open their own
 * dialogs, and every other card type is ignored.
 */
package unnamed

import unnamed.FeatureDialog.PurchaseCardClickListener
import unnamed.FeatureDialog.PurchaseCardType

internal class CardTypeCallback(private val fragment: PlansFragment) : PurchaseCardClickListener {
    override fun onCardClick(cardType: PurchaseCardType) {
        when (cardType) {
            PurchaseCardType.Pro -> fragment.showProDialog()
            PurchaseCardType.ProPlus -> fragment.showProPlusDialog()
            else -> {

            }
        }
    }
}
