/*
 * Shows the names of the blockchains that support wallet-transaction alerts, one small label
 * each, in the order given; setItems replaces the whole list.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ConnectionsAdapter : RecyclerView.Adapter<ConnectionsAdapter.NameViewHolder>() {
    private val items = ArrayList<String>()

    fun setItems(names: List<String>) {
        items.clear()
        items.addAll(names)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameViewHolder {
        val label = TextView(parent.context)
        val padding = (6 * parent.resources.displayMetrics.density).toInt()
        label.setPadding(padding, padding, padding, padding)
        return NameViewHolder(label)
    }

    override fun onBindViewHolder(holder: NameViewHolder, position: Int) {
        holder.label.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    class NameViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)
}
