/*
 * Coin spinner adapter of the coin widget's settings. Without a list it offers every coin of the
 * stored price list, by rank; with a list of symbols (the coins one exchange trades, favourites
 * starred) it offers those, named and identified from the price list where it holds them.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

public class CryptoSpinnerAdapter extends ArrayAdapter<CoinItem> {

    public CryptoSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        Realm realm = Realm.getDefaultInstance();
        for (CoinInfo coin : realm.where(CoinInfo.class).sort("rank", Sort.ASCENDING).findAll()) {
            add(new CoinItem(coin.getSlug(), coin.getSymbol(), coin.getName()));
        }
        realm.close();
    }

    public CryptoSpinnerAdapter(Context context, int resource, List<String> symbols) {
        super(context, resource);
        Realm realm = Realm.getDefaultInstance();
        for (String symbol : symbols) {
            String crypto = symbol.startsWith("★ ") ? symbol.substring(2) : symbol;
            CoinInfo coin = realm.where(CoinInfo.class).equalTo("symbol", crypto).findFirst();
            add(coin != null ? new CoinItem(coin.getSlug(), crypto, coin.getName()) : new CoinItem(crypto.toLowerCase(), crypto, crypto));
        }
        realm.close();
    }

    public CoinItem getCoin(int position) {
        return getItem(position);
    }

    /** The coin's symbol: the currency picker leaves it out of the pairs it offers. */
    public String getCoinKey(int position) {
        return getItem(position).crypto;
    }
}
