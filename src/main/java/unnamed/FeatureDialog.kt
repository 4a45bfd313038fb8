/*
 * Builds and shows a bottom-sheet dialog that describes a feature and offers purchase cards.
 * show() creates the BottomSheetDialog, inflates FeatureDialogBinding, fills it from one
 * FeatureDialogItem through bindContent, attaches it, and expands the sheet once it appears. Two
 * ArrayAdapters render the description rows and the optional wallet rows. Taps on the Pro and Pro
 * Plus cards go to the PurchaseCardClickListener with the matching PurchaseCardType. The price
 * line comes from AppPrefs, and card visibility depends on the billing state from BillingUtils.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.R
import com.oblabex.cryptocyrrency.R.id as IdResources
import com.oblabex.cryptocyrrency.R.layout as LayoutResources
import com.oblabex.cryptocyrrency.R.string as StringResources
import com.oblabex.cryptocyrrency.R.style as StyleResources

class FeatureDialog(
    private val context: Context,
    private val featureDialogItem: FeatureDialogItem,
    private val purchaseCardClickListener: PurchaseCardClickListener
) {

    private val sheetHelper = SheetHelper(context)

    /**
     * Fills every view of a freshly inflated binding from featureDialogItem; show() calls it once,
     * before the binding's root becomes the dialog content.
     */
    private fun bindContent(binding: FeatureDialogBinding) {
        binding.apply {
            titleText.text = featureDialogItem.title
            proBadge.isVisible = featureDialogItem.showProBadge
            proPlusBadge.isVisible = featureDialogItem.showProPlusBadge
            subtitleText.text = featureDialogItem.subtitle

            // The image view is made visible only when listImage is non-null; otherwise it keeps
            // whatever visibility the layout gives it.
            featureDialogItem.listImage?.let {
                featureImageView.isVisible = true
                featureImageView.setImageDrawable(it)
            }

            featureDescList.adapter = FeatureDescAdapter(
                context = context,
                layoutRes = LayoutResources.feature_desc,
                listItems = featureDialogItem.listItems
            )

            // A null walletListItems leaves the list with a null adapter, so it shows no rows.
            walletAlertList.adapter = featureDialogItem.walletListItems?.let {
                WalletAlertAdapter(context, LayoutResources.wallet_alert, it)
            }

            // isFreeTrialAvailable is force-unwrapped, so a null value throws here. It defaults to
            // true.
            if (!featureDialogItem.isFreeTrialAvailable!!) {
                // Only the visibility changes here; the trial text below is still assigned, so a
                // hidden label keeps its text.
                proCard.trialText.isGone = true
            }

            proCard.trialText.text = featureDialogItem.freeTrialText

            // Card visibility is applied only after the trial label is set up.
            updateCardVisibility(this)

            // Each card reports its own type, so the listener can tell a Pro tap from a Pro Plus
            // tap.
            proCard.root.setOnClickListener {
                purchaseCardClickListener.onCardClick(PurchaseCardType.Pro)
            }

            proPlusCard.root.setOnClickListener {
                purchaseCardClickListener.onCardClick(PurchaseCardType.ProPlus)
            }

            proCard.root.setOnClickListener {
                purchaseCardClickListener.onCardClick(PurchaseCardType.Pro)
            }

            proPlusCard.root.setOnClickListener {
                purchaseCardClickListener.onCardClick(PurchaseCardType.ProPlus)
            }

            // The text is two spaces, the prefix string, a space, the stored price, then the
            // suffix with no space. For example, prefix P, price X and suffix S give "  P XS".
            proCard.priceText.text =
                "  ${context.getString(StringResources.proPlanPrefix)} ${AppPrefs.getInstance().getProPlanPrice()}${context.getString(StringResources.perMonthSuffix)}"
        }
    }

    /**
     * Changes proCard only when the user already has Pro or Pro Plus, showing it according to
     * showProCard. For any other user the cards keep the layout's visibility. The return exits
     * this whole method, not just the apply block.
     */
    private fun updateCardVisibility(binding: FeatureDialogBinding) {
        binding.apply {
            if (BillingUtils.isPro() || BillingUtils.isProPlus()) {
                proCard.root.isVisible = featureDialogItem.showProCard
                return
            }
        }
    }

    /**
     * Runs as the show listener, so the sheet has been laid out and sheet.height is real. Setting
     * peekHeight to that full height makes even the collapsed state show the whole sheet. The
     * casts throw if the dialog is not a BottomSheetDialog or the design_bottom_sheet view is
     * missing.
     */
    private fun configureBottomSheet(dialog: DialogInterface) {
        val bottomSheet = dialog as BottomSheetDialog
        val sheet = bottomSheet.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        BottomSheetBehavior.from(sheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            peekHeight = sheet.height
        }
    }

    /**
     * freeTrialText defaults to the app's default trial string, read from the application context
     * each time an item is built.
     */
    data class FeatureDialogItem(
        val title: String,
        val subtitle: String,
        val showProBadge: Boolean,
        val showProPlusBadge: Boolean,
        val showProCard: Boolean,
        val showProPlusCard: Boolean,
        val listItems: List<FeatureDialogDescItem>,
        val listImage: Drawable? = null,
        val walletListItems: List<Item>? = null,
        val freeTrialText: String? = AppContext.get().getString(StringResources.trialDefault),
        val isFreeTrialAvailable: Boolean? = true
    )

    /**
     * Renders one FeatureDialogDescItem per row and recycles convertView when the list supplies
     * one.
     */
    private class FeatureDescAdapter(
        context: Context,
        private val layoutRes: Int,
        private val listItems: List<FeatureDialogDescItem>
    ) : ArrayAdapter<FeatureDialogDescItem>(context, layoutRes, listItems) {
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val item = listItems[position]

            // A recycled view is assumed to be the LinearLayoutCompat inflated from layoutRes; a
            // new one is inflated without attaching it to parent, as adapters require.
            val view = (convertView as LinearLayoutCompat?) ?: run {
                val inflater = LayoutInflater.from(context)
                inflater.inflate(layoutRes, parent, false) as LinearLayoutCompat
            }

            val titleView = view.findViewById<TextView>(IdResources.descTitle)
            val descView = view.findViewById<TextView>(IdResources.descText)

            // An empty title is set to GONE, so that row shows only its description and reserves
            // no space for a title.
            if (item.title.isNotEmpty()) {
                titleView.isVisible = true
                titleView.text = item.title
            } else {
                titleView.isGone = true
            }

            descView.text = item.desc

            return view
        }

    }

    /**
     * Renders one Item per row of the wallet list; a recycled view is assumed to be the
     * ConstraintLayout from layoutRes.
     */
    private class WalletAlertAdapter(
        context: Context,
        private val layoutRes: Int,
        private val listItems: List<Item>
    ) : ArrayAdapter<Item>(context, layoutRes, listItems) {
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val item = listItems[position]

            val view = (convertView as ConstraintLayout?) ?: run {
                val inflater = LayoutInflater.from(context)
                inflater.inflate(layoutRes, parent, false) as ConstraintLayout
            }

            val iconView = view.findViewById<ImageView>(IdResources.walletIcon)
            val titleView = view.findViewById<TextView>(IdResources.walletTitle)
            val subTitleView = view.findViewById<TextView>(IdResources.walletSubTitle)

            // item.icon is an Int handed to tintDrawable, and the result becomes the row icon.
            iconView.setImageDrawable(context.tintDrawable(item.icon))
            titleView.text = item.title

            // An empty subtitle is removed with GONE instead of being shown as a blank line.
            if (item.subTitle.isNotEmpty()) {
                subTitleView.visibility = View.VISIBLE
                subTitleView.text = item.subTitle
            } else {
                subTitleView.visibility = View.GONE
            }

            return view
        }
    }

    data class FeatureDialogDescItem(
        val title: String,
        val desc: String
    )

    data class Item(
        val title: String,
        val subTitle: String,
        val icon: Int
    )

    interface PurchaseCardClickListener {
        fun onCardClick(cardType: PurchaseCardType)
    }

    enum class PurchaseCardType {
        Pro,
        ProPlus
    }

    /**
     * The order matters: content is bound before setContentView, and the sheet-expanding listener
     * is registered before show() so it fires on this showing.
     */
    fun show() {
        val dialog = BottomSheetDialog(context, StyleResources.BottomSheetDialogStyle)
        val binding = FeatureDialogBinding.inflate(LayoutInflater.from(context), null, false)
        bindContent(binding)
        dialog.setContentView(binding.root)

        dialog.setOnShowListener(::configureBottomSheet)

        dialog.show()
    }

}
