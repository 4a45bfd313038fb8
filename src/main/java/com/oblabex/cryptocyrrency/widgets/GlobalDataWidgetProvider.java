/*
 * Runs a home-screen widget that shows global crypto market cap and 24h volume as two sparklines,
 * with their min, max and current values. onUpdate gathers the widget ids and starts DataLoadTask.
 * For each widget, the task reads its timescale from Prefs, fetches the global chart series, and
 * has drawSparkline turn the cap and volume points into bitmaps and min/max values stored in a
 * WidgetData. onPostExecute then passes each result to updateWidget, which builds and pushes the
 * RemoteViews. The context field set in onUpdate is shared by the task and updateWidget, and
 * per-widget settings live in Prefs under "widget_global_<id>_…" keys that onDeleted removes.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;
import unnamed.ChainUiUtils;
import unnamed.ChartPoint;
import unnamed.CurrencyRate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.NetworkStatus;
import unnamed.Prefs;
import androidx.appcompat.app.AppCompatDelegate;
import unnamed.WidgetRefresher;

public class GlobalDataWidgetProvider extends AppWidgetProvider {
    /**
     * Assigned only in onUpdate, on the connected path with at least one id; DataLoadTask and
     * updateWidget read it, so they work only after that assignment has run.
     */
    private Context context;

    /**
     * Renders the points into a 300x108 bitmap and stores it with the series min and max in
     * widgetData. With an empty list, min stays Double.MAX_VALUE and max stays -Double.MAX_VALUE;
     * their difference is not positive, so the flat-line branch runs and those extremes are stored
     * as the min and max.
     */
    private void drawSparkline(List<ChartPoint> chartPoints, WidgetData widgetData, String param, int gridColor, int lineColor) {
        Bitmap bitmap = Bitmap.createBitmap(300, 108, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        double minies = Double.MAX_VALUE;
        double maxies = -Double.MAX_VALUE;
        for (ChartPoint current : chartPoints) {
            if (current.getValue() < minies) {
                minies = current.getValue();
            }
            if (current.getValue() > maxies) {
                maxies = current.getValue();
            }
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(gridColor);
        // The range is positive only when at least two points differ; one point or all-equal
        // values take the flat branch, which avoids dividing by zero below.
        if ((maxies - minies) > 0){
            paint.setStrokeWidth(0.5f);
            // Four faint horizontal grid lines, at the top edge, roughly one and two thirds down,
            // and the bottom edge.
            canvas.drawLine(0, 1, 300, 1, paint);
            canvas.drawLine(0, 35, 300, 35, paint);
            canvas.drawLine(0, 70, 300, 70, paint);
            canvas.drawLine(0, 107, 300, 107, paint);
            paint.setColor(lineColor);
            paint.setStrokeWidth(3f);
            // Maps a value so that min lands at y=107 (bottom) and max at y=1 (top). Example: with
            // min 100 and max 200, a value of 150 gives 107 - 0.5*106 = 54.
            float yNormalised = (float)(107 - ((chartPoints.get(0).getValue() - minies) / (maxies - minies)) * 106);
            float lastY = yNormalised;
            float lastX = 0;
            for (int loop = 1; loop < chartPoints.size(); loop++){
                // The x step is 300/size, so the last point sits at 300 - 300/size, not at the
                // right edge. With 4 points, x is 0, 75, 150 and 225.
                float xNormalised = loop * (((float) 300) / (float) chartPoints.size());
                yNormalised = (float)(107 - ((chartPoints.get(loop).getValue() - minies) / (maxies - minies)) * 106);
                canvas.drawLine(lastX, lastY, xNormalised, yNormalised, paint);
                lastX = xNormalised;
                lastY = yNormalised;
            }
        } else {
            // The flat line is drawn at mid-height (y=54) in the grid colour, because lineColor is
            // applied only in the branch above.
            paint.setStrokeWidth(3f);
            canvas.drawLine(0, 54, 300, 54, paint);
        }
        // Any param other than "cap" fills the volume fields.
        if (param.equals("cap")){
            widgetData.setCapSparkline(bitmap);
            widgetData.setCapMin(minies);
            widgetData.setCapMax(maxies);
        } else {
            widgetData.setVolSparkline(bitmap);
            widgetData.setVolMin(minies);
            widgetData.setVolMax(maxies);
        }
    }
    /**
     * Shows a placeholder layout for each id: it hides the settings button, the click area and
     * both current-value texts, and applies only the background. No data or sparklines are set.
     */
    public static void setLoadingState(AppWidgetManager appWidgetManager, Context context, int[]
            widgetIds) {
        for (int appWidgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout
                    .widget_globaldata_layout);
            remoteViews.setViewVisibility(R.id.widget_settings_button, View.GONE);
            remoteViews.setViewVisibility(R.id.widgetPair_clickable, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_globaldata_current_vol, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_globaldata_current_cap, View.GONE);
            CommonWidgetProvider.applyWidgetBackground(context, remoteViews, "widget_global_" + appWidgetId + "_bg");
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
    /**
     * Builds the full layout for one widget from the loaded data and pushes it through
     * AppWidgetManager. It must run on the main thread after the context field is set.
     */
    private void updateWidget(WidgetData widgetData) {
        // Copies the global "nightMode" value into this widget's key only the first time the
        // widget is drawn; later global changes do not overwrite it.
        if (!Prefs.contains("widget_global_" + widgetData.getWidgetId() + "_night_mode")){
            Prefs.putInt("widget_global_" + widgetData.getWidgetId() + "_night_mode", Prefs.getInt("nightMode", -1));
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout
                .widget_globaldata_layout);
        // Timescale 0 shows "1 day", 2 shows "30 day", and 1 (the default) or any other value
        // shows "7 day". This matches the API mapping in doInBackground.
        int timescale = Prefs.getInt("widget_global_" + widgetData.getWidgetId() + "_timescale", 1);
        String timeText = context.getString(R.string._7_day);
        if (timescale == 0) {
            timeText = context.getString(R.string._1_day);
        } else if (timescale == 2) {
            timeText = context.getString(R.string._30_day);
        }
        String title = context.getString(R.string.global).toUpperCase();
        title = title + " (" + timeText + ")";
        remoteViews.setTextViewText(R.id.global_widget_title, title);
        String currency = Prefs.getString("widget_global_" + widgetData.getWidgetId() + "_cur", "USD");
        // The fetched values are multiplied by the rate for the widget's currency, "USD" when
        // unset, before formatting.
        double currencyMod = CurrencyRate.getRateFor(currency);
        remoteViews.setTextViewText(R.id.widget_globaldata_cap_max, ChainUiUtils.formatCurrencyValue(widgetData.getCapMax() * currencyMod, currency, true, false, true, false));
        remoteViews.setTextViewText(R.id.widget_globaldata_cap_min, ChainUiUtils.formatCurrencyValue(widgetData.getCapMin() * currencyMod, currency, true, false, true, false));
        remoteViews.setTextViewText(R.id.widget_globaldata_vol_max, ChainUiUtils.formatCurrencyValue(widgetData.getVolMax() * currencyMod, currency, true, false, true, false));
        remoteViews.setTextViewText(R.id.widget_globaldata_vol_min, ChainUiUtils.formatCurrencyValue(widgetData.getVolMin() * currencyMod, currency, true, false, true, false));
        remoteViews.setImageViewBitmap(R.id.sparkline_globaldata_cap, widgetData.getCapSparkline());
        remoteViews.setImageViewBitmap(R.id.sparkline_globaldata_vol, widgetData.getVolSparkline());

        String formatted = ChainUiUtils.formatCurrencyValue(widgetData.getCurrentCap() * currencyMod, currency, false, false, true, false);
        remoteViews.setTextViewText(R.id.widget_globaldata_current_cap, context.getString(R.string.mkt_cap_short) + ": " + formatted);
        formatted = ChainUiUtils.formatCurrencyValue(widgetData.getVolCurrent() * currencyMod, currency, false, false, true, false);
        remoteViews.setTextViewText(R.id.widget_globaldata_current_vol, context.getString(R.string.vol_24h) + ": " + formatted);

        CommonWidgetProvider.applyWidgetBackground(context, remoteViews, "widget_global_" + widgetData.getWidgetId() + "_bg");
        CommonWidgetProvider.applyTextColors(context, remoteViews, "widget_global_" + widgetData.getWidgetId() + "_bg", "widget_global_" + widgetData.getWidgetId() + "_textcolor", Arrays.asList(R.id.global_widget_title, R.id.widget_globaldata_cap_max, R.id.widget_globaldata_cap_min, R.id.widget_globaldata_current_cap, R.id.widget_globaldata_vol_max, R.id.widget_globaldata_vol_min, R.id.widget_globaldata_current_vol));
        // Each step of the text-size preference adds 2sp to an 11sp base: 0 gives 11, 1 gives 13,
        // 2 gives 15.
        float textSize = 11 + (2 * Prefs.getInt("widget_global_" + widgetData.getWidgetId() + "_textsize", 0));
        remoteViews.setTextViewTextSize(R.id.global_widget_title, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_cap_max, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_cap_min, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_current_cap, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_vol_max, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_vol_min, TypedValue.COMPLEX_UNIT_SP, textSize);
        remoteViews.setTextViewTextSize(R.id.widget_globaldata_current_vol, TypedValue.COMPLEX_UNIT_SP, textSize);

        Intent intent = new Intent(context, WidgetGlobalConfigActivity.class);
        intent.putExtra("widget_id_to_edit", widgetData.getWidgetId());
        intent.putExtra("edit", true);
        // Using the widget id as the request code keeps one distinct PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetData.getWidgetId(), intent, 0 | PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
        remoteViews.setOnClickPendingIntent(R.id.widget_settings_button, pendingIntent);

        // The body click is a broadcast back to this provider, handled in onReceive. The timescale
        // is captured when the layout is built, so a changed setting reaches the click only after
        // the next redraw.
        Intent widgetIntent = new Intent(context, GlobalDataWidgetProvider.class);
        widgetIntent.setAction("THECRYPTOAPP_WIDGET_CLICK");
        widgetIntent.putExtra("timescale", timescale);
        PendingIntent widgetPendingIntent = PendingIntent.getBroadcast(context, widgetData.getWidgetId(), widgetIntent, 0 | PendingIntent.FLAG_CANCEL_CURRENT | ChainUiUtils.getClearTopFlag());
        remoteViews.setOnClickPendingIntent(R.id.widgetPair_clickable, widgetPendingIntent);

        // Replaces the widget's whole layout, so every view state set above must be present on
        // each update.
        appWidgetManager.updateAppWidget(widgetData.getWidgetId(), remoteViews);
    }
    @Override
    public void onDeleted(Context context, int[] widgetIdList) {
        for (int widgetId : widgetIdList){
            Prefs.remove("widget_global_" + widgetId + "_timescale");
            Prefs.remove("widget_global_" + widgetId + "_cur");
            Prefs.remove("widget_global_" + widgetId + "_bg");
            Prefs.remove("widget_global_" + widgetId + "_textcolor");
            Prefs.remove("widget_global_" + widgetId + "_sparklinecolor");
            Prefs.remove("widget_global_" + widgetId + "_textsize");
            Prefs.remove("widget_global_" + widgetId + "_night_mode");
        }
    }
    @Override
    public void onEnabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GlobalDataWidgetProvider.class));
        WidgetRefresher.scheduleGlobalWidgetUpdate(context.getApplicationContext(), appWidgetIds);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate, onDeleted and
        // onEnabled; only the custom click action is handled below.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (action != null){
            if (action.equals("THECRYPTOAPP_WIDGET_CLICK")) {
                Intent intent1 = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver context, not
                // from an activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A click intent missing the extra falls back to timescale 0, unlike the
                // preference default of 1.
                intent1.putExtra("timescale", intent.getIntExtra("timescale", 0));
                intent1.putExtra("fragmentToOpen", "marketanalysis");
                context.startActivity(intent1);
            }
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When offline, nothing is fetched or drawn; the update is rescheduled, and the widgets
        // keep whatever they showed before.
        if (!NetworkStatus.isConnected()) WidgetRefresher.scheduleGlobalWidgetUpdate(context, appWidgetIds);
        else if (appWidgetIds.length > 0){
            this.context = context;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_globaldata_layout);
            // -1 follows the system theme, 1 forces day mode
            AppCompatDelegate.setDefaultNightMode(Prefs.getInt("nightMode", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO));
            // The ids are boxed into a List because the task takes a List as its single varargs
            // argument.
            List<Integer> widgetIds = new ArrayList<>();
            for (int appWidgetId : appWidgetIds) {
                widgetIds.add(appWidgetId);
                Intent intent = new Intent(this.context, WidgetGlobalConfigActivity.class);
                intent.putExtra("widget_id_to_edit", appWidgetId);
                intent.putExtra("edit", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | ChainUiUtils.getClearTopFlag());
                remoteViews.setOnClickPendingIntent(R.id.widget_settings_button, pendingIntent);
            }
            // The fetch runs off the main thread; the widgets change only when onPostExecute
            // delivers results.
            new DataLoadTask().execute(widgetIds);
        }

    }
    /**
     * Holds one widget's fetched results: the cap and volume min, max and current values and the
     * two rendered sparklines. Values are in the API's units until updateWidget applies the
     * currency rate.
     */
    private class WidgetData{
        private int widgetId;
        private int timescale;
        private double capMax, capMin, capCurrent, volMax, volMin, volCurrent;
        private Bitmap capSparkline, volSparkline;
        public int getWidgetId() {
            return widgetId;
        }

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public int getTimescale() {
            return timescale;
        }

        public void setTimescale(int timescale) {
            this.timescale = timescale;
        }

        public double getCapMax() {
            return capMax;
        }

        public void setCapMax(double capMax) {
            this.capMax = capMax;
        }

        public double getCapMin() {
            return capMin;
        }

        public void setCapMin(double capMin) {
            this.capMin = capMin;
        }

        public double getCurrentCap() {
            return capCurrent;
        }

        public void setCurrentCap(double capCurrent) {
            this.capCurrent = capCurrent;
        }

        public double getVolMax() {
            return volMax;
        }

        public void setVolMax(double volMax) {
            this.volMax = volMax;
        }

        public double getVolMin() {
            return volMin;
        }

        public void setVolMin(double volMin) {
            this.volMin = volMin;
        }

        public double getVolCurrent() {
            return volCurrent;
        }

        public void setVolCurrent(double volCurrent) {
            this.volCurrent = volCurrent;
        }

        public Bitmap getCapSparkline() {
            return capSparkline;
        }

        public void setCapSparkline(Bitmap capSparkline) {
            this.capSparkline = capSparkline;
        }

        public Bitmap getVolSparkline() {
            return volSparkline;
        }

        public void setVolSparkline(Bitmap volSparkline) {
            this.volSparkline = volSparkline;
        }
    }
    /**
     * Fetches and renders the data for every widget id in the background, then applies the results
     * on the main thread.
     */
    private class DataLoadTask extends AsyncTask<List<Integer>, Void, List<WidgetData>>{
        @SafeVarargs
        @Override
        protected final List<WidgetData> doInBackground(List<Integer>... widgetIds) {
            List<WidgetData> widgetData = new ArrayList<>();
            // Only the first varargs element is read; onUpdate always passes exactly one list.
            for (int widgetId : widgetIds[0]){
                WidgetData data = new WidgetData();
                data.setWidgetId(widgetId);
                data.setTimescale(Prefs.getInt("widget_global_" + widgetId + "_timescale", 1));
                String apiTimeScale;
                int timescale = data.getTimescale();
                // Converts the stored timescale to the API period: 0 becomes "1d", 2 becomes "1m",
                // and anything else becomes "7d".
                if (timescale == 0) {
                    apiTimeScale = "1d";
                } else if (timescale == 2) {
                    apiTimeScale = "1m";
                } else {
                    apiTimeScale = "7d";
                }

                com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

                Response<JsonObject> returned = null;
                try {
                    // The API key comes from Firebase Remote Config; this is a blocking call,
                    // which is acceptable here because it runs in doInBackground.
                    returned = App.appRoot.getApiService().getGlobalCharts(firebaseRemoteConfig.getString("data_v2_api_key"), apiTimeScale, "crypto").execute();
                } catch (IOException e){
                    e.printStackTrace();
                }
                // A failed response, a missing "data" or "crypto" field, or an empty array all
                // skip this widget; no WidgetData is added, so it is not redrawn.
                if (returned != null && returned.isSuccessful() && returned.body() != null) {
                    if (returned.body().has("data")){
                        if (returned.body().getAsJsonObject("data").has("crypto")){
                            if (returned.body().getAsJsonObject("data").getAsJsonArray("crypto").size() > 0){
                                List<ChartPoint> capPoints = new ArrayList<>();
                                List<ChartPoint> volPoints = new ArrayList<>();
                                int loopSize = returned.body().getAsJsonObject("data").getAsJsonArray("crypto").size();
                                int loop = 0;
                                for (JsonElement elem : returned.body().getAsJsonObject("data").getAsJsonArray("crypto")){
                                    ChartPoint chartCapPoint = new ChartPoint();
                                    ChartPoint chartVolPoint = new ChartPoint();
                                    // loop is incremented before any filtering, so it counts every
                                    // array entry, including skipped ones, and can be compared
                                    // with loopSize.
                                    loop++;
                                    try {
                                        float cap = elem.getAsJsonObject().get("cap").getAsFloat();
                                        // Entries whose cap is zero are dropped from both series.
                                        // A missing or non-numeric field throws, and the catch
                                        // below skips the entry.
                                        if (cap != 0){
                                            chartCapPoint.setValue(cap);
                                            capPoints.add(chartCapPoint);
                                            float vol = elem.getAsJsonObject().get("vol").getAsFloat();
                                            chartVolPoint.setValue(vol);
                                            volPoints.add(chartVolPoint);
                                            // loop counts every entry, so the current cap and
                                            // volume come from the last one; when it is dropped
                                            // they stay 0.
                                            if (loop == loopSize){
                                                data.setCurrentCap(cap);
                                                data.setVolCurrent(vol);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Both sparklines share one grid grey and one line colour, derived
                                // from this widget's background and sparkline-colour preferences
                                // through the context field.
                                int primGrey = CommonWidgetProvider.getPrimaryGreyColor(GlobalDataWidgetProvider.this.context, "widget_global_" + widgetId + "_bg");
                                int lineColor = CommonWidgetProvider.getChartColor(GlobalDataWidgetProvider.this.context, "widget_global_" + widgetId + "_bg", "widget_global_" + widgetId + "_sparklinecolor");
                                drawSparkline(capPoints, data, "cap", primGrey, lineColor);
                                drawSparkline(volPoints, data, "vol", primGrey, lineColor);
                                // A widget is added even if every entry was filtered out;
                                // drawSparkline then draws its flat line and the current values
                                // stay 0.
                                widgetData.add(data);
                            }
                        }
                    }
                }
            }
            return widgetData;
        }

        @Override
        protected void onPostExecute(List<WidgetData> widgetData) {
            // Runs on the main thread, where updateWidget can safely push the RemoteViews, and
            // only for widgets whose fetch succeeded.
            for (WidgetData data : widgetData) {
                updateWidget(data);
            }
        }
    }
}
