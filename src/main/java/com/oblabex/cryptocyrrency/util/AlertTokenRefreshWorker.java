package com.oblabex.cryptocyrrency.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oblabex.cryptocyrrency.app.App;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.realm.Realm;

import java.io.IOException;

import retrofit2.Response;
import unnamed.PriceAlert;
import unnamed.TokenRefreshResult;

public class AlertTokenRefreshWorker extends Worker {

    public AlertTokenRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Either token is null when the input data lacks its key; both are passed on unchecked.
        final String oldFirebaseToken = getInputData().getString("oldToken");
        final String newFirebaseToken = getInputData().getString("newToken");

        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count();
        realm.close();

        if (count > 0) {
            Response<TokenRefreshResult> response = null;

            try {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                response = App.appRoot.getAlertsApi().refreshToken(remoteConfig.getString("apikey"), oldFirebaseToken, newFirebaseToken).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a body with status 1 counts; an IOException, a missing body or any other status
            // all lead to retry().
            if (response != null && response.body() != null && (response.body().getStatus() == 1)) {
                return ListenableWorker.Result.success();
            } else {
                return ListenableWorker.Result.retry();
            }
        } else {
            // With no enabled alerts the server is not told of the new token, and the same success is
            // returned as for status 1.
            return ListenableWorker.Result.success();
        }
    }

}
