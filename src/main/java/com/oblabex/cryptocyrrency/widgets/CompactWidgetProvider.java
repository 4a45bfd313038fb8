/*
 * Renders the compact home-screen price widget. onUpdate checks pro status and the network, shows
 * a message on widgets it cannot serve, marks configured widgets as updating, and starts
 * PriceFetchTask for them. The task fetches each widget's price and 24h volume off the main
 * thread, from the price API for the AVG market or from an exchange ticker otherwise, and hands
 * every widget with a positive price to buildPriceViews. buildPriceViews and applyWidgetSettings
 * read per-widget preferences stored under the widget key plus the widget id, fill a fresh
 * RemoteViews and push it through AppWidgetManager. Widgets left without a price make
 * WidgetRefresher schedule another update.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.CurrencyUtils;
import unnamed.BillingUtils;
import unnamed.ApiKeys;
import retrofit2.Response;
import unnamed.TickerInfo;
import unnamed.TickerResponse;
import unnamed.SettingKey;
import unnamed.Prefs;
import unnamed.ChainUiUtils;
import unnamed.NetworkStatus;
import unnamed.WidgetRefresher;
import unnamed.CoinInfo;

/**
 * applyWidgetBackground and applyTextColors come from CommonWidgetProvider; applyWidgetSettings
 * and showMessage call them with the preference keys of the widget being drawn.
 */
public class CompactWidgetProvider extends CommonWidgetProvider {


    /**
     * Handles one batch of widget ids: doInBackground runs the blocking network calls on a worker
     * thread, and onPostExecute runs on the main thread, where the views are pushed.
     */
    private class PriceFetchTask extends AsyncTask<List<Integer>, Void, List<WidgetData>> {


        /**
         * The context passed in from onUpdate; only onPostExecute uses it, to render widgets and
         * to reschedule.
         */
        private Context context;


        public PriceFetchTask(Context context) {
            this.context = context;
        }


        /**
         * Only the first argument list is read, and each id becomes one WidgetData. An exchange of
         * "AVG" is fetched through the price API; any other exchange goes through its ticker.
         */
        @SafeVarargs
        @Override
        protected final List<WidgetData> doInBackground(List<Integer>... params) {

            List<WidgetData> outputList = new ArrayList<>();

            for (Integer appWidgetId : params[0]) {

                // The constructor provides the exchange, coinId, cryptoSymbol and currency fields
                // that the requests below use.
                WidgetData widgetData = new WidgetData(appWidgetId);

                try {

                    String exchangeName;

                    // "AVG" is requested as the CCCAGG market
                    if (widgetData.exchange.equals("AVG"))
                        exchangeName = "CCCAGG"; else
                        exchangeName = widgetData.exchange;

                    if (exchangeName.equals("CCCAGG")) {

                        // A blocking execute() works here because this runs on the worker thread.
                        // The currency is mapped by toSupportedCurrency for the request, and
                        // getPrice and getVolume receive both the mapped currency and the widget's
                        // own.
                        Response<CoinInfo> response = App.appRoot.getPriceApi()
                                .getPriceBySlugs(ApiKeys.getApiKey(), widgetData.coinId, ChainUiUtils.toSupportedCurrency(widgetData.currency)).execute();

                        // On an unsuccessful response lastPrice keeps its initial value, and
                        // onPostExecute then treats the widget as having no price.
                        if (response.isSuccessful()) {
                            widgetData.lastPrice = response.body().getPrice(ChainUiUtils.toSupportedCurrency(widgetData.currency), widgetData.currency);
                            widgetData.volumeSum = response.body().getVolume(ChainUiUtils.toSupportedCurrency(widgetData.currency), widgetData.currency);
                        }


                    } else {

                        Response<TickerResponse> response = App.appRoot
                                .getExchangeApi()
                                .getTicker(CurrencyUtils.normalizeSymbol(widgetData.cryptoSymbol), widgetData.currency, exchangeName)
                                .execute();

                        // findTicker picks the pair by normalized symbol and currency. A failed
                        // call, a null body or a missing pair all give null and leave the price
                        // fields untouched.
                        TickerInfo ticker = response.isSuccessful() && response.body() != null
                                ? response.body().findTicker(CurrencyUtils.normalizeSymbol(widgetData.cryptoSymbol), widgetData.currency) : null;
                        if (ticker != null) {
                            widgetData.lastPrice = ticker.getPrice();
                            widgetData.volumeSum = ticker.getVolume24HourTo();
                        }

                    }


                } catch (IOException e) {
                    // An IOException ends only this widget's request; the loop continues with the
                    // next id.
                    e.printStackTrace();
                } finally {
                    // Placed in finally so that every requested id reaches onPostExecute, whether
                    // its fetch failed or not.
                    outputList.add(widgetData);
                }

            }

            return outputList;
        }

        @Override
        protected void onPostExecute(List<WidgetData> result) {

            // Removing rendered entries through the iterator leaves only the widgets that got no
            // price. For example, with three ids where one has lastPrice 0, two are drawn and one
            // remains.
            for (Iterator<WidgetData> it = result.iterator(); it.hasNext();) {
                WidgetData widgetData = it.next();
                if (widgetData.lastPrice > 0.0) {
                    renderPriceWidget(CompactWidgetProvider.this, context, widgetData);
                    it.remove();
                }
            }

            // some widgets got no price
            if (result.size() > 0) {
                // A single call covers the whole batch, however many widgets are left.
                WidgetRefresher.scheduleWidgetUpdate(context, true);
            }


        }

    }

    /**
     * Static entry point that takes the provider explicitly and forwards to that instance's
     * private buildPriceViews.
     */
    static void renderPriceWidget(CompactWidgetProvider compactWidgetProvider, Context context, WidgetData widgetData) {
        compactWidgetProvider.buildPriceViews(context, widgetData);
    }

    private void buildPriceViews(Context context, WidgetData widgetData) {

        // A fresh RemoteViews on every render, so the whole widget state is rebuilt from
        // preferences and widgetData instead of being patched.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_layout);

        applyWidgetSettings(context, views, widgetData.widgetId);


        // Price and volume use the same formatter; the volume call differs only in passing true
        // for the last two flags.
        views.setTextViewText(R.id.widgetPair_lastPrice, ChainUiUtils.formatCurrencyValue(widgetData.lastPrice, widgetData.currency, true, true, false, false));

        views.setTextViewText(R.id.widgetPair_vol24, ChainUiUtils.formatCurrencyValue(widgetData.volumeSum, widgetData.currency, true, true, true, true));

        // Shows the local time of this render in the locale's short time format.
        views.setTextViewText(R.id.widgetLastUpdate, DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis())));

        // Tapping the price sends a broadcast to CommonWidgetProvider carrying the coin, exchange,
        // currency and current price as extras.
        Intent refreshIntent = new Intent(context, CommonWidgetProvider.class);
        refreshIntent.setAction("THECRYPTOAPP_WIDGET_CLICK");
        refreshIntent.putExtra("coinSlug", widgetData.coinId);
        refreshIntent.putExtra("exchangeName", widgetData.exchange);
        refreshIntent.putExtra("exchangePair", widgetData.currency);
        refreshIntent.putExtra("exchangePrice", widgetData.lastPrice);
        // Using the widget id as request code keeps one PendingIntent per widget, and
        // FLAG_CANCEL_CURRENT replaces the earlier one so that the extras hold the latest price.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, widgetData.widgetId, refreshIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        views.setOnClickPendingIntent(R.id.widgetPair_lastPrice, refreshPendingIntent);

        AppWidgetManager.getInstance(context).updateAppWidget(widgetData.widgetId, views);

    }


    /**
     * Applies every part of the widget that comes from its preferences. onUpdate calls it on the
     * shared "updating" views, and buildPriceViews calls it on the price views.
     */
    private void applyWidgetSettings(Context context, RemoteViews views, int id) {


        // The first time a widget is styled, its night mode is copied from the app-wide setting
        // (default -1). After that the widget's own value stays fixed.
        if (!Prefs.contains(SettingKey.Widget.getKey() + id + "_night_mode"))
            Prefs.putInt(SettingKey.Widget.getKey() +id + "_night_mode", Prefs.getInt(SettingKey.NightMode.getKey(), -1));


        // Missing crypto or currency keys read as empty strings, so a widget with neither shows
        // just "/".
        views.setTextViewText(R.id.widgetPair, Prefs.getString(SettingKey.Widget.getKey() +id + "_crypto", "") + "/" + Prefs.getString(SettingKey.Widget.getKey() +id + "_cur", ""));

        String exchangeName = Prefs.getString( SettingKey.Widget.getKey() +id + "_exchange", "AVG");
        // The exchange label is hidden for the default AVG market and shown with the exchange name
        // otherwise.
        if (exchangeName.equals("AVG"))
            views.setViewVisibility(R.id.widgetPair_exchange, View.GONE); else {
            views.setTextViewText(R.id.widgetPair_exchange, exchangeName);
            views.setViewVisibility(R.id.widgetPair_exchange, View.VISIBLE);
        }

        Intent widgetSettingsActivityIntent = new Intent(context, WidgetConfigActivity.class);
        widgetSettingsActivityIntent.putExtra("widget_id_to_edit", id);
        widgetSettingsActivityIntent.putExtra("edit", true);
        // The per-widget request code makes each settings button open the config activity for its
        // own widget id.
        PendingIntent confPendingIntent = PendingIntent.getActivity(context, id, widgetSettingsActivityIntent, ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_settings_button, confPendingIntent);


        // Tapping the last-update time broadcasts the update action to CommonWidgetProvider.
        Intent intent = new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context.getApplicationContext(), CommonWidgetProvider.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);

        applyWidgetBackground(context, views, SettingKey.Widget.getKey() +id + "_bg");

        applyTextColors(context, views, SettingKey.Widget.getKey() +id + "_bg", SettingKey.Widget.getKey() +id + "_textcolor",
                Arrays.asList(R.id.widgetPair, R.id.widgetPair_exchange, R.id.widgetLastUpdate, R.id.widgetPair_lastPrice, R.id.widgetPair_vol24));

        // Each text-size step adds 2sp to every label. A stored value of 1 gives 13sp for the pair
        // and 14sp for the price; the default 0 keeps the base sizes.
        int extraFontSize = 2 * Prefs.getInt(SettingKey.Widget.getKey() +id + "_textsize", 0);

        views.setTextViewTextSize(R.id.widgetPair, TypedValue.COMPLEX_UNIT_SP, 11+extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_exchange, TypedValue.COMPLEX_UNIT_SP, 10+extraFontSize);
        views.setTextViewTextSize(R.id.widgetLastUpdate, TypedValue.COMPLEX_UNIT_SP, 10+extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_lastPrice, TypedValue.COMPLEX_UNIT_SP, 12+extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_vol24, TypedValue.COMPLEX_UNIT_SP, 11+extraFontSize);


    }



    /**
     * Passes the not-configured string to showMessage as the message.
     */
    public static void showNotConfigured(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds) {
        showMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.msg_not_configured));
    }

    /**
     * Shows text in place of prices: price, volume and the settings button are hidden, and the
     * message goes into the last-update field. Tapping the message opens MainActivity asking for
     * the upgrade fragment, whatever the message says.
     */
    public static void showMessage(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds, String message) {
        for (int appWidgetId : appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_layout);

            views.setTextViewText(R.id.widgetPair, Prefs.getString(SettingKey.Widget.getKey() +appWidgetId + "_crypto", "") + "/" + Prefs.getString(SettingKey.Widget.getKey() +appWidgetId + "_cur", ""));

            String exchangeName = Prefs.getString(SettingKey.Widget.getKey() +appWidgetId + "_exchange", "AVG");
            if (exchangeName.equals("AVG"))
                views.setViewVisibility(R.id.widgetPair_exchange, View.GONE); else {
                views.setTextViewText(R.id.widgetPair_exchange, exchangeName);
                views.setViewVisibility(R.id.widgetPair_exchange, View.VISIBLE);
            }

            views.setTextViewText(R.id.widgetLastUpdate, message);

            views.setViewVisibility(R.id.widget_settings_button, View.GONE);
            views.setViewVisibility(R.id.widgetPair_lastPrice, View.GONE);
            views.setViewVisibility(R.id.widgetPair_vol24, View.GONE);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fragmentToOpen", "upgradetopro");
            // Request code 0 is used for every widget, and the intent is the same each time, so
            // all widgets point at one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());

            views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);

            applyWidgetBackground(context, views, SettingKey.Widget.getKey() +appWidgetId + "_bg");


            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Without pro, every id gets the upgrade message and no fetch runs.
        if (BillingUtils.isPro()) {

            // When there is no connection nothing is pushed, so the widgets keep their previous
            // content.
            if (NetworkStatus.isConnected()) {


                List<Integer> outdatedWidgetIds = new ArrayList<>();

                for (int appWidgetId : appWidgetIds) {

                    // A widget counts as configured once its crypto key exists.
                    if (Prefs.contains(SettingKey.Widget.getKey() +appWidgetId + "_crypto")) {

                        outdatedWidgetIds.add(appWidgetId);

                    } else {

                        showNotConfigured(appWidgetManager, context, new int[] { appWidgetId});

                    }
                }

                if (outdatedWidgetIds.size() > 0) {
                    // One views object is reused for all widgets. applyWidgetSettings overwrites
                    // the per-widget fields before each push, while the updating text set here
                    // stays on all of them.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_layout);
                    views.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.msg_updating));

                    for (int appWidgetId : outdatedWidgetIds) {
                        applyWidgetSettings(context, views, appWidgetId);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    // The task later replaces the updating state on each widget that receives a
                    // price.
                    new PriceFetchTask(context).execute(outdatedWidgetIds);
                }

            }

        } else {
            showMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.upgrade_to_pro));
        }


    }
}
