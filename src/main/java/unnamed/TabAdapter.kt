/*
 * Spinner adapter over a list of strings that uses one layout for both the closed view and the
 * drop-down rows. bindView reuses or inflates a row, sets its text, aligns it by the given gravity
 * and shows the badge only on the first item while AppPrefs reports the last used tab not yet
 * opened. getView aligns rows to the end, and getDropDownView aligns them to the start with extra
 * right padding.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.oblabex.cryptocyrrency.R

class TabAdapter(context: Context, private val items: List<String>) : ArrayAdapter<String>(
    context, R.layout.spinner_default_tab, items
) {
    private fun bindView(position: Int, convertView: View?, parent: ViewGroup, gravity: Int): View {
        var view = convertView
        // A recycled convertView skips inflation; passing false leaves attaching the row to parent
        // to the AdapterView.
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.spinner_default_tab, parent, false)
        }

        val title = view!!.findViewById<View>(R.id.tvTitle) as TextView
        val badge = view.findViewById<View>(R.id.ivBlueDotBadge) as ImageView
        val lay = view.findViewById<View>(R.id.layItem) as LinearLayoutCompat
        lay.gravity = gravity

        // Reads the constructor's items list directly rather than going through getItem.
        title.text = items[position].trim()
        val lastTabOpened = AppPrefs.getInstance().isLastUsedTabOpened()
        if (position == 0 && !lastTabOpened) {
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = bindView(position, convertView, parent, Gravity.START)
        // setPadding takes pixels, not dp: 10 on the left and 100 on the right.
        v.setPadding(10, 0, 100, 0)
        return v
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(
            position,
            convertView,
            parent,
            Gravity.END
        )
    }
}
