/*
 * The plain list page of the research and giveaway screens: a title, a status line (loading, an
 * error, or nothing found), one row per entry with a title and a line under it, and an optional
 * button below.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class ListPage(private val root: View) {
    private val items: LinearLayout = root.findViewById(R.id.page_items)
    private val status: TextView = root.findViewById(R.id.page_status)

    fun setTitle(title: String) {
        root.findViewById<TextView>(R.id.page_title).text = title
    }

    fun setStatus(text: String?) {
        status.text = text
        status.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun addRow(title: String, subtitle: String, onClick: (() -> Unit)? = null) {
        val row = LayoutInflater.from(root.context).inflate(R.layout.item_list_page, items, false)
        row.findViewById<TextView>(R.id.item_title).text = title
        row.findViewById<TextView>(R.id.item_subtitle).text = subtitle
        onClick?.let { click -> row.setOnClickListener { click() } }
        items.addView(row)
    }

    fun clearRows() = items.removeAllViews()

    fun setAction(label: String, onClick: () -> Unit) {
        val button = root.findViewById<Button>(R.id.page_action)
        button.text = label
        button.visibility = View.VISIBLE
        button.setOnClickListener { onClick() }
    }
}
