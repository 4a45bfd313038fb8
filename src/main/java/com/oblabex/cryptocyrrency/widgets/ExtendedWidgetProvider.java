/*
 * Renders the extended home-screen widget: price, 24h volume, three change percentages and three
 * small charts. onUpdate checks pro status and the network, shows messages on widgets it cannot
 * serve, and starts PriceFetchTask for configured widgets. The task fills WidgetData on a worker
 * thread, and onPostExecute passes each widget with a positive price to buildExtendedViews. For
 * the AVG market the values come from the price API and Glide fetches the charts as images
 * straight into the widget; for a named exchange, loadChartData fills WidgetData and its bitmaps
 * are set directly. Per-widget preferences stored under "widget_" plus the id control labels,
 * colors, text sizes and click targets.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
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
import java.util.Locale;

import unnamed.BillingUtils;
import unnamed.ApiHosts;
import unnamed.ApiKeys;
import unnamed.CurrencyRate;
import retrofit2.Response;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.SettingKey;
import unnamed.Prefs;
import com.bumptech.glide.request.target.AppWidgetTarget;
import unnamed.ChainUiUtils;
import unnamed.NetworkStatus;
import unnamed.WidgetRefresher;
import unnamed.ColorUtils;
import unnamed.CoinInfo;
import unnamed.ColorBlender;

public class ExtendedWidgetProvider extends CommonWidgetProvider {


    /**
     * Batches work the same way as the compact task: one background pass over all ids, then
     * rendering on the main thread.
     */
    private class PriceFetchTask extends AsyncTask<List<Integer>, Void, List<WidgetData>> {


        /**
         * The context passed in from onUpdate; onPostExecute uses it to render widgets and to
         * reschedule.
         */
        private Context context;


        public PriceFetchTask(Context context) {
            this.context = context;
        }


        /**
         * Only params[0] is read. An exchange of "AVG" is fetched through the price API, which
         * also supplies the three change percentages; any other exchange goes through
         * loadChartData.
         */
        @SafeVarargs
        @Override
        protected final List<WidgetData> doInBackground(List<Integer>... params) {

            List<WidgetData> outputList = new ArrayList<>();

            for (Integer appWidgetId : params[0]) {

                WidgetData widgetData = new WidgetData(appWidgetId);

                try {

                    String exchangeName;

                    // "AVG" is requested as the CCCAGG market
                    if (widgetData.exchange.equals("AVG"))
                        exchangeName = "CCCAGG"; else
                        exchangeName = widgetData.exchange;

                    if (exchangeName.equals("CCCAGG")) {

                        // The currency mapped by toSupportedCurrency is sent with the request;
                        // getPrice and getVolume also receive the widget's own currency.
                        Response<CoinInfo> response = App.appRoot.getPriceApi().getPriceBySlugs(ApiKeys.getApiKey(), widgetData.coinId, ChainUiUtils.toSupportedCurrency(widgetData.currency))   .execute();

                        if (response.isSuccessful()) {
                            widgetData.lastPrice = response.body().getPrice(ChainUiUtils.toSupportedCurrency(widgetData.currency), widgetData.currency);
                            widgetData.volumeSum = response.body().getVolume(ChainUiUtils.toSupportedCurrency(widgetData.currency), widgetData.currency);
                            // The 1h, 24h and 7d changes are stored in the minutely, hourly and
                            // sixHour fields, which buildExtendedViews shows in the last1h,
                            // last24h and last7d views.
                            widgetData.minutelyChangePercent = response.body().getChange1h();
                            widgetData.hourlyChangePercent = response.body().getChange24h();
                            widgetData.sixHourChangePercent = response.body().getChange7d();
                        }


                    } else {

                        // The first loadChartData call runs on its own. The calls with 2 and 3
                        // follow only if it left a positive lastPrice, so they are skipped when
                        // the first call yields no price.
                        loadChartData(widgetData, 1, true);

                        if (widgetData.lastPrice > 0.0) {

                            loadChartData(widgetData, 2, true);
                            loadChartData(widgetData, 3, true);

                        }

                    }



                } catch (IOException e) {
                    // An IOException ends this widget's fetch only, including any loadChartData
                    // calls not yet made; the loop continues with the next id.
                    e.printStackTrace();
                } finally {
                    // Every id reaches onPostExecute, even after an exception.
                    outputList.add(widgetData);
                }

            }

            return outputList;
        }

        @Override
        protected void onPostExecute(List<WidgetData> result) {

            // Rendered widgets are removed, so afterwards the list holds only those still without
            // a price.
            for (Iterator<WidgetData> it = result.iterator(); it.hasNext();) {
                WidgetData widgetData = it.next();
                if (widgetData.lastPrice > 0.0) {
                    renderExtendedWidget(ExtendedWidgetProvider.this, context, widgetData);
                    it.remove();
                }
            }

            // some widgets got no price
            if (result.size() > 0) {
                // A single reschedule covers all remaining widgets.
                WidgetRefresher.scheduleWidgetUpdate(context, true);
            }


        }

    }

    /**
     * Static forwarder to the given instance's private buildExtendedViews.
     */
    static void renderExtendedWidget(ExtendedWidgetProvider extendedWidgetProvider, Context context, WidgetData widgetData) {
        extendedWidgetProvider.buildExtendedViews(context, widgetData);
    }



    private void buildExtendedViews(Context context, WidgetData widgetData) {

        // Fresh views on every render; nothing from the "updating" views carries over.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_extended_layout);

        applyWidgetSettings(context, views, widgetData.widgetId);

        // isFiat is false for BTC, ETH, USD and USDT and for any currency that
        // CurrencyRate.existsCrypto reports, and true otherwise. It goes to the formatter as the
        // fourth argument for both price and volume.
        boolean isFiat = !widgetData.currency.equals("BTC") && !widgetData.currency.equals("ETH") && !widgetData.currency.equals("USD") && !widgetData.currency.equals("USDT") && !CurrencyRate.existsCrypto(widgetData.currency, false);

        views.setTextViewText(R.id.widgetPair_lastPrice, ChainUiUtils.formatCurrencyValue(widgetData.lastPrice, widgetData.currency, true, isFiat, false, false));

        views.setTextViewText(R.id.widgetPair_volume24h, ChainUiUtils.formatCurrencyValue(widgetData.volumeSum, widgetData.currency, true, isFiat, true, true));



        // A grey derived from the widget's background setting; the change colors are blended from
        // this base.
        int secondaryColor = getSecondaryGreyColor(context, "widget_" + widgetData.widgetId + "_bg");

        int gainColor = ColorUtils.getColor(context, R.color.percentage_gain);
        int lossColor = ColorUtils.getColor(context, R.color.percentage_loss);


        // With adaptive colors on (the default), each change color is blended from the grey toward
        // the gain or loss color by the factor getScaleFactor gives for that change. Otherwise the
        // plain gain or loss color is used. A change of exactly 0 counts as a gain for coloring.
        if (Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true)) {

            float scale = ChainUiUtils.getScaleFactor(widgetData.minutelyChangePercent);
            views.setTextColor(R.id.last1h, ColorBlender.blend(secondaryColor,  widgetData.minutelyChangePercent >= 0 ? gainColor : lossColor, scale));

            scale = ChainUiUtils.getScaleFactor(widgetData.hourlyChangePercent);
            views.setTextColor(R.id.last24h, ColorBlender.blend(secondaryColor,  widgetData.hourlyChangePercent >= 0 ? gainColor : lossColor, scale));

            scale = ChainUiUtils.getScaleFactor(widgetData.sixHourChangePercent);
            views.setTextColor(R.id.last7d, ColorBlender.blend(secondaryColor,  widgetData.sixHourChangePercent >= 0 ? gainColor : lossColor, scale));

        } else {

            views.setTextColor(R.id.last1h, widgetData.minutelyChangePercent >= 0 ? gainColor : lossColor);
            views.setTextColor(R.id.last24h, widgetData.hourlyChangePercent >= 0 ? gainColor : lossColor);
            views.setTextColor(R.id.last7d, widgetData.sixHourChangePercent >= 0 ? gainColor : lossColor);

        }

        // Positive values get a plus sign and an up arrow, negative ones a down arrow, and zero
        // neither. So 1.234 gives "+1.23% ↑", -0.5 gives "-0.50% ↓" and 0 gives "0.00%";
        // Locale.getDefault() chooses the decimal separator.
        views.setTextViewText(R.id.last1h, String.format(Locale.getDefault(), widgetData.minutelyChangePercent > 0 ? "+%.2f%% ↑" : widgetData.minutelyChangePercent < 0 ? "%.2f%% ↓" : "%.2f%%", widgetData.minutelyChangePercent));
        views.setTextViewText(R.id.last24h, String.format(Locale.getDefault(), widgetData.hourlyChangePercent > 0 ? "+%.2f%% ↑" : widgetData.hourlyChangePercent < 0 ? "%.2f%% ↓" : "%.2f%%", widgetData.hourlyChangePercent));
        views.setTextViewText(R.id.last7d, String.format(Locale.getDefault(), widgetData.sixHourChangePercent > 0 ? "+%.2f%% ↑" : widgetData.sixHourChangePercent < 0 ? "%.2f%% ↓" : "%.2f%%", widgetData.sixHourChangePercent));


        // Shows the local time of this render in the locale's short time format.
        views.setTextViewText(R.id.widgetLastUpdate, DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis())));





        // AVG widgets load their charts as images from the sparkline endpoint; other exchanges use
        // the bitmaps already on widgetData.
        if (widgetData.exchange.equals("AVG")) {


            // Read once, so all three cache signatures come from the same instant.
            long currentMillis = System.currentTimeMillis();

            // the cache signature changes once per time bucket, so each chart is reloaded after it


            AppWidgetTarget target = new AppWidgetTarget(context.getApplicationContext(), R.id.chart1hour, views, widgetData.widgetId);

            // The AppWidgetTarget holds these views and the widget id. When Glide delivers the
            // bitmap, it is set on the chart view and pushed to the widget, possibly after the
            // updateAppWidget call below. The signature counts 2-minute buckets rounded up: at
            // 1,000,000 ms it is ceil(8.33) = 9 and stays 9 up to 1,080,000 ms.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(ApiHosts.url("https://data-v2-thecryptoapp.b-cdn.net/api/sparkline?timescale=1h&currency=") + ChainUiUtils.toSupportedCurrency(widgetData.currency) + "&coinslug=" + widgetData.coinId + "&for=PNG")
                    .signature(new ObjectKey((int)Math.ceil(currentMillis / 120000.0)))
                    .into(target);

            // The 1d chart uses 300000 ms buckets, so its cache key changes every five minutes.
            target = new AppWidgetTarget(context.getApplicationContext(), R.id.chart1day, views, widgetData.widgetId);

            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(ApiHosts.url("https://data-v2-thecryptoapp.b-cdn.net/api/sparkline?timescale=1d&currency=") + ChainUiUtils.toSupportedCurrency(widgetData.currency) + "&coinslug=" + widgetData.coinId + "&for=PNG")
                    .signature(new ObjectKey((int)Math.ceil(currentMillis / 300000.0)))
                    .into(target);

            target = new AppWidgetTarget(context.getApplicationContext(), R.id.chart7day, views, widgetData.widgetId);

            // The 7d chart uses 3600000 ms buckets, so its cache key changes once an hour.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .signature(new ObjectKey((int)Math.ceil(currentMillis / 3600000.0)))
                    .load(ApiHosts.url("https://data-v2-thecryptoapp.b-cdn.net/api/sparkline?timescale=7d&currency=") + ChainUiUtils.toSupportedCurrency(widgetData.currency) + "&coinslug=" + widgetData.coinId + "&for=PNG")
                    .into(target);


        } else {


            // A null bitmap leaves that chart's image as the layout defines it.
            if (widgetData.minutelyChart != null)
                views.setImageViewBitmap(R.id.chart1hour, widgetData.minutelyChart);

            if (widgetData.hourlyChart != null)
                views.setImageViewBitmap(R.id.chart1day, widgetData.hourlyChart);

            if (widgetData.sixHourChart != null)
                views.setImageViewBitmap(R.id.chart7day, widgetData.sixHourChart);

        }

        // AVG charts, and exchange widgets whose "_charttype2" is 0 (default 2), are tinted with
        // the chart color derived from the background and sparkline settings. All others get a
        // transparent filter, so their bitmaps keep their own colors.
        if (widgetData.exchange.equals("AVG") || Prefs.getInt( "widget_" + widgetData.widgetId + "_charttype2", 2) == 0) {
            int colorFilter = getChartColor(context, "widget_" + widgetData.widgetId + "_bg", "widget_" + widgetData.widgetId + "_sparklinecolor");
            views.setInt(R.id.chart1hour, "setColorFilter", colorFilter);
            views.setInt(R.id.chart1day, "setColorFilter", colorFilter);
            views.setInt(R.id.chart7day, "setColorFilter", colorFilter);
        } else {
            views.setInt(R.id.chart1hour, "setColorFilter", Color.TRANSPARENT);
            views.setInt(R.id.chart1day, "setColorFilter", Color.TRANSPARENT);
            views.setInt(R.id.chart7day, "setColorFilter", Color.TRANSPARENT);
        }


        // Tapping the pair area broadcasts the click action with the coin, exchange, currency and
        // price as extras.
        Intent refreshIntent = new Intent(context, CommonWidgetProvider.class);
        refreshIntent.setAction("THECRYPTOAPP_WIDGET_CLICK");
        refreshIntent.putExtra("coinSlug", widgetData.coinId);
        refreshIntent.putExtra("exchangeName", widgetData.exchange);
        refreshIntent.putExtra("exchangePair", widgetData.currency);
        refreshIntent.putExtra("exchangePrice", widgetData.lastPrice);
        // The widget id as request code plus FLAG_CANCEL_CURRENT gives each widget its own
        // PendingIntent carrying the latest price.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, widgetData.widgetId, refreshIntent,
                PendingIntent.FLAG_CANCEL_CURRENT |  ChainUiUtils.getClearTopFlag());
        views.setOnClickPendingIntent(R.id.widgetPair_clickable, refreshPendingIntent);

        AppWidgetManager.getInstance(context).updateAppWidget(widgetData.widgetId, views);

    }


    /**
     * Applies the preference-driven parts of the widget. onUpdate calls it on the updating views,
     * and buildExtendedViews calls it on the finished views.
     */
    private void applyWidgetSettings(Context context, RemoteViews views, int id) {


        // On first styling, the widget's night mode is copied once from the global "nightMode"
        // value, default -1.
        if (!Prefs.contains("widget_" + id + "_night_mode"))
            Prefs.putInt("widget_" + id + "_night_mode", Prefs.getInt("nightMode", -1));


        // Missing keys read as empty strings, so an unconfigured widget shows "/".
        views.setTextViewText(R.id.widgetPair, Prefs.getString("widget_" + id + "_crypto", "") + "/" + Prefs.getString("widget_" + id + "_cur", ""));

        String exchangeName = Prefs.getString("widget_" + id + "_exchange", "AVG");
        // The default AVG market shows an empty exchange label; any other exchange name is shown
        // in parentheses.
        if (exchangeName.equals("AVG"))
            views.setTextViewText(R.id.widgetPair_exchange, ""); else
            views.setTextViewText(R.id.widgetPair_exchange, "(" + exchangeName + ")");

        Intent widgetSettingsActivityIntent = new Intent(context, WidgetConfigActivity.class);
        widgetSettingsActivityIntent.putExtra("widget_id_to_edit", id);
        widgetSettingsActivityIntent.putExtra("edit", true);
        // Request code id keeps one settings PendingIntent per widget.
        PendingIntent confPendingIntent = PendingIntent.getActivity(context, id, widgetSettingsActivityIntent, ChainUiUtils.getClearTopFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_settings_button, confPendingIntent);


        // Tapping the last-update time sends the update broadcast to CommonWidgetProvider.
        Intent intent = new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context.getApplicationContext(), CommonWidgetProvider.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,  ChainUiUtils.getClearTopFlag() |  PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);

        applyWidgetBackground(context, views, "widget_" + id + "_bg");

        // Text colors follow the background and text-color settings. The three change values are
        // not in this list because buildExtendedViews colors them itself.
        applyTextColors(context,
                    views,
                    "widget_" + id + "_bg",
                    "widget_" + id + "_textcolor",
                    Arrays.asList(R.id.widgetPair,
                            R.id.widgetPair_exchange,
                            R.id.widgetLastUpdate,
                            R.id.widgetPair_lastPrice,
                            R.id.widgetPair_volume24h,
                            R.id.widgetPair_volume24h_title,
                            R.id.last1hTitle,
                            R.id.last24hTitle,
                            R.id.last7dTitle));


        // Each size step adds 2sp. A stored 2 gives 15sp on the 11sp labels and 18sp on price and
        // volume.
        int extraFontSize = 2 * Prefs.getInt( "widget_" + id + "_textsize", 0);

        views.setTextViewTextSize(R.id.widgetPair, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_exchange, TypedValue.COMPLEX_UNIT_SP,  11 + extraFontSize);
        views.setTextViewTextSize(R.id.widgetLastUpdate, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_lastPrice, TypedValue.COMPLEX_UNIT_SP, 14 + extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_volume24h, TypedValue.COMPLEX_UNIT_SP, 14 + extraFontSize);
        views.setTextViewTextSize(R.id.widgetPair_volume24h_title, TypedValue.COMPLEX_UNIT_SP, 12 + extraFontSize);
        views.setTextViewTextSize(R.id.last1h, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.last24h, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.last7d, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.last1hTitle, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.last24hTitle, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);
        views.setTextViewTextSize(R.id.last7dTitle, TypedValue.COMPLEX_UNIT_SP, 11 + extraFontSize);



    }



    /**
     * Shows the not-configured string through showMessage.
     */
    public static void showNotConfigured(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds) {
        showMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.msg_not_configured));
    }

    /**
     * Puts the message in the last-update field and hides the settings button and the clickable
     * pair area. Tapping the message opens MainActivity asking for the upgrade fragment. Price,
     * change and chart views are not set here.
     */
    public static void showMessage(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds, String message) {
        for (int appWidgetId : appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_extended_layout);

            views.setTextViewText(R.id.widgetPair, Prefs.getString("widget_" + appWidgetId + "_crypto", "") + "/" + Prefs.getString("widget_" + appWidgetId + "_cur", ""));

            String exchangeName = Prefs.getString("widget_" + appWidgetId + "_exchange", "AVG");
            if (exchangeName.equals("AVG"))
                views.setTextViewText(R.id.widgetPair_exchange, ""); else
                views.setTextViewText(R.id.widgetPair_exchange, "(" + exchangeName + ")");

            views.setTextViewText(R.id.widgetLastUpdate, message);

            views.setViewVisibility(R.id.widget_settings_button, View.GONE);
            views.setViewVisibility(R.id.widgetPair_clickable, View.GONE);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fragmentToOpen", "upgradetopro");
            // Request code 0 is used for every widget with the same intent, so all widgets share
            // one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  ChainUiUtils.getClearTopFlag() |  PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widgetLastUpdate, pendingIntent);

            applyWidgetBackground(context, views, "widget_" + appWidgetId + "_bg");


            appWidgetManager.updateAppWidget(appWidgetId, views);
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // Without pro, every id gets the upgrade message.
        if (BillingUtils.isPro()) {


            // When offline nothing is pushed, and the widgets keep their last content.
            if (NetworkStatus.isConnected()) {


                List<Integer> outdatedWidgetIds = new ArrayList<>();

                for (int appWidgetId : appWidgetIds) {

                    // The crypto key marks a widget as configured.
                    if (Prefs.contains("widget_" + appWidgetId + "_crypto")) {

                        outdatedWidgetIds.add(appWidgetId);

                    } else {

                        showNotConfigured(appWidgetManager, context, new int[] { appWidgetId});

                    }

                }

                if (outdatedWidgetIds.size() > 0) {
                    // Shared views: applyWidgetSettings overwrites each widget's own fields before
                    // its push, while the updating text stays on all of them.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_extended_layout);
                    views.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.msg_updating));

                    for (int appWidgetId : outdatedWidgetIds) {
                        applyWidgetSettings(context, views, appWidgetId);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    // Widgets that get a price are redrawn by the task; the others keep the
                    // updating state until the rescheduled update runs.
                    new PriceFetchTask(context).execute(outdatedWidgetIds);
                }


            }


        } else {

            showMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.upgrade_to_pro));

        }

    }


}
