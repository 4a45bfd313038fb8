/*
 * Builds and refreshes the home-screen news widgets, each of which keeps its settings in Prefs
 * under keys of the form "widget_news_<id>_<setting>". refreshWidget is the single place a
 * widget's RemoteViews are built: the settings button, the refresh tap on the time label, the list
 * adapter backed by NewsWidgetService, the item click template, text size and colors. onUpdate
 * runs it only for widgets the config screen has marked with an "_updated" key, while the custom
 * "THECRYPTOAPP_WIDGET_NEWS_SET_DATA" broadcast refreshes every news widget. onDeleted drops the
 * per-widget keys, and showPlaceholder draws an empty widget without touching the list.
 */
package com.oblabex.cryptocyrrency.widgets.news;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.widgets.CommonWidgetProvider;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import unnamed.ChainUiUtils;
import unnamed.Prefs;
import androidx.appcompat.app.AppCompatDelegate;

public class NewsWidgetProvider extends AppWidgetProvider {

    /**
     * Rebuilds one widget from scratch and pushes it with updateAppWidget, then asks the list to
     * reload its data; every view setting must be applied here because the RemoteViews replaces
     * the widget's previous one.
     */
    private void refreshWidget(Context context, int widgetID, AppWidgetManager appWidgetManager) {
        // Seeds the widget's night-mode key from the app-wide "nightMode" value (-1 when that is
        // absent) only the first time, so a value already saved by the config screen is never
        // overwritten.
        if (!Prefs.contains("widget_news_" + widgetID + "_night_mode")){
            Prefs.putInt("widget_news_" + widgetID + "_night_mode", Prefs.getInt("nightMode", -1));
        }

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_news_layout);
        updateViews.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.msg_updating));


        // Configuration Activity
        Intent configActivityIntent = new Intent(context, WidgetNewsConfigActivity.class);
        configActivityIntent.putExtra("widget_id_to_edit", widgetID);
        configActivityIntent.putExtra("edit", true);
        // The widget id is used as the request code so each widget gets its own PendingIntent;
        // with one shared code, FLAG_UPDATE_CURRENT would overwrite the "widget_id_to_edit" extra
        // and every settings button would open the last widget's id.
        updateViews.setOnClickPendingIntent(R.id.widget_settings_button,
                PendingIntent.getActivity(context, widgetID, configActivityIntent,
                        ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT));

        // Update Button click
        int[] widgetsToUpdate = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                NewsWidgetProvider.class));

        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                context.getApplicationContext(), NewsWidgetProvider.class);
        // The broadcast carries the ids of all news widgets, so tapping the time label on any
        // widget refreshes all of them through onUpdate.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetsToUpdate);

        updateViews.setOnClickPendingIntent(R.id.widgetLastUpdate,
                PendingIntent.getBroadcast(context, 0, updateIntent,
                        ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT));
        // The label ends up showing the short local time of this refresh, for example "14:05", and
        // doubles as the refresh button.
        updateViews.setTextViewText(R.id.widgetLastUpdate, DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(new Date(System.currentTimeMillis()))
        );

        // List view settings
        Intent adapterIntent = new Intent(context, NewsWidgetService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Extras are ignored when Android compares intents, so a per-widget type makes each
        // widget's service intent distinct; without it all widgets would share one
        // RemoteViewsFactory.
        adapterIntent.setType(String.valueOf(widgetID));
        updateViews.setRemoteAdapter(R.id.widget_news_list, adapterIntent);
        // The progress view is shown whenever the list has no items, which covers the time before
        // the factory has delivered data.
        updateViews.setEmptyView(R.id.widget_news_list, R.id.widget_news_progress);

        // item view click settings
        Intent openApp = new Intent(context, MainActivity.class);
        // This template is merged with each list item's fill-in intent, which on Android 12 and
        // above requires a mutable PendingIntent.
        PendingIntent openIntent =
                PendingIntent.getActivity(context,
                        0,
                        openApp,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                : PendingIntent.FLAG_UPDATE_CURRENT);

        updateViews.setPendingIntentTemplate(R.id.widget_news_list, openIntent);

        // custom settings
        int textSize = Prefs.getInt("widget_news_" + widgetID + "_textsize", 0);
        // The saved setting is a small offset, not a size: a stored 0 gives 13sp and a stored 2
        // gives 2 * 2 + 13 = 17sp.
        textSize = textSize * 2 + 13;

        updateViews.setTextViewTextSize(R.id.news_widget_title, TypedValue.COMPLEX_UNIT_SP, textSize);
        updateViews.setTextViewTextSize(R.id.widgetLastUpdate, TypedValue.COMPLEX_UNIT_SP, textSize);

        // Background and text colors are read by CommonWidgetProvider from this widget's own keys;
        // the background key is passed to the text-color call too, so it can take the background
        // into account.
        CommonWidgetProvider.applyWidgetBackground(context, updateViews,"widget_news_" + widgetID + "_bg");
        CommonWidgetProvider.applyTextColors(context, updateViews,"widget_news_" + widgetID + "_bg",
                "widget_news_" + widgetID + "_textcolor",
                Arrays.asList(R.id.news_widget_title, R.id.widgetLastUpdate));

        appWidgetManager.updateAppWidget(widgetID, updateViews);
        // Makes the list's factory reload its data; updateAppWidget alone only replaces the views.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widget_news_list);
    }

    /**
     * Shows the placeholder with the "not configured" message for each given widget.
     */
    public static void showNotConfigured(AppWidgetManager appWidgetManager, Context context,
                                         int[] appWidgetIDs) {
        showPlaceholder(appWidgetManager, context, appWidgetIDs,
                context.getString(R.string.msg_not_configured));
    }

    /**
     * Draws a bare layout for each id: no adapter, click handlers or text setup, only the saved
     * background, so the list area stays blank.
     */
    public static void showPlaceholder(AppWidgetManager appWidgetManager, Context context,
                                       int[] appWidgetIDs, String message) {
        RemoteViews remoteViews;

        for (int appWidgetID : appWidgetIDs) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_news_layout);
            remoteViews.setEmptyView(R.id.widget_news_list, R.id.widget_news_progress);
            // The progress view would otherwise show as the empty view forever, since this layout
            // never gets an adapter.
            remoteViews.setViewVisibility(R.id.widget_news_progress, View.INVISIBLE);
            CommonWidgetProvider.applyWidgetBackground(context, remoteViews,
                    "widget_news_" + appWidgetID + "_bg");

            appWidgetManager.updateAppWidget(appWidgetID, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize or options change is turned into an update broadcast for just this widget,
        // which reaches onUpdate and rebuilds it at the new size.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int id[] = {appWidgetId};
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context,
                NewsWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, id);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the per-widget settings of each deleted widget so no stale keys stay behind for
        // ids that no longer exist.
        for (int appWidgetID : appWidgetIds) {
            Prefs.remove("widget_news_" + appWidgetID + "_coinsyms");
            Prefs.remove("widget_news_" + appWidgetID + "_lang");
            Prefs.remove("widget_news_" + appWidgetID + "_search");
            Prefs.remove("widget_news_" + appWidgetID + "_sorting");
            Prefs.remove("widget_news_" + appWidgetID + "_bg");
            Prefs.remove("widget_news_" + appWidgetID + "_textcolor");
            Prefs.remove("widget_news_" + appWidgetID + "_textsize");
            Prefs.remove("widget_news_" + appWidgetID + "_updated");
            Prefs.remove("widget_news_" + appWidgetID + "_night_mode");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            // This custom action refreshes every news widget whether or not it has an "_updated"
            // key.
            if (action.equals("THECRYPTOAPP_WIDGET_NEWS_SET_DATA")) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName newsWidgetComponent = new ComponentName(context, NewsWidgetProvider.class);
                int[] newsIDs = appWidgetManager.getAppWidgetIds(newsWidgetComponent);
                for (int newsID : newsIDs) {
                    refreshWidget(context, newsID, appWidgetManager);
                }
            }
        }
        // Always passed on, so the standard widget actions still reach onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Applies the app's saved night mode before drawing, falling back to -1 on Android 10 and
        // above and to 1 on older versions.
        AppCompatDelegate.setDefaultNightMode(Prefs.getInt("nightMode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO));

        for (int appWidgetID : appWidgetIds) {
            // Only widgets that the config screen has saved (it writes the "_updated" key) are
            // drawn; the rest are left untouched.
            if (Prefs.contains("widget_news_" + appWidgetID + "_updated"))
                refreshWidget(context, appWidgetID, appWidgetManager);
        }
    }
}
