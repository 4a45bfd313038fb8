/*
 * Handles the coin-info response of an AVG-mode load. It stores the returned CoinInfo in Realm
 * asynchronously, then picks price, volume or market cap by the alert's colorLevel, writes it into
 * the fragment's currentValue and redraws the value, animated when refresh is true.
 */
package unnamed;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CoinAlertCallback implements Callback<CoinInfo> {
    final AlertFormFragment fragment;
    /**
     * When true, the redraw animates the ticker, as periodic refreshes do.
     */
    final boolean refresh;

    CoinAlertCallback(AlertFormFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onResponse(@NonNull Call<CoinInfo> call, @NonNull Response<CoinInfo> response) {
        if (response.body() != null && response.isSuccessful()) {
            // The CoinInfo is written on a background thread; the success callback runs afterwards
            // on the thread that started the transaction.
            AlertFormFragment.getRealm(fragment).executeTransactionAsync(
                    realm -> realm.copyToRealmOrUpdate(response.body()),
                    () -> {
                        // Calculate the current value after saving the data
                        AlertFormFragment.setCurrentValue(fragment, AlertFormFragment.getAlert(fragment).getColorLevel() == 100
                                ? response.body().getPrice(ChainUiUtils.getDisplayCurrency(), AlertFormFragment.getAlert(fragment).getCurrency())
                                : AlertFormFragment.getAlert(fragment).getColorLevel() == 200
                                ? response.body().getVolume(ChainUiUtils.getDisplayCurrency(), AlertFormFragment.getAlert(fragment).getCurrency())
                                : AlertFormFragment.getAlert(fragment).getColorLevel() == 300
                                ? response.body().getMarketCap(ChainUiUtils.getDisplayCurrency(), AlertFormFragment.getAlert(fragment).getCurrency())
                                : 0.0);

                        // Update it
                        AlertFormFragment.refreshCurrentValue(fragment, refresh);
                    }
            );
        }
    }

    @Override
    public void onFailure(@NonNull Call<CoinInfo> call, @NonNull Throwable t) {
        // Failures are only logged, and currentValue keeps its previous value.
        t.printStackTrace();
    }
}
