/*
 * The token contracts of a coin in its info tab: one row per blockchain with the contract address.
 * Collapsed it lists the first three; expanded, all of them.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class TokenContractsAdapter(private val context: Context?, private val contracts: List<Map.Entry<String, String>>) : BaseAdapter() {

    private var expanded = false

    fun isExpanded(): Boolean = expanded

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    override fun getCount(): Int = if (expanded) contracts.size else minOf(COLLAPSED_ROWS, contracts.size)

    override fun getItem(position: Int): Map.Entry<String, String> = contracts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_token_contract, parent, false)
        val contract = getItem(position)
        view.findViewById<TextView>(R.id.tvContractChain).text = contract.key
        view.findViewById<TextView>(R.id.tvContractAddress).text = contract.value
        return view
    }

    private companion object {
        const val COLLAPSED_ROWS = 3
    }
}
