/*
 * Saves a fetched coin list to Realm and records when the global refresh happened. Only a
 * successful response with a body is used: each coin is stamped, the list is upserted in one
 * transaction, and a time is written under "lastGlobalUpdate". Failed calls and unsuccessful
 * responses change nothing.
 */
package com.oblabex.cryptocyrrency.presentation.ui;

import androidx.annotation.NonNull;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import unnamed.Prefs;
import unnamed.CoinInfo;

class GlobalUpdateCallback implements Callback<List<CoinInfo>> {
    final OnboardingActivity activity;

    GlobalUpdateCallback(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(@NonNull Call<List<CoinInfo>> call, @NonNull Response<List<CoinInfo>> response) {
        if (response.isSuccessful() && response.body() != null) {
            List<CoinInfo> coins = response.body();
            // Read once before the loop, so every coin in this batch gets the same lastUpdated
            // value.
            long currentTime = System.currentTimeMillis();

            for (CoinInfo coin : coins) {
                coin.setLastUpdated(currentTime);
            }

            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(coins));
            }
            Prefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void onFailure(@NonNull Call<List<CoinInfo>> call, @NonNull Throwable t) {

    }
}
