package com.oblabex.cryptocyrrency;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;
import com.oblabex.cryptocyrrency.widgets.CommonWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.WidgetConfigActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiHosts;
import unnamed.ApiKeys;
import retrofit2.HttpException;
import retrofit2.Response;
import unnamed.BillingUtils;
import unnamed.ChainUiUtils;
import unnamed.CoinInfo;
import unnamed.CoinsResponse;
import unnamed.ColorBlender;
import unnamed.ColorUtils;
import unnamed.CurrencyRate;
import unnamed.CurrencyUtils;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.NetworkStatus;
import unnamed.Prefs;
import unnamed.SettingKey;
import com.bumptech.glide.request.target.AppWidgetTarget;
import unnamed.TickerInfo;
import unnamed.WidgetRefresher;

public class MyWidgetProvider extends CommonWidgetProvider {


    /**
     * Draws the widget described by the given {@link WidgetData} with the given provider.
     *
     * @param context           is the context where the widget lives
     * @param widgetData        the loaded data of the widget
     */
    static void updateWidget(MyWidgetProvider widgetProviderTypeInstance,
                             Context context, WidgetData widgetData) {

        // The provider instance is passed in because drawWidget is an instance method and this
        // static entry point is called from the inner task.
        widgetProviderTypeInstance.drawWidget(context, widgetData);
    }


    /**
     * Draws the widget from the given {@link WidgetData} info
     */
    private void drawWidget(Context context, WidgetData w) {
        boolean quickChart;
        int shownChartType;

        // The flag is stored as a string. Anything other than "true" (any case) turns the quick
        // chart off, and a missing key defaults to on.
        quickChart = Boolean.parseBoolean(Prefs.getString(SettingKey.Widget.getKey() + w.widgetId + "_quickchart", "true"));

        // Get the charttype to display for the given widget instance
        shownChartType = Prefs.getInt(SettingKey.Widget.getKey() + w.widgetId + "_charttype", 3);

        // Get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard_layout);

        // first, bind all options that were manually set by the user
        bindWidgetSettings(context, views, w.widgetId);

        // Any code other than BTC, ETH, USD or USDT that is not a known crypto is formatted as
        // fiat. USD itself takes the non-fiat formatting.
        boolean isFiat = !w.currency.equals("BTC") && !w.currency.equals("ETH") && !w.currency.equals("USD") && !w.currency.equals("USDT") && !CurrencyRate.existsCrypto(w.currency, false);
        views.setTextViewText(R.id.widgetPair_lastPrice, ChainUiUtils.formatCurrencyValue(w.lastPrice, w.currency, true, isFiat, false, false));

        // set high, low depending on the selected setting
        double high = 0, low = 0;
        // Chart types 1 to 4 pick the matching high/low pair. Type 0 or any other value leaves
        // both at 0.
        if (shownChartType == 1) {
            high = w.minutelyHigh;
            low = w.minutelyLow;
        } else if (shownChartType == 2) {
            high = w.hourlyHigh;
            low = w.hourlyLow;
        } else if (shownChartType == 3) {
            high = w.sixHourHigh;
            low = w.sixHourLow;
        } else if (shownChartType == 4) {
            high = w.dailyHigh;
            low = w.dailyLow;
        }

        views.setTextViewText(R.id.highValue, ChainUiUtils.formatCurrencyValue(high, w.currency, true, isFiat, false, false));
        views.setTextViewText(R.id.lowValue, ChainUiUtils.formatCurrencyValue(low, w.currency, true, isFiat, false, false));

        // set percentage values for 1h, 24h, 7d
        int bgColor = getSecondaryGreyColor(context, SettingKey.Widget.getKey() + w.widgetId + "_bg");
        int percentageGainColor = ColorUtils.getColor(context, R.color.percentage_gain);
        int percentageLossColor = ColorUtils.getColor(context, R.color.percentage_loss);
        if (Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true)) {
            // set color for 1h
            float cScale = ChainUiUtils.getScaleFactor(w.minutelyChangePercent);
            // A change of exactly 0 uses the gain color. The blend leans toward the background as
            // the scale factor for small changes drops.
            views.setTextColor(R.id.last1h, ColorBlender.blend(bgColor, w.minutelyChangePercent >= 0 ? percentageGainColor : percentageLossColor, cScale));

            // set color for 24h
            cScale = ChainUiUtils.getScaleFactor(w.hourlyChangePercent);
            views.setTextColor(R.id.last24h, ColorBlender.blend(bgColor, w.hourlyChangePercent >= 0 ? percentageGainColor : percentageLossColor, cScale));

            // set color for 7d
            cScale = ChainUiUtils.getScaleFactor(w.sixHourChangePercent);
            views.setTextColor(R.id.last7d, ColorBlender.blend(bgColor, w.sixHourChangePercent >= 0 ? percentageGainColor : percentageLossColor, cScale));
        } else {
            views.setTextColor(R.id.last1h, w.minutelyChangePercent >= 0 ? percentageGainColor : percentageLossColor);
            views.setTextColor(R.id.last24h, w.hourlyChangePercent >= 0 ? percentageGainColor : percentageLossColor);
            views.setTextColor(R.id.last7d, w.sixHourChangePercent >= 0 ? percentageGainColor : percentageLossColor);
        }
        // Positive values get a "+" and an up arrow, and negative ones a down arrow with the sign
        // from %f. For example, 1.234 gives "+1.23% ↑" and -0.5 gives "-0.50% ↓". The default
        // locale may use a comma as the decimal separator.
        views.setTextViewText(R.id.last1h, String.format(Locale.getDefault(), w.minutelyChangePercent > 0 ? "+%.2f%% \u2191" : (w.minutelyChangePercent < 0 ? "%.2f%% \u2193" : "%.2f%%"), w.minutelyChangePercent));
        views.setTextViewText(R.id.last24h, String.format(Locale.getDefault(), w.hourlyChangePercent > 0 ? "+%.2f%% \u2191" : (w.hourlyChangePercent < 0 ? "%.2f%% \u2193" : "%.2f%%"), w.hourlyChangePercent));
        views.setTextViewText(R.id.last7d, String.format(Locale.getDefault(), w.sixHourChangePercent > 0 ? "+%.2f%% \u2191" : (w.sixHourChangePercent < 0 ? "%.2f%% \u2193" : "%.2f%%"), w.sixHourChangePercent));

        // set the date to be shown
        views.setTextViewText(R.id.widgetLastUpdate, DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis())));

        // sparklines/chart image
        if (quickChart && shownChartType != 0) {
            // This label is kept for chart types outside 1 to 4. Those types load no image, yet
            // the sparkline and its label are still shown.
            int chartTypeName = R.string._7_day;   // set some default type
            // The application context is used so the async image load is not tied to the lifetime
            // of the receiver's context.
            AppWidgetTarget sparklineTarget = new AppWidgetTarget(context.getApplicationContext(), R.id.sparkline, views, w.widgetId);

            if (shownChartType == 1) {
                String chartUrl;
                chartTypeName = R.string._1_hour;
                // sparkline handling (only done when the chart is wanted/shown
                if (w.exchange.equals("AVG")) {
                    chartUrl = ApiHosts.url("https://charts.example/api/sparkline?timescale=1h&currency=") + ChainUiUtils.toSupportedCurrency(w.currency) + "&coinslug=" + w.coinId + "&for=PNG";
                    // The number passed changes only once per 2-minute window (1000 * 60 * 2 =
                    // 120000 ms), so every redraw in the same window passes the same value. For
                    // example, 240001 ms and 360000 ms both give ceil(2.00…) = ceil(3.0) = 3. The
                    // int cast holds because the current epoch milliseconds divided by 120000 is
                    // far below Integer.MAX_VALUE.
                    Glide.with(context.getApplicationContext()).asBitmap().signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (1000d * 60 * 2)))).load(chartUrl).into(sparklineTarget);
                } else {
                    if (w.minutelyChart != null)
                        views.setImageViewBitmap(R.id.sparkline, w.minutelyChart);
                }

            } else if (shownChartType == 2) {
                chartTypeName = R.string._1_day;
                String chartUrl;
                // sparkline handling (only done when the chart is wanted/shown
                if (w.exchange.equals("AVG")) {
                    chartUrl = ApiHosts.url("https://charts.example/api/sparkline?timescale=1d&currency=") + ChainUiUtils.toSupportedCurrency(w.currency) + "&coinslug=" + w.coinId + "&for=PNG";
                    // Same bucketing as the 1-hour chart, but the window is 5 minutes (300000 ms).
                    Glide.with(context.getApplicationContext()).asBitmap().signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (1000d * 5 * 60)))).load(chartUrl).into(sparklineTarget);
                } else {
                    if (w.hourlyChart != null)
                        views.setImageViewBitmap(R.id.sparkline, w.hourlyChart);
                }

            } else if (shownChartType == 3) {
                chartTypeName = R.string._7_day;
                String chartUrl;
                // sparkline handling (only done when the chart is wanted/shown
                if (w.exchange.equals("AVG")) {
                    chartUrl = ApiHosts.url("https://charts.example/api/sparkline?timescale=7d&currency=") + ChainUiUtils.toSupportedCurrency(w.currency) + "&coinslug=" + w.coinId + "&for=PNG";
                    // Same bucketing, with a 1-hour window (3600000 ms).
                    Glide.with(context.getApplicationContext()).asBitmap().signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (1000d * 60 * 60)))).load(chartUrl).into(sparklineTarget);
                } else {
                    if (w.sixHourChart != null)
                        views.setImageViewBitmap(R.id.sparkline, w.sixHourChart);
                }

            } else if (shownChartType == 4) {
                chartTypeName = R.string._30_day;
                String chartUrl;
                // sparkline handling (only done when the chart is wanted/shown
                if (w.exchange.equals("AVG")) {
                    chartUrl = ApiHosts.url("https://charts.example/api/sparkline?timescale=1m&currency=") + ChainUiUtils.toSupportedCurrency(w.currency) + "&coinslug=" + w.coinId + "&for=PNG";
                    // Same bucketing, with a 6-hour window (21600000 ms).
                    Glide.with(context.getApplicationContext()).asBitmap().signature(new ObjectKey((int) Math.ceil((double) System.currentTimeMillis() / (1000d * 60 * 60 * 6)))).load(chartUrl).into(sparklineTarget);
                } else {
                    if (w.chartBitmap != null)
                        views.setImageViewBitmap(R.id.sparkline, w.chartBitmap);
                }
            }

            // colorize the chart image
            if (!w.exchange.equals("AVG") && Prefs.getInt(SettingKey.Widget.getKey() + w.widgetId + "_charttype2", 2) != 0) {
                // no filter for exchange charts of a chart type other than 0
                views.setInt(R.id.sparkline, "setColorFilter", 0);
            } else {
                // otherwise tint the image with the configured sparkline color
                views.setInt(R.id.sparkline, "setColorFilter", getChartColor(context, SettingKey.Widget.getKey() + w.widgetId + "_bg", SettingKey.Widget.getKey() + w.widgetId + "_sparklinecolor"));
            }

            views.setViewVisibility(R.id.sparkline, View.VISIBLE);
            views.setViewVisibility(R.id.sparkline_type, View.VISIBLE);
            views.setTextViewText(R.id.sparkline_type, context.getString(chartTypeName));
        } else {
            // hide sparkline/chart view and type textfield
            views.setViewVisibility(R.id.sparkline, View.GONE);
            views.setViewVisibility(R.id.sparkline_type, View.GONE);
        }

        // Attach an on-click listener on widget tap areas
        Intent i;
        // The tap goes to CommonWidgetProvider as a broadcast. The extras carry everything needed
        // to open the detail screen for this coin, exchange and pair.
        i = new Intent(context, CommonWidgetProvider.class);
        i.setAction("THECRYPTOAPP_WIDGET_CLICK");
        i.putExtra("coinSlug", w.coinId);
        i.putExtra("exchangeName", w.exchange);
        i.putExtra("exchangePair", w.currency);
        i.putExtra("exchangePrice", w.lastPrice);
        // PendingIntents are matched by request code and intent, not by extras. Using the widget
        // id as the request code gives each widget its own click intent. FLAG_CANCEL_CURRENT drops
        // the old one, so the coin, pair and price extras are always the latest.
        views.setOnClickPendingIntent(R.id.widgetPair_clickable, PendingIntent.getBroadcast(context, w.widgetId, i, PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag()));

        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(w.widgetId, views);
    }


    /**
     * Applies the settings stored for the given widget: pair and exchange labels,
     * click targets, background, text colors, low/high visibility and text sizes.
     */
    private void bindWidgetSettings(Context context, RemoteViews views, int widgetId) {
        // The per-widget night mode is seeded once from the global setting, or -1 if that is
        // unset. Later changes to the global setting do not reach widgets that are already bound.
        if (!Prefs.contains(SettingKey.Widget.getKey() + widgetId + "_night_mode")) {
            Prefs.putInt(SettingKey.Widget.getKey() + widgetId + "_night_mode", Prefs.getInt(SettingKey.NightMode.getKey(), -1));
        }

        views.setTextViewText(R.id.widgetPair, Prefs.getString(SettingKey.Widget.getKey() + widgetId + "_crypto", "") + "/" + Prefs.getString(SettingKey.Widget.getKey() + widgetId + "_cur", ""));
        String exchangeName = Prefs.getString(SettingKey.Widget.getKey() + widgetId + "_exchange", "AVG");
        if (exchangeName.equals("AVG")) {
            // default exchange
            views.setTextViewText(R.id.widgetPair_exchange, "");
        } else {
            // other exchange than default
            views.setTextViewText(R.id.widgetPair_exchange, "(" + exchangeName + ")");
        }

        // register an on-click listener to the settings icon
        Intent iconClickIntent = new Intent(context, WidgetConfigActivity.class);
        iconClickIntent.putExtra("widget_id_to_edit", widgetId);
        iconClickIntent.putExtra("edit", true);
        // The widget id is the request code so that each widget's gear opens the config for that
        // widget. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        views.setOnClickPendingIntent(R.id.widget_settings_button, PendingIntent.getActivity(context, widgetId, iconClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag()));

        // register an on-click listener to the LastUpdated text which will force an update
        PendingIntent rePending = PendingIntent.getBroadcast(context, widgetId, new Intent("THECRYPTOAPP_WIDGET_UPDATE", null, context.getApplicationContext(), CommonWidgetProvider.class), PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
        views.setOnClickPendingIntent(R.id.widgetLastUpdate, rePending);

        // update non-adaptive assets
        applyWidgetBackground(context, views, SettingKey.Widget.getKey() + widgetId + "_bg");

        // apply textcolors to all listed views
        applyTextColors(context, views, SettingKey.Widget.getKey() + widgetId + "_bg", SettingKey.Widget.getKey() + widgetId + "_textcolor", Arrays.asList(R.id.widgetPair, R.id.widgetPair_exchange, R.id.widgetLastUpdate, R.id.widgetPair_lastPrice, R.id.lowValue, R.id.highValue, R.id.last1hTitle, R.id.last24hTitle, R.id.last7dTitle, R.id.highValueTitle, R.id.lowValueTitle, R.id.sparkline_type));

        boolean showLowAndHigh = Prefs.getBoolean(SettingKey.Widget.getKey() + widgetId + "_showLH", false);
        // hide/show "Low" and "High" if wanted/not wanted
        if (exchangeName.equals("AVG") || !showLowAndHigh) {
            views.setViewVisibility(R.id.highValueTitle, View.GONE);
            views.setViewVisibility(R.id.lowValueTitle, View.GONE);
            views.setViewVisibility(R.id.highValue, View.GONE);
            views.setViewVisibility(R.id.lowValue, View.GONE);
        } else if(showLowAndHigh) {
            views.setViewVisibility(R.id.highValueTitle, View.VISIBLE);
            views.setViewVisibility(R.id.lowValueTitle, View.VISIBLE);
            views.setViewVisibility(R.id.highValue, View.VISIBLE);
            views.setViewVisibility(R.id.lowValue, View.VISIBLE);
        }

        // Each text-size step adds 2sp. For example, a stored size of 2 gives +4: titles 15sp,
        // price 22sp, and numbers 17sp (13sp when low/high is on).
        int textscale = Prefs.getInt(SettingKey.Widget.getKey() + widgetId + "_textsize", 0) * 2;
        // Font size follows the setting alone, not actual visibility. An AVG widget with low/high
        // enabled still gets the smaller 9sp base.
        int textSizeNumbers = showLowAndHigh ? 9 + textscale : 13 + textscale;
        int textSizeTitle = 11 + textscale;
        int mainTitle = 18 + textscale;
        // apply  text size to all listed views
        views.setTextViewTextSize(R.id.widgetPair, TypedValue.COMPLEX_UNIT_SP, textSizeTitle);
        views.setTextViewTextSize(R.id.widgetPair_exchange, TypedValue.COMPLEX_UNIT_SP, textSizeTitle);
        views.setTextViewTextSize(R.id.widgetLastUpdate, TypedValue.COMPLEX_UNIT_SP, textSizeTitle);
        views.setTextViewTextSize(R.id.widgetPair_lastPrice, TypedValue.COMPLEX_UNIT_SP, mainTitle);
        views.setTextViewTextSize(R.id.last1h, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.last24h, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.last7d, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.lowValue, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.highValue, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.last1hTitle, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.last24hTitle, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.last7dTitle, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.highValueTitle, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.lowValueTitle, TypedValue.COMPLEX_UNIT_SP, textSizeNumbers);
        views.setTextViewTextSize(R.id.sparkline_type, TypedValue.COMPLEX_UNIT_SP, textSizeTitle);
    }


    /**
     * A handler for updating a specific widget to display an arbitrary message.
     *
     * @param appWidgetManager The AppWidgetManager to facilitate drawing the widget
     * @param context          The context that this widget is in
     * @param appWidgetIds     An array of which widget ids to draw the message upon
     */
    public static void showWidgetMessage(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds, String statusString) {
        for (int widgetId : appWidgetIds) {
            // Each widget gets a fresh RemoteViews, so no state from another widget carries over.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard_layout);

            // set the top area containing crypto and exchange name
            views.setTextViewText(R.id.widgetPair, Prefs.getString("widget_" + widgetId + "_crypto", "") + "/" + Prefs.getString("widget_" + widgetId + "_cur", ""));
            String exchangeName = Prefs.getString("widget_" + widgetId + "_exchange", "AVG");
            if (exchangeName.equals("AVG")) {
                // default exchange
                views.setTextViewText(R.id.widgetPair_exchange, "");
            } else {
                // other exchange than default
                views.setTextViewText(R.id.widgetPair_exchange, "(" + exchangeName + ")");
            }
            views.setTextViewText(R.id.widgetLastUpdate, statusString);
            // The message state removes the gear and the detail tap area, leaving only the upgrade
            // link on the status text.
            views.setViewVisibility(R.id.widget_settings_button, View.GONE); // hide gear icon
            views.setViewVisibility(R.id.widgetPair_clickable, View.GONE); // disable opening the detail screen

            // clicking on the text opens the upgrade screen
            Intent upgradeToProIntent = new Intent(context, MainActivity.class);
            upgradeToProIntent.putExtra("fragmentToOpen", "upgradetopro");
            // Request code 0 and an identical intent mean every message widget shares one
            // PendingIntent. That is enough here because the extras never differ between widgets.
            views.setOnClickPendingIntent(R.id.widgetLastUpdate, PendingIntent.getActivity(context, 0, upgradeToProIntent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag()));
            applyWidgetBackground(context, views, SettingKey.Widget.getKey() + widgetId + "_bg");
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Shows the "not configured" message on the given widgets.
     *
     * @param appWidgetManager The AppWidgetManager to facilitate drawing the widget
     * @param context          The context that this widget is in
     * @param appWidgetIds     An array of which widget ids to draw the message upon
     */
    public static void showUnconfigured(AppWidgetManager appWidgetManager, Context context, int[] appWidgetIds) {
        showWidgetMessage(appWidgetManager, context, appWidgetIds, context.getString(R.string.msg_not_configured));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array does nothing. When offline, widgets keep their previous content and no
        // refresh is scheduled here.
        if (appWidgetIds.length > 0) {
            if (!NetworkStatus.isConnected()) {
                return;
            }

            List<Integer> widgetsToUpdate = new ArrayList<>();
            // process the widget list; sort out all non-configured or PRO-only ones
            for (int appWidgetId : appWidgetIds) {
                // A widget counts as configured once its crypto key exists.
                if (Prefs.contains(SettingKey.Widget.getKey() + appWidgetId + "_crypto")) {
                    // configured! nice - but also check if only PRO users are allowed for this widget's exchange
                    if (!BillingUtils.isFreeVersion() || Prefs.getString(SettingKey.Widget.getKey() + appWidgetId + "_exchange", "AVG").equals("AVG")) {
                        widgetsToUpdate.add(appWidgetId);
                    } else {
                        showWidgetMessage(appWidgetManager, context, new int[]{appWidgetId}, context.getString(R.string.upgrade_to_pro));
                    }
                } else {
                    showUnconfigured(appWidgetManager, context, new int[]{appWidgetId});
                }
            }

            // show the "updating" state on the widgets about to be loaded
            if (widgetsToUpdate.size() > 0) {
                RemoteViews views;
                views = new RemoteViews(context.getPackageName(), R.layout.widget_standard_layout);
                // set some generic dummy text for all widgets about to be updated
                views.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.msg_updating));
                // One RemoteViews is reused for all widgets. bindWidgetSettings overwrites every
                // per-widget field on each pass, and it never sets the last-update text, so the
                // "updating" text set above stays on each widget.
                for (Integer id : widgetsToUpdate) {
                    bindWidgetSettings(context, views, id);
                    appWidgetManager.updateAppWidget(id, views);
                }

                // start the async task
                new WidgetUpdateTask(context).execute(widgetsToUpdate);
            }
        }
    }

    /**
     * Entry point for the fetching and drawing process, part 2.
     * When done, drawWidget is called for each widget whose price was loaded
     */
    private class WidgetUpdateTask extends AsyncTask<List<Integer>, Void, List<WidgetData>> {
        /**
         * Kept for onPostExecute, which draws on the main thread after the fetch.
         */
        private Context context;

        public WidgetUpdateTask(Context context) {
            this.context = context;
        }

        @SafeVarargs
        @Override
        protected final List<WidgetData> doInBackground(List<Integer>... params) {
            List<WidgetData> widgetDataList = new ArrayList<>();
            // contains list of <exchangename> -> map of crypto symbols -> list of currencies
            Map<String, Map<String, List<String>>> exchangeCryptoCurrencyMap = new HashMap<>();
            Map<String, List<String>> cryptoCurrencyMap;
            List<String> currencies;

            // Only the first list is read, matching the single list passed to execute() in
            // onUpdate.
            for (Integer id : params[0]) {
                WidgetData widgetData = new WidgetData(id);
                widgetDataList.add(widgetData);
                // collect data for one multi request per exchange (except CCCAGG)
                if (!widgetData.exchange.equals("CCCAGG")) {
                    if (!exchangeCryptoCurrencyMap.containsKey(widgetData.exchange)) {
                        cryptoCurrencyMap = new HashMap<>();
                        exchangeCryptoCurrencyMap.put(widgetData.exchange, cryptoCurrencyMap);
                    } else {
                        cryptoCurrencyMap = exchangeCryptoCurrencyMap.get(widgetData.exchange);
                    }
                    if (!cryptoCurrencyMap.containsKey(widgetData.cryptoSymbol)) {
                        currencies = new ArrayList<>();
                        cryptoCurrencyMap.put(widgetData.cryptoSymbol, currencies);
                    } else {
                        currencies = cryptoCurrencyMap.get(widgetData.cryptoSymbol);
                    }
                    // Repeated widgets with the same crypto and currency on one exchange add the
                    // currency only once.
                    if (!currencies.contains(widgetData.currency)) {
                        currencies.add(widgetData.currency);
                    }
                }
            }

            // load non-CCCAGG exchanges
            for (String exchange : exchangeCryptoCurrencyMap.keySet()) {
                // The request covers every listed crypto against every listed currency. For
                // example, BTC→[EUR] and ETH→[USD] become "BTC,ETH" and "EUR,USD". Each widget
                // then looks up its own pair in the response.
                String cryptos = "", currenciesCombined = "";
                for (String crypto : exchangeCryptoCurrencyMap.get(exchange).keySet()) {
                    cryptos += CurrencyUtils.normalizeSymbol(crypto) + ",";
                    currencies = exchangeCryptoCurrencyMap.get(exchange).get(crypto);
                    for (String currency : currencies) {
                        currenciesCombined += CurrencyUtils.normalizeSymbol(currency) + ",";
                    }
                }
                // This drops the trailing comma. An empty string stays empty.
                cryptos = cryptos.replaceAll(",$", "");
                currenciesCombined = currenciesCombined.replaceAll(",$", "");

                try {
                    // for every widget that has this exchange and matches with the
                    // crypto symbols we just loaded, update those!
                    Response<CoinsResponse> response;
                    response = App.appRoot.getExchangeService().getPrices(cryptos, currenciesCombined, exchange).execute();
                    // On failure or an empty body, the widgets for this exchange get no price
                    // here, so onPostExecute counts them as failed.
                    if (response.isSuccessful() && response.body() != null) {
                        for (WidgetData widgetData : widgetDataList) {
                            if (widgetData.exchange.equals(exchange)) {
                                TickerInfo ticker = response.body().getTicker(CurrencyUtils.normalizeSymbol(widgetData.cryptoSymbol), CurrencyUtils.normalizeSymbol(widgetData.currency));
                                // A pair missing from the response leaves that widget unfilled,
                                // and the other widgets on the exchange are still processed.
                                if (ticker != null) {
                                    // Get the chartType to display for this particular widget instance
                                    int shownChartType = Prefs.getInt(SettingKey.Widget.getKey() + widgetData.widgetId + "_charttype", 3);

                                    widgetData.lastPrice = ticker.getPrice();
                                    widgetData.minutelyChangePercent = ticker.getChangePctHour();
                                    widgetData.hourlyChangePercent = ticker.getChangePct24Hour();
                                    widgetData.minutelyHigh = ticker.getHighHour();
                                    widgetData.minutelyLow = ticker.getLowHour();
                                    widgetData.hourlyHigh = ticker.getHigh24Hour();
                                    widgetData.hourlyLow = ticker.getLow24Hour();

                                    // always load the 7d data; the chart itself only when charttype is 3
                                    loadChartData(widgetData, 3, shownChartType == 3);

                                    // load the chart of the selected chart type
                                    if (shownChartType != 1) {
                                        // Types 2 and 4 load their own chart on top of the 7-day
                                        // data. Type 0 or unknown types load nothing more.
                                        if (shownChartType == 2 || shownChartType == 4) {
                                            if (shownChartType == 2) {
                                                loadChartData(widgetData, 2, true);
                                            } else {
                                                loadChartData(widgetData, 4, true);
                                            }
                                        }
                                    } else {
                                        // load the minute chart
                                        loadChartData(widgetData, 1, true);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException | HttpException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // load the AVG rates
            for (WidgetData widgetData : widgetDataList) {
                // AVG widgets are fetched one at a time from the coin service. The fields filled
                // here hold the 1h, 24h and 7d changes despite their names.
                if (widgetData.exchange.equals("AVG")) {
                    try {
                        Response<CoinInfo> r;
                        r = App.appRoot.getCoinService().getPriceBySlugs(ApiKeys.getApiKey(), widgetData.coinId, ChainUiUtils.toSupportedCurrency(widgetData.currency)).execute();
                        if (r.isSuccessful()) {
                            widgetData.lastPrice = r.body().getPrice(ChainUiUtils.toSupportedCurrency(widgetData.currency), widgetData.currency);
                            widgetData.minutelyChangePercent = r.body().getChange1h();
                            widgetData.hourlyChangePercent = r.body().getChange24h();
                            widgetData.sixHourChangePercent = r.body().getChange7d();
                        }
                    } catch (IOException | HttpException e) {
                        e.printStackTrace();
                    }
                }
            }

            return widgetDataList;
        }

        @Override
        protected void onPostExecute(List<WidgetData> widgetDataList) {
            // now iterate over all returned datas and 'draw' those widgets (which have been successfully updated)
            for (Iterator<WidgetData> iter = widgetDataList.iterator(); iter.hasNext(); ) {
                WidgetData widgetData = iter.next();
                // A positive price is the only success test. Widgets whose fetch failed, or whose
                // price is 0, are not drawn and keep the "updating" state.
                if (widgetData.lastPrice > 0) {
                    updateWidget(MyWidgetProvider.this, context, widgetData);
                    // now remove this entry immediately (so we end up with a list that contains all
                    // ids which failed!)
                    iter.remove();
                }
            }
            // some widget updates may have failed
            if (widgetDataList.size() > 0) {
                // Failed widgets are the ones left in the list after removal. A refresh is
                // scheduled only when at least one failed.
                WidgetRefresher.scheduleWidgetUpdate(context, true);
            }
        }
    }

}
