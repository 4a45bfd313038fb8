/*
 * Fetches candle data for each home-screen widget, draws it into small chart bitmaps, picks
 * colours that stand out against the widget's saved background, and handles click and refresh
 * broadcasts. A caller builds a WidgetData from a widget id, which loads that widget's coin,
 * exchange and currency from Prefs, then calls loadChartData once per step. Each step sends one
 * blocking candle request and fills that step's chart, high/low range and change figures in the
 * same object. Step 1 has to run before steps 2 and 3 on a given WidgetData, because it stores the
 * lastPrice they read. Most colour helpers share one rule: make the background opaque, measure a
 * default colour's contrast, and switch to an alternate only when the contrast is under a
 * threshold and the alternate scores higher. Refreshes fan out from one THECRYPTOAPP_WIDGET_UPDATE
 * broadcast to four provider classes, and onDeleted removes the per-widget Prefs keys.
 */
package com.oblabex.cryptocyrrency.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.oblabex.cryptocyrrency.MyWidgetProvider;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;
import unnamed.CandleEntry;
import unnamed.CandleItem;
import unnamed.CandleResponse;
import unnamed.ColorBlender;
import unnamed.ColorUtils;
import unnamed.CurrencyUtils;
import unnamed.NetworkStatus;
import unnamed.Prefs;
import unnamed.WidgetRefresher;

/**
 * As an AppWidgetProvider, it receives widget broadcasts in onReceive, which passes the standard
 * ones on to onDeleted, onEnabled and onDisabled through super.onReceive.
 */
public class CommonWidgetProvider extends AppWidgetProvider {

    /**
     * Mutable per-widget holder that loadChartData fills one step at a time. Steps 2 and 3 read
     * the lastPrice written by step 1, so one instance has to go through the steps in order.
     */
    public static class WidgetData {
        public String coinId;
        public int widgetId;
        /**
         * Last close of the step-1 minutely candles. Only that branch writes it, so it stays 0
         * when the exchange is AVG or the step-1 response was invalid.
         */
        public double lastPrice;
        public String currency;
        public String cryptoSymbol;
        public String exchange;
        public double minutelyHigh;
        public double minutelyLow;
        public double hourlyHigh;
        public double hourlyLow;
        public double sixHourHigh;
        public double sixHourLow;
        public double dailyHigh;
        public double dailyLow;
        /**
         * Sum of getVolumeTo over the step-2 hourly candles. It stays 0 for the AVG exchange.
         */
        public double volumeSum;
        /**
         * Percent change from a response's first close to lastPrice. For example, a first close of
         * 200 and a lastPrice of 210 give 5.0. It is only computed when the exchange is not AVG.
         */
        public double minutelyChangePercent;
        public double hourlyChangePercent;
        public double sixHourChangePercent;
        public Bitmap minutelyChart;
        public Bitmap hourlyChart;
        public Bitmap sixHourChart;
        /**
         * Set only by step 4 with quick charts on. The constructor leaves it at Java's default of
         * null.
         */
        public Bitmap chartBitmap;

        /**
         * Reads the saved symbol, coin id, exchange and currency, falling back to an empty symbol,
         * bitcoin, AVG and USD. Each high starts at 0 and each low at Double.MAX_VALUE, so the
         * first candle compared replaces both. A low still at MAX_VALUE after loading means no
         * candles were scanned for that range.
         */
        public WidgetData(int widgetId) {
            this.widgetId = widgetId;
            cryptoSymbol = Prefs.getString("widget_" + widgetId + "_crypto", "");
            coinId = Prefs.getString("widget_" + widgetId + "_id", "bitcoin");
            exchange = Prefs.getString("widget_" + widgetId + "_exchange", "AVG");
            currency = Prefs.getString("widget_" + widgetId + "_cur", "USD");
            lastPrice = 0;

            minutelyHigh = 0;
            minutelyLow = Double.MAX_VALUE;

            hourlyHigh = 0;
            hourlyLow = Double.MAX_VALUE;

            sixHourHigh = 0;
            sixHourLow = Double.MAX_VALUE;

            dailyHigh = 0;
            dailyLow = Double.MAX_VALUE;

            volumeSum = 0;

            minutelyChangePercent = 0;
            hourlyChangePercent = 0;
            sixHourChangePercent = 0;

            minutelyChart = null;
            hourlyChart = null;
            sixHourChart = null;
        }
    }

    /**
     * Renders the candles into a new 164x48 ARGB bitmap. chartType 0 draws a close-price polyline;
     * any other value draws candlesticks, and 2 also draws volume bars beneath them. When every
     * close is equal, a single candle included, only a flat middle line is drawn, whatever the
     * type. Callers pass responses that isResponseValid accepted, so the candle list is never
     * empty here.
     */
    protected static Bitmap drawChart(CandleResponse chartResponse, int chartType, int[] chartColors, int volumeColor) {
        Bitmap chartBitmap = Bitmap.createBitmap(164, 48, Bitmap.Config.ARGB_8888);

        Canvas chartCanvas = new Canvas(chartBitmap);
        double chartMin = Double.MAX_VALUE;
        // Starts at -MAX_VALUE because Double.MIN_VALUE is the smallest positive double and would
        // not work as a starting maximum.
        double chartMax = -Double.MAX_VALUE;
        // The range comes from closes only. In candlestick mode it still decides between the flat
        // line and the real chart, even though the drawing scale there comes from highs and lows.
        for (CandleItem candle : chartResponse.getCandles()) {
            if (candle.getClose() < chartMin) {
                chartMin = candle.getClose();
            }
            if (candle.getClose() > chartMax) {
                chartMax = candle.getClose();
            }
        }

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#2662F0"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        double chartDelta = chartMax - chartMin;
        if (chartDelta > 0) {
            if (chartType == 0) {
                float prevX = 0;
                // Maps a close into 1..47. The minimum close gives 47 - 0 = 47 (bottom) and the
                // maximum gives 47 - 46 = 1 (top), which keeps the 2-pixel stroke inside the
                // bitmap.
                float prevY = (float) (chartBitmap.getHeight() - 1) - (float) ((chartResponse.getCandles().get(0).getClose() - chartMin) / chartDelta * (chartBitmap.getHeight() - 2));
                for (int i = 1; i < chartResponse.getCandles().size(); i++) {
                    // Spacing is width / count. With 30 candles each step is about 5.47 px, so the
                    // last point lands near 158.5, not at the right edge.
                    float x = i * ((float) chartBitmap.getWidth() / chartResponse.getCandles().size());
                    float y = (float) (chartBitmap.getHeight() - 1) - (float) ((chartResponse.getCandles().get(i).getClose() - chartMin) / chartDelta * (chartBitmap.getHeight() - 2));

                    chartCanvas.drawLine(prevX, prevY, x, y, paint);
                    prevX = x;
                    prevY = y;
                }
            } else {
                List<CandleEntry> barcharts = new ArrayList<>();
                float chartHighMax = 0;
                float chartLowMin = Float.MAX_VALUE;
                float volumeMax = 0;
                // The loop stops at size - 1, so the last candle is left out of both the scale and
                // the bars. The line mode above uses every candle.
                for (int i = 0; i < chartResponse.getCandles().size() - 1; i++) {
                    float chartValueHigh = chartResponse.getCandles().get(i).getHigh().floatValue();
                    float chartValueLow = chartResponse.getCandles().get(i).getLow().floatValue();
                    float chartValueVolume = chartResponse.getCandles().get(i).getVolumeTo().floatValue();
                    if (chartValueHigh > chartHighMax) {
                        chartHighMax = chartValueHigh;
                    }
                    if (chartValueLow < chartLowMin) {
                        chartLowMin = chartValueLow;
                    }
                    if (chartValueVolume > volumeMax) {
                        volumeMax = chartValueVolume;
                    }
                    CandleEntry barchartItem = new CandleEntry();
                    barchartItem.setOpen(chartResponse.getCandles().get(i).getOpen().floatValue());
                    barchartItem.setClose(chartResponse.getCandles().get(i).getClose().floatValue());
                    barchartItem.setHigh(chartValueHigh);
                    barchartItem.setLow(chartValueLow);
                    barchartItem.setVolume(chartValueVolume);
                    barcharts.add(barchartItem);
                }

                // Paints for bars
                int greenColor = chartColors[0];
                Paint greenFill = new Paint();
                greenFill.setStyle(Paint.Style.FILL);
                greenFill.setColor(greenColor);
                greenFill.setAntiAlias(true);

                int redColor = chartColors[1];
                Paint redFill = new Paint();
                redFill.setStyle(Paint.Style.FILL);
                redFill.setColor(redColor);
                redFill.setAntiAlias(true);

                Paint barPaint = new Paint();
                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setColor(Color.WHITE);
                barPaint.setAntiAlias(true);
                barPaint.setStrokeWidth(2);

                Paint emptyRectsPaint = new Paint();
                emptyRectsPaint.setStyle(Paint.Style.FILL);
                emptyRectsPaint.setColor(Color.argb(120, 255, 255, 255));  // semi-transparent white
                emptyRectsPaint.setAntiAlias(true);

                Paint rectPaint = new Paint();
                rectPaint.setStyle(Paint.Style.FILL);
                rectPaint.setColor(volumeColor);
                rectPaint.setAntiAlias(true);

                // Bars split the full width evenly, and each body is as wide as its slot. For
                // example, 29 bars from 30 candles give a step of about 5.66 px.
                float step = (float) chartBitmap.getWidth() / barcharts.size();
                int i = 0;
                for (CandleEntry barchartItem : barcharts) {
                    float xLeft = (i) * step;
                    float xRight = xLeft + step;

                    // A candle whose high equals its low is drawn as a 4 px semi-transparent band
                    // at its open price, with no wick, body or volume bar.
                    if (barchartItem.getHigh().equals(barchartItem.getLow())) {
                        // The candle scale maps chartLowMin to y = 48 and chartHighMax to y = 0,
                        // using the full height, unlike the 1..47 band of line mode. For a low of
                        // 100 and a high of 200, a price of 150 lands at 48 - 0.5 * 48 = 24.
                        float yOpen = chartBitmap.getHeight() - (float) (barchartItem.getOpen() - chartLowMin) / (chartHighMax - chartLowMin) * chartBitmap.getHeight();
                        chartCanvas.drawRect(xLeft, yOpen - 2, xRight, yOpen + 2, emptyRectsPaint);
                    } else {
                        // Volume is drawn before the wick and body, so they paint over it.
                        if (chartType == 2) {
                            // Volume bars rise from the bottom and reach at most half the height.
                            // The largest volume gives 48 - 1 * 48 * 0.5 = 24, and a volume half
                            // that size gives 36.
                            float top = chartBitmap.getHeight() - barchartItem.getVolume().floatValue() / volumeMax * chartBitmap.getHeight() * 0.5f;
                            float bottom = chartBitmap.getHeight();
                            chartCanvas.drawRect(xLeft, top, xRight, bottom, rectPaint);
                        }

                        float yOpen = chartBitmap.getHeight() - (float) (barchartItem.getOpen() - chartLowMin) / (chartHighMax - chartLowMin) * chartBitmap.getHeight();
                        float yClose = chartBitmap.getHeight() - (float) (barchartItem.getClose() - chartLowMin) / (chartHighMax - chartLowMin) * chartBitmap.getHeight();
                        float yHigh = chartBitmap.getHeight() - (float) (barchartItem.getHigh() - chartLowMin) / (chartHighMax - chartLowMin) * chartBitmap.getHeight();
                        float yLow = chartBitmap.getHeight() - (float) (barchartItem.getLow() - chartLowMin) / (chartHighMax - chartLowMin) * chartBitmap.getHeight();

                        // A close equal to the open counts as positive, both for this wick and for
                        // the body fill below.
                        if (barchartItem.getClose() >= barchartItem.getOpen()) {
                            barPaint.setColor(greenColor);
                        } else {
                            barPaint.setColor(redColor);
                        }
                        // The wick runs from high to low through the centre of the slot. Its
                        // colour is set fresh for every candle just above.
                        chartCanvas.drawLine(xLeft + step / 2, yHigh, xLeft + step / 2, yLow, barPaint);

                        // min and max order the edges because a rising candle has yClose above
                        // yOpen and a falling one the reverse, and the rectangle needs top above
                        // bottom.
                        chartCanvas.drawRect(xLeft, Math.min(yOpen, yClose), xRight, Math.max(yOpen, yClose), barchartItem.getClose() >= barchartItem.getOpen() ? greenFill : redFill);
                    }
                    i++;
                }
            }
        } else {
            // Draw a central line
            chartCanvas.drawLine(0, chartBitmap.getHeight() / 2.0f, chartBitmap.getWidth(), chartBitmap.getHeight() / 2.0f, paint);
        }

        return chartBitmap;
    }

    /**
     * Returns {positive, negative}, the order in which drawChart reads chartColors. The saved
     * background, or the default background colour when none is saved, is compared opaque. Each
     * default is kept unless its contrast is below 1.6 and its alternate scores higher, so when
     * both are low the better of the two wins.
     */
    public static int[] getCandleChartColors(Context context, String widgetBg) {
        int widgetColor = Prefs.getInt(widgetBg, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
        // Rebuilding with Color.rgb forces alpha to 255, so 0x80102030 becomes 0xFF102030 and
        // transparency plays no part in the contrast.
        widgetColor = Color.rgb(Color.red(widgetColor), Color.green(widgetColor), Color.blue(widgetColor));

        int greenColor = ColorUtils.getColor(context, R.color.widget_candlechart_positive_color_1);
        double greenContrast = ColorBlender.calculateContrast(greenColor, widgetColor);
        if (greenContrast < 1.6) {
            int altGreenColor = ColorUtils.getColor(context, R.color.widget_candlechart_positive_color_2);
            double altGreenContrast = ColorBlender.calculateContrast(altGreenColor, widgetColor);
            if (altGreenContrast > greenContrast) {
                greenColor = altGreenColor;
            }
        }

        int redColor = ColorUtils.getColor(context, R.color.widget_candlechart_negative_color_1);
        double redContrast = ColorBlender.calculateContrast(redColor, widgetColor);
        if (redContrast < 1.6) {
            int altRedColor = ColorUtils.getColor(context, R.color.widget_candlechart_negative_color_2);
            double altRedContrast = ColorBlender.calculateContrast(altRedColor, widgetColor);
            if (altRedContrast > redContrast) {
                redColor = altRedColor;
            }
        }

        return new int[]{greenColor, redColor};
    }

    /**
     * Same contrast rule with a 1.6 threshold, starting from R.color.grey_river_bed with
     * R.color.grey_silver as the alternate.
     */
    public static int getPrimaryGreyColor(Context context, String widgetBg) {
        int widgetColor = Prefs.getInt(widgetBg, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
        widgetColor = Color.rgb(Color.red(widgetColor), Color.green(widgetColor), Color.blue(widgetColor));

        int greyColor = ColorUtils.getColor(context, R.color.grey_river_bed);
        double greyContrast = ColorBlender.calculateContrast(greyColor, widgetColor);
        if (greyContrast < 1.6) {
            int altGreyColor = ColorUtils.getColor(context, R.color.grey_silver);
            double altGreyContrast = ColorBlender.calculateContrast(altGreyColor, widgetColor);
            if (altGreyContrast > greyContrast) {
                greyColor = altGreyColor;
            }
        }

        return greyColor;
    }

    /**
     * Mirrors getPrimaryGreyColor with the two greys swapped and a stricter threshold of 2.0.
     */
    public static int getSecondaryGreyColor(Context context, String widgetBg) {
        int widgetColor = Prefs.getInt(widgetBg, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
        widgetColor = Color.rgb(Color.red(widgetColor), Color.green(widgetColor), Color.blue(widgetColor));

        int greyColor = ColorUtils.getColor(context, R.color.grey_silver);
        double greyContrast = ColorBlender.calculateContrast(greyColor, widgetColor);
        if (greyContrast < 2.0) {
            int altGreyColor = ColorUtils.getColor(context, R.color.grey_river_bed);
            double altGreyContrast = ColorBlender.calculateContrast(altGreyColor, widgetColor);
            if (altGreyContrast > greyContrast) {
                greyColor = altGreyColor;
            }
        }

        return greyColor;
    }

    /**
     * A nonzero custom colour stored under widgetCustomColor is returned as is, so a stored 0
     * counts as unset. Otherwise chart_color_8 is tested against the opaque background with a 1.8
     * threshold, with chart_color_1 as the alternate.
     */
    public static int getChartColor(Context context, String widgetBg, String widgetCustomColor) {
        int customColor = Prefs.getInt(widgetCustomColor, 0);
        if (customColor != 0) {
            return customColor;
        }

        int widgetColor = Prefs.getInt(widgetBg, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
        widgetColor = Color.rgb(Color.red(widgetColor), Color.green(widgetColor), Color.blue(widgetColor));

        int chartColor = ColorUtils.getColor(context, R.color.chart_color_8);
        double chartColorContrast = ColorBlender.calculateContrast(chartColor, widgetColor);
        if (chartColorContrast < 1.8) {
            int altChartColor = ColorUtils.getColor(context, R.color.chart_color_1);
            double altChartColorContrast = ColorBlender.calculateContrast(altChartColor, widgetColor);
            if (altChartColorContrast > chartColorContrast) {
                chartColor = altChartColor;
            }
        }

        return chartColor;
    }

    /**
     * Same rule as the candle colours with a 1.6 threshold, trying volume_color_1 first and
     * volume_color_2 second. drawChart only uses the result when chartType is 2.
     */
    public static int getVolumeColor(Context context, String widgetBg) {
        int widgetColor = Prefs.getInt(widgetBg, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
        widgetColor = Color.rgb(Color.red(widgetColor), Color.green(widgetColor), Color.blue(widgetColor));

        int volumeColor = ColorUtils.getColor(context, R.color.widget_candlechart_volume_color_1);
        double volumeContrast = ColorBlender.calculateContrast(volumeColor, widgetColor);
        if (volumeContrast < 1.6) {
            int altVolumeColor = ColorUtils.getColor(context, R.color.widget_candlechart_volume_color_2);
            double altVolumeColorContrast = ColorBlender.calculateContrast(altVolumeColor, widgetColor);
            if (altVolumeColorContrast > volumeContrast) {
                volumeColor = altVolumeColor;
            }
        }

        return volumeColor;
    }

    /**
     * Runs one numbered step (1 to 4) per call and writes into chartData; any other step value
     * does nothing. Each request uses execute(), which blocks the calling thread until the
     * response arrives, so this belongs off the main thread. Charts and high/low ranges are only
     * computed when isQuickChart is true. Change percentages and volume don't depend on it but
     * need a non-AVG exchange. On an IOException or HttpException the error is logged and
     * NetworkStatus.refresh is called, and chartData keeps whatever earlier steps wrote.
     */
    protected static void loadChartData(WidgetData chartData, int currentStep, boolean isQuickChart) {
        try {
            Response<CandleResponse> chartHourlyResponse1;
            Response<CandleResponse> chartHourlyResponse2;
            Response<CandleResponse> chartDailyResponse;

            String exchange = chartData.exchange;
            // AVG is the stored value, and requests send CCCAGG in its place. The later checks
            // compare against this rewritten local, not chartData.exchange.
            if (exchange.equals("AVG")) {
                exchange = "CCCAGG";
            }

            int defaultType;
            // When no chart type is saved, it defaults to the line chart (0) for AVG and to
            // candles with volume (2) for any other exchange.
            if (chartData.exchange.equals("AVG")) {
                defaultType = 0;
            } else {
                defaultType = 2;
            }
            // Reads the _charttype2 key. The _charttype key, also removed in onDeleted, is not
            // read here.
            int chartType = Prefs.getInt("widget_" + chartData.widgetId + "_charttype2", defaultType);
            // Colours are worked out once per call from the widget's _bg key and handed to every
            // drawChart call below.
            int[] chartColors = getCandleChartColors(App.getAppContext(), "widget_" + chartData.widgetId + "_bg");
            int volumeColor = getVolumeColor(App.getAppContext(), "widget_" + chartData.widgetId + "_bg");

            switch (currentStep) {
                case 1:
                    // Step 1 requests minutely candles with arguments 30 and 2. It is the only
                    // step that sets lastPrice.
                    chartHourlyResponse1 = App.appRoot.getCandles("minutely", exchange,
                            CurrencyUtils.normalizeSymbol(chartData.cryptoSymbol), 30, chartData.currency, 2).execute();
                    if (isResponseValid(chartHourlyResponse1)) {
                        if (isQuickChart) {
                            chartData.minutelyChart = drawChart(chartHourlyResponse1.body(), chartType, chartColors, volumeColor);
                            for (CandleItem candleItem : chartHourlyResponse1.body().getCandles()) {
                                if (candleItem.getLow() < chartData.minutelyLow) {
                                    chartData.minutelyLow = candleItem.getLow();
                                }
                                if (candleItem.getHigh() > chartData.minutelyHigh) {
                                    chartData.minutelyHigh = candleItem.getHigh();
                                }
                            }
                        }

                        if (!exchange.equals("CCCAGG")) {
                            // lastPrice is assigned the last close inside the expression, then the
                            // percent runs from the first close to it. Closes going from 100 to
                            // 105 give (105 - 100) / 100 * 100 = 5.
                            chartData.minutelyChangePercent = ((chartData.lastPrice = chartHourlyResponse1.body().getCandles().get(chartHourlyResponse1.body().getCandles().size() - 1).getClose()) -
                                    chartHourlyResponse1.body().getCandles().get(0).getClose()) / chartHourlyResponse1.body().getCandles().get(0).getClose() * 100;
                        }
                    }
                    break;
                case 2:
                    // Step 2 requests hourly candles with arguments 24 and 1 and fills the hourly
                    // fields.
                    chartHourlyResponse2 = App.appRoot.getCandles("hourly", exchange,
                            CurrencyUtils.normalizeSymbol(chartData.cryptoSymbol), 24, chartData.currency, 1).execute();
                    if (isResponseValid(chartHourlyResponse2)) {
                        if (isQuickChart) {
                            chartData.hourlyChart = drawChart(chartHourlyResponse2.body(), chartType, chartColors, volumeColor);
                            for (CandleItem candleItem : chartHourlyResponse2.body().getCandles()) {
                                if (candleItem.getLow() < chartData.hourlyLow) {
                                    chartData.hourlyLow = candleItem.getLow();
                                }
                                if (candleItem.getHigh() > chartData.hourlyHigh) {
                                    chartData.hourlyHigh = candleItem.getHigh();
                                }
                            }
                        }

                        if (!exchange.equals("CCCAGG")) {
                            // Uses lastPrice from step 1. If step 1 has not run on this object,
                            // lastPrice is still 0 and the result is -100 for any positive first
                            // close.
                            chartData.hourlyChangePercent = (chartData.lastPrice -
                                    chartHourlyResponse2.body().getCandles().get(0).getClose()) / chartHourlyResponse2.body().getCandles().get(0).getClose() * 100;

                            // Reset before summing, so running step 2 again replaces the total
                            // instead of adding to it.
                            chartData.volumeSum = 0;
                            for (CandleItem candleItem : chartHourlyResponse2.body().getCandles()) {
                                chartData.volumeSum += candleItem.getVolumeTo();
                            }
                        }
                    }
                    break;
                case 3:
                    // Step 3 also requests hourly candles, with arguments 27 and 6, and fills the
                    // sixHour fields.
                    chartDailyResponse = App.appRoot.getCandles("hourly", exchange,
                            CurrencyUtils.normalizeSymbol(chartData.cryptoSymbol), 27, chartData.currency, 6).execute();
                    if (isResponseValid(chartDailyResponse)) {
                        if (isQuickChart) {
                            chartData.sixHourChart = drawChart(chartDailyResponse.body(), chartType, chartColors, volumeColor);
                            for (CandleItem candleItem : chartDailyResponse.body().getCandles()) {
                                if (candleItem.getLow() < chartData.sixHourLow) {
                                    chartData.sixHourLow = candleItem.getLow();
                                }
                                if (candleItem.getHigh() > chartData.sixHourHigh) {
                                    chartData.sixHourHigh = candleItem.getHigh();
                                }
                            }
                        }

                        if (!exchange.equals("CCCAGG")) {
                            // Same formula as step 2, measured against this response's own first
                            // close.
                            chartData.sixHourChangePercent = (chartData.lastPrice -
                                    chartDailyResponse.body().getCandles().get(0).getClose()) / chartDailyResponse.body().getCandles().get(0).getClose() * 100;
                        }
                    }
                    break;
                case 4:
                    // Step 4 does nothing unless quick charts are on. It computes no change
                    // percentage and never reads lastPrice.
                    if (isQuickChart) {
                        chartDailyResponse = App.appRoot.getCandles("daily", exchange,
                                CurrencyUtils.normalizeSymbol(chartData.cryptoSymbol), 30, chartData.currency, 1).execute();
                        if (isResponseValid(chartDailyResponse)) {
                            // Writes chartBitmap rather than a range-specific chart field, along
                            // with the daily high and low below.
                            chartData.chartBitmap = drawChart(chartDailyResponse.body(), chartType, chartColors, volumeColor);

                            for (CandleItem candleItem : chartDailyResponse.body().getCandles()) {
                                if (candleItem.getLow() < chartData.dailyLow) {
                                    chartData.dailyLow = candleItem.getLow();
                                }
                                if (candleItem.getHigh() > chartData.dailyHigh) {
                                    chartData.dailyHigh = candleItem.getHigh();
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (IOException | HttpException e1) {
            // Only these two exception types are caught; any other exception goes to the caller.
            e1.printStackTrace();
            NetworkStatus.refresh(App.getAppContext());
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes fourteen per-widget keys for each deleted id. These include the four that
        // WidgetData reads and the _bg and _charttype2 keys used for colours and chart type. Any
        // new per-widget key needs a matching removal here, or it outlives its widget.
        for (int appWidgetId : appWidgetIds) {
            Prefs.remove("widget_" + appWidgetId + "_id");
            Prefs.remove("widget_" + appWidgetId + "_crypto");
            Prefs.remove("widget_" + appWidgetId + "_exchange");
            Prefs.remove("widget_" + appWidgetId + "_cur");
            Prefs.remove("widget_" + appWidgetId + "_bg");
            Prefs.remove("widget_" + appWidgetId + "_quickchart");
            Prefs.remove("widget_" + appWidgetId + "_charttype");
            Prefs.remove("widget_" + appWidgetId + "_charttype2");
            Prefs.remove("widget_" + appWidgetId + "_widgettype");
            Prefs.remove("widget_" + appWidgetId + "_showLH");
            Prefs.remove("widget_" + appWidgetId + "_textsize");
            Prefs.remove("widget_" + appWidgetId + "_textcolor");
            Prefs.remove("widget_" + appWidgetId + "_sparklinecolor");
            Prefs.remove("widget_" + appWidgetId + "_night_mode");
        }
    }

    @Override
    public void onDisabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Scheduled refreshes are cancelled only when none of these four providers has a widget
        // left.
        int[] myIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));
        int[] extendedIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ExtendedWidgetProvider.class));
        int[] compactIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), CompactWidgetProvider.class));
        int[] portfolioIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), PortfolioWidgetProvider.class));

        // An empty array means that provider has no widgets placed.
        if (myIds.length == 0 && extendedIds.length == 0 && compactIds.length == 0 && portfolioIds.length == 0) {
            WidgetRefresher.cancelWidgetUpdates(context.getApplicationContext());
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Passes true, unlike the rescheduling at the end of the update branch in onReceive, which
        // passes false.
        WidgetRefresher.scheduleWidgetUpdate(context.getApplicationContext(), true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so AppWidgetProvider's own handling of the update, deleted, enabled and
        // disabled broadcasts still reaches the overridden methods. The custom actions are handled
        // after it.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action != null) {
            int[] ids;
            Intent updateIntent;

            // The click action opens FlowActivity with the coin and exchange extras copied from
            // the widget's intent, plus type 4. Missing strings are passed on as null and a
            // missing price as 0.
            if (action.equals("THECRYPTOAPP_WIDGET_CLICK")) {
                Intent startIntent = new Intent(context, FlowActivity.class);
                // NEW_TASK is needed to start an activity from a receiver context, which is not an
                // Activity. CLEAR_TOP closes any activities above an existing FlowActivity in the
                // task.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("coinSlug", intent.getStringExtra("coinSlug"));
                startIntent.putExtra("exchangeName", intent.getStringExtra("exchangeName"));
                startIntent.putExtra("exchangePair", intent.getStringExtra("exchangePair"));
                startIntent.putExtra("exchangePrice", intent.getDoubleExtra("exchangePrice", 0d));
                startIntent.putExtra("type", 4);
                context.startActivity(startIntent);

            } else if (action.equals("THECRYPTOAPP_WIDGET_UPDATE")) {
                // Refresh every widget provider only while the device is interactive
                if (NetworkStatus.isConnected()) {
                    // Only reached when a connection is available. getSystemService can return
                    // null, hence the check; isInteractive is false while the screen is off, so no
                    // broadcasts are sent then.
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (pm != null && pm.isInteractive()) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // Each provider gets ACTION_APPWIDGET_UPDATE with its own ids in
                        // EXTRA_APPWIDGET_IDS, which AppWidgetProvider turns into an onUpdate call
                        // for those ids. Providers with no widgets are skipped.
                        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
                        if (ids.length > 0) {
                            updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                                    context.getApplicationContext(), MyWidgetProvider.class);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            context.sendBroadcast(updateIntent);
                        }

                        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, ExtendedWidgetProvider.class));
                        if (ids.length > 0) {
                            updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                                    context.getApplicationContext(), ExtendedWidgetProvider.class);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            context.sendBroadcast(updateIntent);
                        }

                        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CompactWidgetProvider.class));
                        if (ids.length > 0) {
                            updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                                    context.getApplicationContext(), CompactWidgetProvider.class);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            context.sendBroadcast(updateIntent);
                        }

                        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, PortfolioWidgetProvider.class));
                        if (ids.length > 0) {
                            updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                                    context.getApplicationContext(), PortfolioWidgetProvider.class);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                            context.sendBroadcast(updateIntent);
                        }
                    }
                }

                // Runs even when this round sent no broadcasts because the device was offline or
                // not interactive.
                WidgetRefresher.scheduleWidgetUpdate(context.getApplicationContext(), false);
            }
        }
    }

    protected static boolean isResponseValid(Response<CandleResponse> chartResponse) {
        // Accepts only a successful response whose body has a non-empty candle list. loadChartData
        // relies on this before indexing get(0) and get(size - 1), and drawChart before get(0).
        return (chartResponse != null) && chartResponse.isSuccessful() &&
                (chartResponse.body() != null) && (chartResponse.body().getCandles() != null) &&
                (!chartResponse.body().getCandles().isEmpty());
    }

    public static void applyWidgetBackground(Context context, RemoteViews view, String bgKey) {
        // The default drawable is set every time, so a background that was never saved shows
        // untinted, in the default colour. A saved colour tints the image, and its alpha channel
        // becomes the image alpha; for example, 0x80FFFFFF gives alpha 128.
        view.setImageViewResource(R.id.widget_background_image, R.drawable.default_rounded_widget_background);
        if (Prefs.contains(bgKey)) {
            // The fallback passed to getInt is never used here, because contains was checked just
            // before.
            int bgColor = Prefs.getInt(bgKey, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
            view.setInt(R.id.widget_background_image, "setColorFilter", bgColor);
            view.setInt(R.id.widget_background_image, "setImageAlpha", Color.alpha(bgColor));
        }
    }

    /**
     * A nonzero colour under colorKey is used as is, so a stored 0 counts as unset. Otherwise
     * white is chosen, and black replaces it only when white's contrast against the opaque
     * background is below 2 and black's is higher. The chosen colour goes to every view id in
     * layoutRes and also tints the settings button in the same RemoteViews.
     */
    public static void applyTextColors(Context context, RemoteViews remoteViews, String bgKey, String colorKey, List<Integer> layoutRes) {
        int textColor = Prefs.getInt(colorKey, 0);
        if (textColor == 0) {
            int bgColor = Prefs.getInt(bgKey, ColorUtils.getColor(context, R.color.colorDefaultWidgetBackground));
            bgColor = Color.rgb(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

            textColor = 0xFFFFFFFF;
            double whiteContrast = ColorBlender.calculateContrast(0xFFFFFFFF, bgColor);
            if (whiteContrast < 2) {
                double blackContrast = ColorBlender.calculateContrast(0xFF000000, bgColor);
                if (blackContrast > whiteContrast) {
                    textColor = 0xFF000000;
                }
            }
        }

        for (int res : layoutRes) {
            remoteViews.setTextColor(res, textColor);
        }

        remoteViews.setInt(R.id.widget_settings_button, "setColorFilter", textColor);
    }
}
