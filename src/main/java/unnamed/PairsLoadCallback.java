/*
 * Handles the zipped ticker list from fetchExchangePrices. On success it hides the spinner and
 * merges each ticker into the fragment's rows, except the currently selected market and pair. It
 * then redraws and sorts by exchange name ascending. This coin's favorites, one per quote
 * currency, that no ticker matched by exchange and quote are passed to loadPrices to fetch
 * separately.
 */
package unnamed;

import io.reactivex.observers.DisposableSingleObserver;

import android.view.View;

import com.oblabex.cryptocyrrency.R;

import io.realm.Realm;

import java.util.Iterator;
import java.util.List;

class PairsLoadCallback extends DisposableSingleObserver<List<TickerInfo>> {

    final ExchangeTabFragment fragment;

    PairsLoadCallback(ExchangeTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable t) {
        // On error the spinner is hidden if the view exists. Nothing else changes.
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.loading).setVisibility(View.GONE);
        }

        t.printStackTrace();
    }

    @Override
    public void onSuccess(List<TickerInfo> data) {
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }

        fragment.getView().findViewById(R.id.loading).setVisibility(View.GONE);

        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm gives unmanaged copies in a plain list, so the list can be read after
        // realm.close and items can be removed from it below.
        List<FavoritePair> favPairs = realm.copyFromRealm(realm.where(FavoritePair.class).equalTo("baseCurrency", CurrencyUtils.normalizeSymbol(ExchangeTabFragment.sym(fragment))).distinct("quoteCurrency").findAll());
        realm.close();

        // process data
        for (TickerInfo item : data) {
            // validate matching against default item
            if (!item.getMarket().equals(ExchangeTabFragment.exchange(fragment)) || !item.getToSymbol().equals(ExchangeTabFragment.pair(fragment)))
                fragment.updateExchangeItem(item, false);

            // remove items if matching fav pairs
            for (Iterator<FavoritePair> iterator = favPairs.iterator(); iterator.hasNext(); ) {
                FavoritePair pair = iterator.next();
                // Each ticker removes at most one matching favorite, because distinct quote
                // currencies leave one favorite per quote.
                if (pair.getExchangeName().equals(item.getMarket()) && pair.getQuoteCurrency().equals(item.getToSymbol())) {
                    iterator.remove();
                    break;
                }
            }
        }

        ExchangeTabFragment.adapter(fragment).notifyDataSetChanged();
        ExchangeTabFragment.adapter(fragment).sortByExchange(SortOrder.ASCENDING);

        if (!favPairs.isEmpty()) {
            // fetch remaining data
            ExchangeTabFragment.refreshFavoritePrices(fragment, favPairs);
        }
    }


}
