/*
 * Schedules and cancels home-screen widget refreshes through one of two mechanisms: an
 * AlarmManager broadcast (0) or a one-time WorkManager job (1). The mechanism comes from a saved
 * preference or, when none is stored, from a Remote Config flag. scheduleWidgetUpdate first
 * cancels what the current mechanism has pending. It then derives a delay from the force flag, the
 * saved interval and power-save mode. A separate method posts a single update broadcast for
 * global-data widgets 10 seconds ahead.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.oblabex.cryptocyrrency.widgets.CommonWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.GlobalDataWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.UpdateWidgetWorker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WidgetRefresher {

    /**
     * Cancels any pending alarms or jobs (depending on the mechanism used)
     */
    public static void cancelWidgetUpdates(final Context context) {
        // Values other than 0 and 1 match neither case, so nothing is cancelled.
        switch (getUpdateMechanism()) {
            case 0: {
                // The action, component and request code 202 must match the ones used when
                // scheduling, or the PendingIntent lookup will not find the pending alarm; extras
                // do not take part in that match.
                final Intent intent = new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context, CommonWidgetProvider.class);
                final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
            }
            break;
            case 1: {
                final WorkManager workManager = WorkManager.getInstance(context);
                // Removes every job carrying the widgetUpdate tag that scheduleWidgetUpdate
                // attaches.
                workManager.cancelAllWorkByTag("widgetUpdate");
            }
            break;
        }
    }

    /**
     * @return 0 for alarm based updates, 1 for scheduled background work
     */
    public static int getUpdateMechanism() {
        // A stored preference wins even when it is 0, and Remote Config is read only when the key
        // is absent.
        return Prefs.contains("widgetsUpdatingMechanism") ? Prefs.getInt("widgetsUpdatingMechanism", 0) : getDefaultMechanism();
    }

    /**
     * @return the mechanism Remote Config chooses when the user has picked none (0 alarms, 1 work)
     */
    public static int getDefaultMechanism() {
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // true selects alarms; false, including a key with no Remote Config value, selects work.
        return firebaseConfig.getBoolean("widget_update_use_alarmmanager") ? 0 : 1;
    }

    /**
     * @param forceUpdate if true schedules an update in 10 seconds
     */
    public static void scheduleWidgetUpdate(final Context context, final boolean forceUpdate) {
        // Cancelling first replaces the pending refresh instead of adding a second one through the
        // same mechanism.
        cancelWidgetUpdates(context);
        long delayDuration;
        if (forceUpdate) {
            // A forced refresh ignores the saved interval and power-save mode and fires after
            // 10000 ms.
            delayDuration = TimeUnit.SECONDS.toMillis(10);
        } else {
            //in power save mode update no more often than every 5 min
            delayDuration = Prefs.getInt("widgetsUpdateInterval", 300000);
            // The default interval is 300000 ms. A stored 60000 ms becomes 300000 ms under power
            // save and stays 60000 otherwise; intervals of 5 minutes or more are used as stored.
            if (delayDuration < TimeUnit.MINUTES.toMillis(5)) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // If the service lookup returns null, the shorter interval is kept.
                if (null != powerManager && powerManager.isPowerSaveMode()) {
                    delayDuration = TimeUnit.MINUTES.toMillis(5);
                }
            }
        }
        switch (getUpdateMechanism()) {
            case 0: {
                final Calendar calendar = Calendar.getInstance();
                // The int cast keeps delays only up to 2147483647 ms, about 24.8 days.
                calendar.add(Calendar.MILLISECOND, (int) delayDuration);
                final Intent intent = new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context, CommonWidgetProvider.class);
                final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC counts wall-clock time and does not wake the device, so the broadcast waits
                // for the next wake; set may also be batched and delivered late.
                alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
            }
            break;
            case 1: {
                // Milliseconds from Remote Config, 0 if the key is missing; WorkManager raises
                // values below its minimum backoff to that minimum.
                final long backoffDelayMs = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("widget_update_backoff_delay");
                // The job also waits for a connected network, so while offline it stays pending
                // after the delay has passed.
                final Constraints workConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                // The widgetUpdate tag lets cancelWidgetUpdates find and remove this request.
                final WorkRequest workRequest =
                        new OneTimeWorkRequest.Builder(UpdateWidgetWorker.class).setInitialDelay(delayDuration, TimeUnit.MILLISECONDS).setConstraints(workConstraints)
                                .setBackoffCriteria(BackoffPolicy.LINEAR, backoffDelayMs, TimeUnit.MILLISECONDS)
                                .addTag("widgetUpdate").build();
                final WorkManager workManager = WorkManager.getInstance(context);
                // The request runs once, so a later refresh needs another call to this method.
                workManager.enqueue(workRequest);
            }
            break;
        }
    }

    public static void scheduleGlobalWidgetUpdate(final Context context, final int[] widgetIds) {
        final Calendar startTime = Calendar.getInstance();
        // Always 10 seconds from now, whatever the interval, mechanism or power-save mode.
        startTime.add(Calendar.SECOND, 10);
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, GlobalDataWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // Request code 203 and a different provider keep this apart from the common widget alarm;
        // FLAG_UPDATE_CURRENT puts the latest widget IDs into an existing matching PendingIntent.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 203, intent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Drops any pending global update before setting the new time, leaving one alarm for this
        // intent.
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.RTC, startTime.getTimeInMillis(), alarmIntent);
    }

}
