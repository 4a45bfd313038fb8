/*
 * Clears all app data from a single button. The button opens a confirmation dialog, and cancelling
 * closes the activity. Confirming shows a non-cancellable progress dialog, deletes every price
 * alert and resets home-screen widgets. After a fixed five-second delay it asks the system to wipe
 * the app's user data through ClearDataRunnable. runClearUserData lets that separate class reach
 * the private clearUserData.
 */
package com.oblabex.cryptocyrrency.presentation.screen;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.oblabex.cryptocyrrency.MyWidgetProvider;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.widgets.CompactWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.ExtendedWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.GlobalDataWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.news.NewsWidgetProvider;

import unnamed.AlertActions;
import unnamed.AlertViewModel;
import unnamed.BaseActivity;
import unnamed.KoinUtils;
import unnamed.PriceAlert;
import unnamed.WidgetRefresher;

public class ManageSpaceActivity extends BaseActivity {

    static void runClearUserData(ManageSpaceActivity activity) {
        activity.clearUserData();
    }

    /**
     * Nothing here waits on the delete callbacks, so the 5,000 ms delay is the only gap between
     * starting the deletions and wiping data. The Handler is bound to the thread running this
     * dialog callback.
     */
    private void onClearDataConfirmed(DialogInterface dialogInterface, int i) {

        // show loading indicator
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.clearing_data));
        progressDialog.show();

        // delete all alerts
        deleteAllAlerts();

        // refresh widgets
        refreshAllWidgets();

        // clear user data and remove loading indicator
        new Handler().postDelayed(new ClearDataRunnable(this, progressDialog), 5_000);

    }

    private void onClearDataCancelled(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Any exception from the wipe is only printed, and the runnable still dismisses the progress
     * dialog afterward.
     */
    private void clearUserData() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each completed deletion resets the alert caches again. An empty alert list does nothing.
     */
    private void deleteAllAlerts() {
        final AlertViewModel alertViewModel = KoinUtils.get(AlertViewModel.class);
        for (PriceAlert alert : AlertActions.getAllAlerts()) {
            alertViewModel.unregisterAlert(alert, o -> {
                AlertActions.resetAlertCaches();
                return null;
            });
        }
    }

    private void refreshAllWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetBasicIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyWidgetProvider.class));
        int[] appWidgetExtendedIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ExtendedWidgetProvider.class));
        int[] appWidgetCompactIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), CompactWidgetProvider.class));
        int[] appWidgetGlobalIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), GlobalDataWidgetProvider.class));
        int[] appWidgetNewsIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), NewsWidgetProvider.class));
        // Scheduled widget updates are cancelled only when no basic, extended or compact widget
        // remains; global-data and news widgets do not count toward that check.
        if (appWidgetBasicIds.length == 0 && appWidgetExtendedIds.length == 0 && appWidgetCompactIds.length == 0) {
            WidgetRefresher.cancelWidgetUpdates(getApplicationContext());
        }
        // Each widget type with instances is reset: configurable types show their not-configured
        // view, and the global-data widget shows its loading state.
        if (appWidgetBasicIds.length > 0) {
            MyWidgetProvider.showUnconfigured(appWidgetManager, getApplicationContext(), appWidgetBasicIds);
        }
        if (appWidgetExtendedIds.length > 0) {
            ExtendedWidgetProvider.showNotConfigured(appWidgetManager, getApplicationContext(), appWidgetExtendedIds);
        }
        if (appWidgetCompactIds.length > 0) {
            CompactWidgetProvider.showNotConfigured(appWidgetManager, getApplicationContext(), appWidgetCompactIds);
        }
        if (appWidgetGlobalIds.length > 0) {
            GlobalDataWidgetProvider.setLoadingState(appWidgetManager, getApplicationContext(), appWidgetGlobalIds);
        }
        if (appWidgetNewsIds.length > 0) {
            NewsWidgetProvider.showNotConfigured(appWidgetManager, getApplicationContext(), appWidgetNewsIds);
        }
    }

    /**
     * OK runs the wipe sequence and Cancel closes the activity.
     */
    private void showClearDataDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(R.string.clear_data_notice);
        builder.setPositiveButton(R.string.ok, this::onClearDataConfirmed);
        builder.setNegativeButton(R.string.cancel, this::onClearDataCancelled);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);

        final Button button = findViewById(R.id.button_clear_data);
        button.setOnClickListener(view -> showClearDataDialog(view));
    }
}
