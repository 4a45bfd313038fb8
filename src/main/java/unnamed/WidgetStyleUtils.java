/*
 * The "same style for all widgets" switch of the widget settings screens: applyGlobalStyle stores
 * the chosen background, text colour and text size (and the chart colour, where the screen offers
 * one; 0 leaves each widget's own) for every placed widget of every kind, under each kind's keys,
 * then has every provider redraw its widgets.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oblabex.cryptocyrrency.MyWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.CompactWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.ExtendedWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.GlobalDataWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.PortfolioWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.news.NewsWidgetProvider;

public final class WidgetStyleUtils {

    private WidgetStyleUtils() {
    }

    public static void applyGlobalStyle(Context context, AppWidgetManager appWidgetManager, int sparklineColor,
                                        int backgroundColor, int textColor, int textSize) {
        Class<?>[] providers = {MyWidgetProvider.class, ExtendedWidgetProvider.class, CompactWidgetProvider.class,
                GlobalDataWidgetProvider.class, NewsWidgetProvider.class, PortfolioWidgetProvider.class};
        String[] prefixes = {SettingKey.Widget.getKey(), SettingKey.Widget.getKey(), SettingKey.Widget.getKey(),
                "widget_global_", "widget_news_", SettingKey.WidgetPortfolio.getKey()};
        for (int i = 0; i < providers.length; i++) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, providers[i]));
            for (int id : ids) {
                String prefix = prefixes[i] + id;
                Prefs.putInt(prefix + "_bg", backgroundColor);
                Prefs.putInt(prefix + "_textcolor", textColor);
                Prefs.putInt(prefix + "_textsize", textSize);
                if (sparklineColor != 0) {
                    Prefs.putInt(prefix + "_sparklinecolor", sparklineColor);
                }
            }
            if (ids.length > 0) {
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, providers[i]);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(update);
            }
        }
    }
}
