/*
 * Handles the price-list response for WidgetConfigActivity: on success it saves the coins to Realm
 * and moves on to loading exchanges, and on failure it shows an error and disables the coin
 * spinner and OK button.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.view.View;
import android.widget.Toast;

import com.oblabex.cryptocyrrency.R;

import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.CoinInfo;
import unnamed.Prefs;

class WidgetUpdateCallback implements Callback<List<CoinInfo>>
{
	final WidgetConfigActivity activity;

	WidgetUpdateCallback(WidgetConfigActivity act)
	{
		activity = act;
	}

	@Override
	public void onResponse(Call<List<CoinInfo>> call, Response<List<CoinInfo>> response)
	{
		if (response.body() != null)
		{
			// copyToRealmOrUpdate replaces rows that share a primary key; the write runs
			// asynchronously.
			activity.getRealm().executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(response.body()));
		}

		// The timestamp is recorded even when the body is null.
		Prefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));

		activity.loadExchangeList();
		activity.loadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onFailure(Call<List<CoinInfo>> call, Throwable t)
	{
		t.printStackTrace();

		Toast.makeText(activity.getApplication(), activity.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
		activity.cryptoSpinner.setEnabled(false);
		activity.okButton.setEnabled(false);
		activity.loadingProgressBar.setVisibility(View.GONE);
	}
}
