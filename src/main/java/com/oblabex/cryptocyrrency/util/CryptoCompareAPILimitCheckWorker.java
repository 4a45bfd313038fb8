/*
 * Polls CryptoCompare's rate-limit endpoint and stores the calls made and the calls left, per
 * hour, day and month, in Prefs as comma-joined strings. It logs an analytics event when the daily
 * or monthly allowance left falls under 1000. After storing the values it asks the app root to
 * refresh its API-limit status. hasLowCallsLeft reads the stored calls-left string back, so it
 * reflects the last successful run of doWork.
 */
package com.oblabex.cryptocyrrency.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oblabex.cryptocyrrency.app.App;

import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Response;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventName;
import unnamed.AnalyticsParam;
import unnamed.Analytics;
import unnamed.Prefs;

public class CryptoCompareAPILimitCheckWorker extends Worker {

    public CryptoCompareAPILimitCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * True when the stored day or month value is under 1000; the hour value is ignored. For
     * example, "50,900,20000" gives true and "50,5000,20000" gives false. Anything that does not
     * split into exactly three pieces, including the empty default, gives false, and so does a
     * piece that fails to parse.
     */
    public static boolean hasLowCallsLeft() {
        // stored as "hour,day,month"
        final String ccCallsLeft = Prefs.getString("ccCallsLeft", "");
        final String[] pieces = TextUtils.split(ccCallsLeft, ",");
        if (pieces.length == 3) {
            try {
                final int day = Integer.parseInt(pieces[1]);
                final int month = Integer.parseInt(pieces[2]);
                return day < 1000 || month < 1000;
            } catch(NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Response<JsonObject> response = null;

        try {
            response = App.appRoot.getCryptoCompareApi().getRateLimit().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null response means the request threw. A failed or bodyless response also ends in
        // retry(), and the stored values are left as they were.
        if (response != null && response.body() != null && response.isSuccessful()) {
            // Each count stays 0 if its object or field is missing from the JSON.
            int madeHour = 0, madeDay = 0, madeMonth = 0, leftHour = 0, leftDay = 0, leftMonth = 0;

            if (response.body().has("Data")) {
                final JsonObject data = response.body().getAsJsonObject("Data");

                if (data != null && data.has("calls_made") && data.has("calls_left")) {
                    final JsonObject callsMade = data.getAsJsonObject("calls_made");
                    if (callsMade != null) {
                        madeHour = callsMade.has("hour") ? callsMade.get("hour").getAsInt() : 0;
                        madeDay = callsMade.has("day") ? callsMade.get("day").getAsInt() : 0;
                        madeMonth = callsMade.has("month") ? callsMade.get("month").getAsInt() : 0;
                    }

                    final JsonObject callsLeft = data.getAsJsonObject("calls_left");
                    if (callsLeft != null) {
                        leftHour = callsLeft.has("hour") ? callsLeft.get("hour").getAsInt() : 0;
                        leftDay = callsLeft.has("day") ? callsLeft.get("day").getAsInt() : 0;
                        leftMonth = callsLeft.has("month") ? callsLeft.get("month").getAsInt() : 0;
                    }
                }

                // Missing fields stay 0, so a body that has Data but no calls_left also triggers
                // the event, because 0 is under 1000.
                if (leftMonth < 1000 || leftDay < 1000) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.putLong(AnalyticsParam.MadeHour, madeHour);
                    event.putLong(AnalyticsParam.MadeDay, madeDay);
                    event.putLong(AnalyticsParam.MadeMonth, madeMonth);
                    event.putLong(AnalyticsParam.LeftHour, leftHour);
                    event.putLong(AnalyticsParam.LeftDay, leftDay);
                    event.putLong(AnalyticsParam.LeftMonth, leftMonth);
                    Analytics.logEvent(AnalyticsEventName.ApiLimit, event);
                }
            }

            // This runs even when Data is absent, and then all six stored values become 0. The
            // hour,day,month order matches what hasLowCallsLeft parses, so "0,0,0" makes it report
            // low.
            Prefs.putString("ccCallsMade", madeHour + "," + madeDay + "," + madeMonth);
            Prefs.putString("ccCallsLeft", leftHour + "," + leftDay + "," + leftMonth);
            App.appRoot.refreshApiLimitStatus();

            return ListenableWorker.Result.success();
        } else {
            return ListenableWorker.Result.retry();
        }
    }

}
