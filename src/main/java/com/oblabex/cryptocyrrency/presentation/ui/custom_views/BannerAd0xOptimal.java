/*
 * Displays one native text-and-image banner ad and fills the inflated child views with it. loadAd
 * either reuses a cached JSON copy from Prefs or runs a background request, and onAdResponse
 * handles that result on the main thread. Both paths end in setup, which builds the text-rotation
 * task and calls showAd. showAd binds the views, sends an impression request and calls
 * startRotation. startRotation schedules headline cycling on the handler and calls loadAd again,
 * which does nothing right away because setup has just stamped lastLoadTime.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import unnamed.BannerAds;
import unnamed.LinkOpener;
import unnamed.OptimalAd;
import unnamed.OptimalAdInfo;
import unnamed.OptimalWalletListApi;
import unnamed.Prefs;
import unnamed.SettingKey;

public class BannerAd0xOptimal extends FrameLayout {
    private RelativeLayout nativeAdView;
    private TextView textView;
    private ImageView imageView;
    private TextView ctaView;

    private BannerAds.Listener adListener;
    private boolean loaded = true;
    /**
     * Time in milliseconds of the last load attempt or shown ad. loadAd does nothing until more
     * than 60 000 ms have passed since this time.
     */
    private long lastLoadTime;

    /**
     * Replaced with a new list in every showAd, so the running rotation task always reads the
     * current ad's texts.
     */
    private List<String> texts = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view, and every rotation tick runs there.
     */
    private Handler handler = new Handler();
    private Runnable rotationTask = null;

    public BannerAd0xOptimal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void openAd(OptimalAd ad) {
        // Resetting to 0 lets the next loadAd call pass the one-minute gate, so the next
        // startRotation after a click fetches again.
        lastLoadTime = 0;

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.BannerAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(ad.getClickUrl()));
    }

    private void onAdClick(OptimalAd ad, View view) {
        openAd(ad);
    }

    /**
     * Runs on the main thread because loadAd observes on AndroidSchedulers.mainThread(). Only HTTP
     * 200 with a body and non-null info counts as success; a 204 or any other code takes the
     * failure path.
     */
    private void onAdResponse(Response<OptimalAd> response) throws Exception {
        if (response.code() != 200 || response.body() == null || response.body().getInfo() == null) {
            onLoadFailed();
            return;
        }

        // cache response
        Gson gson = new Gson();
        // The whole body is serialized, so the cache holds the same OptimalAd shape that loadAd
        // later deserializes with Gson.
        String jsonResponse = gson.toJson(response.body());
        Prefs.putString(SettingKey.Last0xOptimalBannerAd, jsonResponse);
        Prefs.putLong(SettingKey.Last0xOptimalBannerAdReload.getKey(), System.currentTimeMillis());

        setup(response.body());
    }

    @SuppressWarnings("unused")
    private void onAdError(Throwable error) throws Exception {
        onLoadFailed();
    }

    /**
     * The GET runs on OkHttp's own threads, and its result changes nothing on screen. The
     * analytics impression is logged whether or not the request succeeds.
     */
    private void trackImpression(String impressionUrl) {
        // start request to impressionUrl to register that impression has happened
        OkHttpClient httpClient = new OkHttpClient();
        Request impressionRequest =
                new Request.Builder()
                        .url(impressionUrl)
                        .build();
        httpClient.newCall(impressionRequest)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        response.close();
                    }

                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        e.printStackTrace();
                    }
                });

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.BannerAdImpression, event);
    }

    /**
     * Returns without telling the listener when there is no context or the Activity is finishing
     * or destroyed, so no views are bound and Glide is not started.
     */
    private void showAd(OptimalAd ad) {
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

        OptimalAdInfo adData = ad.getInfo();

        // setup ad texts
        texts = new ArrayList<>();
        // Only title and description are rotated; the view starts on the title.
        texts.add(ad.getInfo().getTitle());
        texts.add(adData.getDescription());

        textView.setText(ad.getInfo().getTitle());
        ctaView.setText(adData.getCtaText());

        Glide.with(getContext()).load(ad.getImageUrl()).into(imageView);
        nativeAdView.setOnClickListener(view -> onAdClick(ad, view));

        trackImpression(ad.getImpressionUrl());
        // The loadAd call inside startRotation returns at once here because setup set lastLoadTime
        // just before showAd.
        startRotation();
    }


    private void loadAd() {
        // only load new offer if there is a delay of at least 1 minute between two ad loads
        if (System.currentTimeMillis() - lastLoadTime > 60 * 1000) {
            lastLoadTime = System.currentTimeMillis();


            // check cached ad data
            if (System.currentTimeMillis() - Prefs.getLong(SettingKey.Last0xOptimalBannerAdReload.getKey(), 0L) < 30 * 1000) {
                String cachedJsonResponse = Prefs.getString(SettingKey.Last0xOptimalBannerAd);
                if (!cachedJsonResponse.isEmpty()) {
                    try {
                        OptimalAd cachedAd = new Gson().fromJson(cachedJsonResponse, OptimalAd.class);
                        if (cachedAd != null) {
                            // An empty string, bad JSON or a null result falls through to the
                            // network request below.
                            setup(cachedAd);
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                    }
                }
            }

            // subscribeOn(io) moves the request off the main thread, and observeOn(mainThread)
            // delivers both callbacks where the views may be touched.
            App.appRoot.getOptimalApi()
                    .getDecision(OptimalWalletListApi.APP_NAME, OptimalWalletListApi.getOptimalWalletList())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(BannerAd0xOptimal.this::onAdResponse,
                            BannerAd0xOptimal.this::onAdError);
        }
    }

    /**
     * Notifies false and cancels pending rotation. Nothing is hidden, so a previously shown ad
     * stays on screen.
     */
    private void onLoadFailed() {
        loaded = false;

        if (adListener != null)
            adListener.onAdLoaded(false);

        // stop text rotation
        stopRotation();
    }


    /**
     * Stops the text rotation.
     */
    public void stopRotation() {
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView = findViewById(R.id.native_ad_view);
        textView = findViewById(R.id.textview);
        imageView = findViewById(R.id.image);
        ctaView = findViewById(R.id.cta);
    }

    /**
     * Sets new ad listener object which will be notified about ad loaded
     */
    public void setAdListener(BannerAds.Listener listener) {
        adListener = listener;
    }

    /**
     * Order matters here. The rotation task must exist before showAd so that startRotation can
     * post it, and lastLoadTime must be set before showAd so that the nested loadAd does not fetch
     * again.
     */
    public void setup(OptimalAd ad) {
        loaded = true;

        if (adListener != null)
            adListener.onAdLoaded(true);

        rotationTask = new Runnable() {
            // Incremented before use, so with two texts the ticks show index 1, 0, 1, 0.
            int index = 0;

            @Override
            public void run() {
                // cycle the text view through the ad texts
                if(!texts.isEmpty()) {
                    if (++index == texts.size())
                        index = 0;

                    if (index < texts.size()) {
                        // Fades from opaque to transparent in 200 ms, then reverses once, for 400
                        // ms in total.
                        Animation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setRepeatMode(Animation.REVERSE);
                        alphaAnimation.setRepeatCount(1);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Swapping at the repeat point changes the text while the view is
                                // fully transparent.
                                textView.setText(texts.get(index));
                            }
                        });

                        textView.startAnimation(alphaAnimation);
                    }
                }

                // Reposts every 5 000 ms even when texts is empty, so the loop ends only through
                // removeCallbacksAndMessages.
                handler.postDelayed(this, 5000);
            }
        };

        lastLoadTime = System.currentTimeMillis();
        showAd(ad);
    }

    public void startRotation() {
        // Clearing first keeps repeated calls from running two rotation loops at once.
        handler.removeCallbacksAndMessages(null);

        // schedule text rotation
        if (rotationTask != null && !texts.isEmpty())
            handler.postDelayed(rotationTask, 5000);

        loadAd();
    }
}
