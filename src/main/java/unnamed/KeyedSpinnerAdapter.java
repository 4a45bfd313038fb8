/*
 * Spinner adapter over display strings that may carry the favourite star or the pro lock in front
 * of the name (as CoinMarket lists exchanges and pairs); getKey gives the bare name, which is what
 * gets stored and sent to the API.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class KeyedSpinnerAdapter extends ArrayAdapter<String> {

    public KeyedSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    public String getKey(int position) {
        String key = getItem(position);
        if (key.startsWith("★ ")) {
            key = key.substring(2);
        }
        if (key.startsWith("🔒 ")) {
            key = key.substring("🔒 ".length());
        }
        return key;
    }
}
