/*
 * Shows a single image banner whose definition comes as JSON from a remote ad config rather than
 * from a network request. refresh and loadAd, held back by a one-minute gate, parse that JSON and
 * decide whether the ad may be shown. It must be inside its UTC start and end dates, pass a
 * percentage roll, and match a coin the user holds or has as a favorite. An eligible ad goes
 * through setup to showAd, which picks one of several image URLs at random, sends an impression
 * and calls refresh again. Every other outcome ends in onLoadFailed and the onNoAd hook.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import unnamed.AnalyticsTracker;
import unnamed.BannerAds;
import unnamed.LinkOpener;
import unnamed.CoinEntity;
import unnamed.Prefs;
import unnamed.RemoteAdConfig;
import unnamed.TcaAd;

public class BannerAdTCA extends FrameLayout {
    private ImageView imageView;

    private BannerAds.Listener adListener;
    private boolean loaded = true;
    /**
     * Set by setup before showAd, so the refresh at the end of showAd skips reloading for the next
     * minute. openAd zeroes it so the next refresh reloads.
     */
    private long lastLoadTime;

    public BannerAdTCA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void openAd(TcaAd ad) {
        // After a click the next refresh passes the time gate and rechecks the ad.
        lastLoadTime = 0;

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "examplecorp");
        event.putString(AnalyticsParam.AdID, ad.getId());
        Analytics.logEvent(AnalyticsEventType.BannerAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(ad.getUrl()));
    }

    private void onAdClick(TcaAd ad, View view) {
        openAd(ad);
    }

    /**
     * The analytics event is logged first. The HTTP ping is sent only when the impression URL is
     * non-empty; errors in building or queuing it are swallowed, and its response body is closed
     * without being read.
     */
    private void trackImpression(TcaAd ad) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "examplecorp");
        event.putString(AnalyticsParam.AdID, ad.getId());
        Analytics.logEvent(AnalyticsEventType.BannerAdImpression, event);

        // start request to impressionUrl to register that impression has happened
        if (!ad.getImpressionUrl().isEmpty()) {
            OkHttpClient httpClient = new OkHttpClient();
            Request impressionRequest =
                    new Request.Builder()
                            .url(ad.getImpressionUrl())
                            .build();
            try {
                httpClient.newCall(impressionRequest)
                        .enqueue(new okhttp3.Callback() {
                            @Override
                            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                                response.close();
                            }

                            @Override
                            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns with no listener call if the context is gone or its Activity is finishing or
     * destroyed.
     */
    private void showAd(TcaAd ad) {
        if (getContext() == null)
            return;

        // if Activity backing this view is invalid, do nothing
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isDestroyed() || activity.isFinishing())
                return;
        }

        // display ad
        setVisibility(View.VISIBLE);

        // The images field is a comma-separated list, and one URL is chosen uniformly at random on
        // each show. For example, "a,b,c" yields index 0, 1 or 2.
        List<String> imageUrls = Arrays.asList(ad.getImages().split(","));
        int n = new Random().nextInt(imageUrls.size());

        Glide.with(getContext()).load(imageUrls.get(n)).into(imageView);
        imageView.setOnClickListener(view -> onAdClick(ad, view));

        trackImpression(ad);

        // Calls loadAd again, which returns at once because setup has just stamped lastLoadTime.
        refresh();
    }


    private void loadAd() {
        // only load new offer if there is a delay of at least 1 minute between two ad loads
        if (System.currentTimeMillis() - lastLoadTime > 60 * 1000) {
            lastLoadTime = System.currentTimeMillis();

            // Read fresh on each attempt, so changes to the remote config are picked up by the
            // next load that passes the gate.
            String cachedJsonResponse = new RemoteAdConfig().getTcaAdJson();
            if (!cachedJsonResponse.isEmpty()) {
                try {
                    TcaAd cachedAd = new Gson().fromJson(cachedJsonResponse, TcaAd.class);
                    if (cachedAd != null) {
                        // This local shadows the field and records only whether every eligibility
                        // check passed.
                        boolean loaded = false;

                        // check start-end date
                        if (cachedAd.getStartDate() == null ||
                                cachedAd.getStartDate().isEmpty() ||
                                cachedAd.getEndDate().isEmpty()) {
                        } else {
                            try {
                                // Dates are read in English month format in UTC, for example
                                // "05-Mar-2024 12:00:00"; a parse failure leaves the ad hidden.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                                long start = sdf.parse(cachedAd.getStartDate()).getTime();
                                long end = sdf.parse(cachedAd.getEndDate()).getTime();
                                long now = System.currentTimeMillis();

                                // Both bounds are exclusive: the ad is not shown at the exact
                                // start or end millisecond.
                                if (now > start && now < end) {
                                    // check display probability
                                    Random random = new Random();
                                    // nextInt(100) returns 0 to 99, so a probability of 30 shows
                                    // the ad when the roll is 0 to 29, about 30% of attempts. A
                                    // null probability always shows it, and 0 never does.
                                    if (cachedAd.getProbability() == null || cachedAd.getProbability() > random.nextInt(100)) {
                                        // check owner coins
                                        if(cachedAd.getCoinSlugs().length != 0) {
                                            // The ad can be targeted by coin slugs. It shows when
                                            // any stored CoinEntity matches one of them in Realm,
                                            // or failing that when any favorite slug in Prefs
                                            // matches. An empty slug array skips targeting.
                                            boolean ownerOfCoin = AnalyticsTracker.getRealm().where(CoinEntity.class)
                                                    .in("coinSlug", cachedAd.getCoinSlugs()).count() > 0;

                                            if(!ownerOfCoin){
                                                List<String> coins = Prefs.getFavorites();
                                                if(!coins.isEmpty()) {
                                                    List<String> slugs = Arrays.asList(cachedAd.getCoinSlugs());
                                                    ownerOfCoin = coins.stream().anyMatch(slugs::contains);
                                                }
                                            }

                                            loaded = ownerOfCoin;
                                        } else {
                                            loaded = true;
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                            } catch (NullPointerException e) {
                            }
                        }

                        if (loaded) {
                            setup(cachedAd);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }

            onLoadFailed();
        }
    }

    private void onLoadFailed() {
        // cached tca ad not available
        loaded = false;

        if (adListener != null)
            adListener.onAdLoaded(false);

        // Subclasses can react here; the base class does nothing.
        onNoAd();
    }

    /**
     * Called when no ad is available. Does nothing by default.
     */
    public void onNoAd() {
    }

    /**
     * Reload ad on request
     */
    public void refresh() {
        loadAd();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        imageView = findViewById(R.id.image);
    }

    /**
     * Sets new ad listener object
     */
    public void setAdListener(BannerAds.Listener listener) {
        adListener = listener;
    }

    /**
     * Notifies true before the view is bound, even if showAd later returns early for a dead
     * Activity.
     */
    public void setup(TcaAd ad) {
        loaded = true;

        if (adListener != null)
            adListener.onAdLoaded(true);

        lastLoadTime = System.currentTimeMillis();

        showAd(ad);
    }
}
