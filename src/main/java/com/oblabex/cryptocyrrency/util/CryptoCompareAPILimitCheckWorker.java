package com.oblabex.cryptocyrrency.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oblabex.cryptocyrrency.app.App;

import java.io.IOException;

import unnamed.ApiResponse;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventName;
import unnamed.AnalyticsParam;
import unnamed.Analytics;
import unnamed.JsonObject;
import unnamed.Prefs;

public class CryptoCompareAPILimitCheckWorker extends Worker {

    public CryptoCompareAPILimitCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * True when the stored daily or monthly remaining count is below 1000; the hourly value is
     * ignored. A missing, malformed or non-numeric entry gives false.
     */
    public static boolean hasLowCallsLeft() {
        // stored as "hour,day,month"
        final String ccCallsLeft = Prefs.getString("ccCallsLeft", "");
        // For "50,900,20000" the pieces are 50, 900 and 20000, and the day value 900 makes this
        // true.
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
        ApiResponse<JsonObject> response = null;

        try {
            response = App.instance.getCryptoCompareApi().getRateLimit().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.body() != null && response.isSuccessful()) {
            // Missing fields stay 0, and 0 is below 1000, so a response lacking them makes
            // hasLowCallsLeft true afterwards.
            int madeHour = 0, madeDay = 0, madeMonth = 0, leftHour = 0, leftDay = 0, leftMonth = 0;

            if (response.body().has("Data")) {
                final JsonObject data = response.body().getObject("Data");

                if (data != null && data.has("calls_made") && data.has("calls_left")) {
                    final JsonObject callsMade = data.getObject("calls_made");
                    if (callsMade != null) {
                        madeHour = callsMade.has("hour") ? callsMade.getNumber("hour").getInt() : 0;
                        madeDay = callsMade.has("day") ? callsMade.getNumber("day").getInt() : 0;
                        madeMonth = callsMade.has("month") ? callsMade.getNumber("month").getInt() : 0;
                    }

                    final JsonObject callsLeft = data.getObject("calls_left");
                    if (callsLeft != null) {
                        leftHour = callsLeft.has("hour") ? callsLeft.getNumber("hour").getInt() : 0;
                        leftDay = callsLeft.has("day") ? callsLeft.getNumber("day").getInt() : 0;
                        leftMonth = callsLeft.has("month") ? callsLeft.getNumber("month").getInt() : 0;
                    }
                }

                // Also runs when calls_made or calls_left is absent, so the zero defaults alone
                // send the event.
                if (leftMonth < 1000 || leftDay < 1000) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.put(AnalyticsParam.MadeHour, madeHour);
                    event.put(AnalyticsParam.MadeDay, madeDay);
                    event.put(AnalyticsParam.MadeMonth, madeMonth);
                    event.put(AnalyticsParam.LeftHour, leftHour);
                    event.put(AnalyticsParam.LeftDay, leftDay);
                    event.put(AnalyticsParam.LeftMonth, leftMonth);
                    Analytics.logEvent(AnalyticsEventName.ApiLimit, event);
                }
            }

            // Written in the hour,day,month order that hasLowCallsLeft parses. Any successful
            // response overwrites both entries before refreshApiLimitStatus is called.
            Prefs.putString("ccCallsMade", madeHour + "," + madeDay + "," + madeMonth);
            Prefs.putString("ccCallsLeft", leftHour + "," + leftDay + "," + leftMonth);
            App.instance.refreshApiLimitStatus();

            return ListenableWorker.Result.c();
        } else {
            return ListenableWorker.Result.b();
        }
    }

}
