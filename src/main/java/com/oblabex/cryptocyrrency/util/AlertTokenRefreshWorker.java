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

import unnamed.Alert;
import unnamed.ApiResponse;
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
        long count = realm.where(Alert.class).equalTo("enabled", Boolean.TRUE).count();
        realm.close();

        if (count > 0) {
            ApiResponse<TokenRefreshResult> response = null;

            try {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                response = App.instance.getAlertsApi().refreshToken(remoteConfig.getString("apikey"), oldFirebaseToken, newFirebaseToken).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a body with status 1 counts; an IOException, a missing body or any other status
            // all lead to b().
            if (response != null && response.body() != null && (response.body().getStatus() == 1)) {
                return ListenableWorker.Result.c();
            } else {
                return ListenableWorker.Result.b();
            }
        } else {
            // With no enabled alerts the server is not told of the new token, and the same c() is
            // returned as for status 1.
            return ListenableWorker.Result.c();
        }
    }

}
