/*
 * Supplies the rows of a news home screen widget. onDataSetChanged runs when the list is empty or
 * stale and the device is online; it first reports per-item view counts collected since the last
 * sync, then requests fresh news. onNewsLoaded keeps up to 30 items and broadcasts to
 * NewsWidgetProvider. getViewAt builds each row from those items, highlighting coin names and
 * search terms in the title, applying per-widget colours and text size, and counting the view.
 * Settings are read from preferences under keys that include the widget id.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.widgets.CommonWidgetProvider;
import com.oblabex.cryptocyrrency.widgets.news.NewsWidgetProvider;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class NewsWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * onNewsLoaded replaces the contents of this list, getCount reports its size and getViewAt
     * reads rows from it.
     */
    private List<NewsItem> items = new ArrayList<>();
    /**
     * Stays INVALID_APPWIDGET_ID when the intent lacks the extra, and preference keys are then
     * built from that value.
     */
    private int appWidgetId;
    /**
     * Prevents a second refresh from starting while one is running inside onDataSetChanged.
     */
    private boolean updating = false;

    private final NewsRepository newsRepository = KoinUtils.get(NewsRepository.class);

    public NewsWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        // Refresh at most every five minutes unless there is nothing to show yet
        if (
                !updating &&
                        (items.isEmpty() || Prefs.getLong("widget_news_" + appWidgetId + "_updated", 0L) < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)) &&
                        NetworkStatus.isConnected()
        ) {
            updating = true;
            // The timestamp is written before fetching, so a failed fetch still delays the next
            // attempt unless the list is empty.
            Prefs.putLong("widget_news_" + appWidgetId + "_updated", System.currentTimeMillis());

            // Counts are flushed before new items replace the list; otherwise views recorded on
            // the old items would be lost when the list is cleared.
            syncNewsCounts();

            loadNews();

            updating = false;
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Returns no row if the list has been emptied.
        if (items.isEmpty())
            return null;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news_item);

        // The comma-separated symbol preference becomes the query set. Each symbol found in Realm
        // adds its coin name, and the search text is added too, so titles are highlighted by
        // either symbol or name.
        Set<String> queries = new HashSet<>(Arrays.asList(TextUtils.split(Prefs.getString("widget_news_" + appWidgetId + "_coinsyms", ""), ",")));
        Set<String> coins = new HashSet<>();

        // A Realm instance is opened for each row and closed right after the lookups.
        Realm realm = Realm.getDefaultInstance();
        for (String sym : queries) {
            CoinInfo coin = realm.where(CoinInfo.class).equalTo("symbol", sym).findFirst();
            if (coin != null)
                coins.add(coin.getName());
        }
        realm.close();

        String searchText = Prefs.getString("widget_news_" + appWidgetId + "_search", "");
        if (!searchText.isEmpty())
            coins.add(searchText);

        String thumb = items.get(position).getImageUrl();
        if (thumb == null || thumb.isEmpty()) {
            views.setImageViewResource(R.id.news_thumb, R.drawable.news_item_placeholder);
        } else {
            // The signature changes every twelve hours so cached thumbnails expire
            com.bumptech.glide.request.FutureTarget<Bitmap> futureTarget = Glide
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / (double) TimeUnit.HOURS.toMillis(12))))
                    .load(thumb.replace("http://", "https://"))
                    .submit(256, 128);

            // get blocks until the thumbnail is ready; it is requested over https at 256 by 128
            // with signature ceil(now / 43,200,000 ms). For example, now = 86,400,000 gives 2 and
            // one millisecond later gives 3. On failure, no bitmap is set for the row.
            try {
                views.setImageViewBitmap(R.id.news_thumb, futureTarget.get());
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        views.setTextViewText(R.id.news_title, TitleHighlighter.highlight(items.get(position).getTitle(), coins, queries));
        views.setTextViewText(R.id.news_source, items.get(position).getSource());
        views.setTextViewText(R.id.news_age, NewsListAdapter.formatAge(items.get(position)));

        CommonWidgetProvider.applyTextColors(
                context,
                views,
                "widget_news_" + appWidgetId + "_bg",
                "widget_news_" + appWidgetId + "_textcolor",
                Arrays.asList(R.id.news_title, R.id.news_source, R.id.news_tags, R.id.news_age)
        );

        // The stored size step is doubled and added to base sizes. For example, step 2 gives 4, so
        // the title is 18 sp and the other texts 15 sp; a missing preference leaves 14 and 11.
        final int textSize = Prefs.getInt("widget_news_" + appWidgetId + "_textsize", 0) * 2;
        views.setTextViewTextSize(R.id.news_title, TypedValue.COMPLEX_UNIT_SP, textSize + 14);
        views.setTextViewTextSize(R.id.news_source, TypedValue.COMPLEX_UNIT_SP, textSize + 11);
        views.setTextViewTextSize(R.id.news_tags, TypedValue.COMPLEX_UNIT_SP, textSize + 11);
        views.setTextViewTextSize(R.id.news_age, TypedValue.COMPLEX_UNIT_SP, textSize + 11);

        // Carries the item's link, publisher and title; Android merges this into the widget's
        // click template when the row is tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fillInIntent.putExtra("fragmentToOpen", "news");
        fillInIntent.putExtra("url", ApiHosts.url("https://production-news.sample-host.example/api/news/view/") + items.get(position).getId());
        fillInIntent.putExtra("publisher", items.get(position).getSource());
        fillInIntent.putExtra("title", items.get(position).getTitle());
        views.setOnClickFillInIntent(R.id.widget_news_item_root, fillInIntent);

        // Counts this display so the next syncNewsCounts can report it.
        items.get(position).markViewed();

        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private void loadNews() {
        try {
            RssRequest request = new RssRequest(
                    Prefs.getString("widget_news_" + appWidgetId + "_lang", "en"),
                    Prefs.getString("widget_news_" + appWidgetId + "_search", ""),
                    Prefs.getString("widget_news_" + appWidgetId + "_sorting", NewsSortType.Latest.getValue()),
                    Prefs.getString("widget_news_" + appWidgetId + "_coinsyms", "")
            );
            newsRepository.fetchNews(request, throwable -> null, this::onNewsLoaded);

            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with at most the first 30 results; for example, 45 results leave 30 items.
     * The broadcast then tells NewsWidgetProvider that new data is set.
     */
    private Unit onNewsLoaded(RssResult result) {

        items.clear();
        List<NewsItem> list = result.getItems();

        for (int i = 0; i < Math.min(30, list.size()); i++)
            items.add(list.get(i));

        Intent intent = new Intent("THECRYPTOAPP_WIDGET_NEWS_SET_DATA", null, context, NewsWidgetProvider.class);
        context.sendBroadcast(intent);

        return null;
    }

    private void syncNewsCounts() {
        if (!items.isEmpty()) {
            Map<String, Integer> counts = new HashMap<>();
            for (NewsItem item : items) {
                // Only items viewed since the last sync are sent, keyed by their id as a string.
                // Their counters are reset so each view is reported once.
                if (item.getViewCount() > 0) {
                    counts.put(String.valueOf(item.getId()), item.getViewCount());
                    item.resetViewCount();
                }
            }
            if (!counts.isEmpty()) {
                newsRepository.updateViewCounts(counts, countsItems -> null);
            }
        }
    }
}
