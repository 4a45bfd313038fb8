/*
 * List rows of the searchable picker (CurrencyPicker): each entry's icon, name and symbol. A
 * built-in entry shows its drawable (CoinRegistry's iconRes); a stored coin or an exchange loads
 * its icon URL. updateItems shows another list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;

import java.util.List;

/**
 * Holds the caller's list by reference rather than a copy, and getCount reads its size, so the
 * list must not be null.
 */
public class SearchablePickerAdapter extends BaseAdapter {
    private final Context context;
    private List<CoinRegistry> items;

    public SearchablePickerAdapter(Context context, List<CoinRegistry> items) {
        this.context = context;
        this.items = items;
    }

    public void updateItems(List<CoinRegistry> items) {
        this.items = items;
        // Tells the attached ListView to ask again for the count and rows of the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CoinRegistry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so after updateItems the same id can point to a different
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only otherwise, with attachToRoot false
        // since the ListView adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_searchable_picker, parent, false);
        CoinRegistry item = getItem(position);
        ImageView icon = view.findViewById(R.id.searchable_picker_item_icon);
        // A nonzero drawable id wins over any URL. Clearing Glide first stops a late URL load for
        // this reused view from replacing the drawable.
        if (item.getIconRes() != 0) {
            Glide.with(icon).clear(icon);
            icon.setImageResource(item.getIconRes());
        } else if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
            Glide.with(icon).load(item.getIconUrl()).into(icon);
        } else {
            // With no icon at all, clearing the request and the image keeps a reused row from
            // showing the previous entry's icon.
            Glide.with(icon).clear(icon);
            icon.setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.searchable_picker_item_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.searchable_picker_item_symbol)).setText(item.getSymbol());
        return view;
    }
}
