/*
 * Runs as a WorkManager job. While the screen is interactive, it sends ACTION_APPWIDGET_UPDATE to
 * each of the four widget providers that has placed widgets, then asks WidgetRefresher to schedule
 * the next run. When the screen is off or PowerManager is unavailable, it returns retry and leaves
 * WorkManager to run it again, without scheduling a new update itself.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oblabex.cryptocyrrency.MyWidgetProvider;

import unnamed.WidgetRefresher;

/**
 * Worker class to update the home screen widgets in a background thread
 */

public class UpdateWidgetWorker extends Worker {

    private final Context context;

    public UpdateWidgetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isInteractive()) { // there is no point in updating if screen is turned off
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Each provider gets its own broadcast carrying only its own ids, and providers with
            // no widgets are skipped.
            Class<?>[] providers = {MyWidgetProvider.class, ExtendedWidgetProvider.class, CompactWidgetProvider.class, PortfolioWidgetProvider.class};
            for (Class<?> provider : providers) {
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
                if (ids.length > 0) {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context.getApplicationContext(), provider);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);
                }
            }

            WidgetRefresher.scheduleWidgetUpdate(context, false); // schedule new update

            return ListenableWorker.Result.success();
        }

        return ListenableWorker.Result.retry();
    }

}
