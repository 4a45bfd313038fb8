/*
 * Background job that tells the alerts API the user is still active, sending the stored Firebase
 * token and the remote-config "apikey" to updateLastSeen. The request is made only when a token is
 * stored and at least one PriceAlert has belowEnabled set.
 */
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

import unnamed.AppPrefs;
import unnamed.PriceAlert;

public class AlertLastSeenUpdateWorker extends Worker {

    public AlertLastSeenUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final String firebaseToken = AppPrefs.getInstance().getFirebaseToken();
        if (!firebaseToken.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();
            // Only the count is needed, so the Realm is closed before the network call rather than
            // held open during it.
            long count = realm.where(PriceAlert.class).equalTo("belowEnabled", Boolean.TRUE).count();
            realm.close();

            if (count > 0) {
                try {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    // execute() runs synchronously on the worker thread. The response is never
                    // read, so a server error passes unnoticed and only an IOException is logged.
                    App.appRoot.getAlertsApi().updateLastSeen(remoteConfig.getString("apikey"), firebaseToken).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every path returns success, including an IO failure, so a failed request is only logged.
        return ListenableWorker.Result.success();
    }

}
