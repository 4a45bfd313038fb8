/*
 * Handles the price list fetched for the coin list (TickerFragment.fetchPrices): the coins are
 * stored in Realm by slug, stamped with the time of the refresh, then shown sorted and filtered,
 * their prices animating when force is set. A failed fetch puts back the time of the previous
 * refresh, so the next one does not wait out the interval.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PriceCallback implements Callback<List<CoinInfo>> {
    private final TickerFragment fragment;
    private final boolean force;
    private final long lastPriceUpdate;

    PriceCallback(TickerFragment fragment, boolean force, long lastPriceUpdate) {
        this.fragment = fragment;
        this.force = force;
        this.lastPriceUpdate = lastPriceUpdate;
    }

    @Override
    public void onResponse(@NonNull Call<List<CoinInfo>> call, @NonNull Response<List<CoinInfo>> response) {
        List<CoinInfo> coins = response.body();
        if (!response.isSuccessful() || coins == null) {
            onFailed();
            return;
        }

        long now = System.currentTimeMillis();
        for (CoinInfo coin : coins) {
            coin.setLastUpdated(now);
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(coins));
        realm.close();

        // The prices are stored even when the list is gone; they are shown only while it is there.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }
        TickerFragment.stopRefreshing(fragment);
        TickerFragment.showPrices(fragment, new ArrayList<>(coins), force);
    }

    @Override
    public void onFailure(@NonNull Call<List<CoinInfo>> call, @NonNull Throwable t) {
        t.printStackTrace();
        onFailed();
    }

    private void onFailed() {
        Prefs.putString("lastGlobalUpdate", String.valueOf(lastPriceUpdate));
        if (fragment.getView() != null) {
            TickerFragment.stopRefreshing(fragment);
        }
    }
}
