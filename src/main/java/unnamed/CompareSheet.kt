/*
 * Bottom sheet behind the wallet-alerts info icon: lists the blockchains whose wallets can send
 * transaction alerts, one row each with its icon, name and optional subtitle.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.oblabex.cryptocyrrency.R

/**
 * The empty constructor lets the system re-create the sheet. The content itself comes from the
 * arguments.
 */
class CompareSheet() : BottomSheetDialogFragment() {

    /** The rows are kept in the arguments, so a sheet that the system recreates lists them again. */
    constructor(items: List<FeatureDialog.Item>) : this() {
        // The rows are stored as three lists kept in the same order, so index i of each list
        // describes row i.
        arguments = Bundle().apply {
            putStringArrayList("titles", ArrayList(items.map { it.title }))
            putStringArrayList("subTitles", ArrayList(items.map { it.subTitle }))
            putIntArray("icons", items.map { it.icon }.toIntArray())
        }
    }

    /**
     * Rebuilds the rows by index from the three stored lists. The sheet must be built with the
     * list constructor, or requireArguments and the !! throw.
     */
    private val items: List<FeatureDialog.Item>
        get() {
            val args = requireArguments()
            val subTitles = args.getStringArrayList("subTitles")!!
            val icons = args.getIntArray("icons")!!
            return args.getStringArrayList("titles")!!.mapIndexed { i, title -> FeatureDialog.Item(title, subTitles[i], icons[i]) }
        }

    fun show(manager: FragmentManager) {
        show(manager, "CompareSheet")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 12 dp in pixels. At a density of 2 this is 24 px, used for the outer padding and the gap
        // between icon and text.
        val padding = (12 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.setText(R.string.wallet_alert_chains)
        title.textSize = 18f
        list.addView(title)
        for (item in items) {
            val row = TextView(context)
            // An empty subtitle leaves the row with only the title. Otherwise the subtitle appears
            // on a second line.
            row.text = if (item.subTitle.isEmpty()) item.title else item.title + "\n" + item.subTitle
            row.gravity = Gravity.CENTER_VERTICAL
            row.compoundDrawablePadding = padding
            // The icon sits on the start side, which is the right side in right-to-left layouts.
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, item.icon), null, null, null)
            // Half the padding above and below each row. At a density of 2 this is 12 px.
            row.setPadding(0, padding / 2, 0, padding / 2)
            list.addView(row)
        }
        return list
    }
}
