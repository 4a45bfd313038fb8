/*
 * Shows a native banner ad from an ad network and rotates its headline through four texts. loadAd
 * uses a Prefs-cached AdCreative when the last network fetch is under 30 s old; otherwise it
 * requests a new ad in the background, and onAdResponse stores it and hands it to setup. setup
 * builds the rotation task and calls showAd, which binds views, reports an impression through the
 * app's API and calls startRotation. startRotation re-enters loadAd, which is held back by the
 * one-minute gate on lastLoadTime. Failures notify the listener, log an analytics event and stop
 * rotation.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdCreative;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import unnamed.BannerAds;
import unnamed.LinkOpener;
import unnamed.CoinzillaConstants;
import unnamed.CoinzillaResponse;
import unnamed.Prefs;
import unnamed.SettingKey;

public class BannerAdCoinzilla extends FrameLayout {
    private RelativeLayout nativeAdView;
    private TextView textView;
    private ImageView imageView;
    private TextView ctaView;
    /**
     * Tapping this view opens the network's privacy page instead of the ad.
     */
    private TextView adSourceView;

    private BannerAds.Listener adListener;
    private boolean loaded = true;
    /**
     * Guards loadAd: reloads need more than 60 000 ms since this stamp, and openAd zeroes it so a
     * click allows the next load.
     */
    private long lastLoadTime;

    /**
     * Filled afresh by showAd; rotationTask reads whichever list is current when it ticks.
     */
    private List<String> texts = new ArrayList<>();
    /**
     * Bound to the looper of the constructing thread, where all rotation ticks run.
     */
    private Handler handler = new Handler();
    private Runnable rotationTask = null;

    public BannerAdCoinzilla(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void openAd(AdCreative ad) {
        // Zero means the 60-second check in loadAd always passes next time, so the next
        // startRotation after a click fetches a fresh ad.
        lastLoadTime = 0;

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "coinzilla");
        Analytics.logEvent(AnalyticsEventType.BannerAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(ad.getUrl()));
    }

    private void onAdClick(AdCreative ad, View view) {
        openAd(ad);
    }

    private void onPrivacyClick(View view) {
        LinkOpener.INSTANCE.open(getContext(), Uri.parse("https://coinzilla.com/privacy-policy/"));
    }

    /**
     * Delivered on the main thread. Success needs HTTP 200, a body and a non-null ad; anything
     * else fails.
     */
    private void onAdResponse(Response<CoinzillaResponse> response) throws Exception {
        if (response.code() != 200 || response.body() == null || response.body().getAd() == null) {
            onLoadFailed();
            return;
        }

        // cache response
        Gson gson = new Gson();
        // Only the inner ad object is cached, which is why loadAd deserializes the cache as
        // AdCreative and not as the full response.
        String jsonResponse = gson.toJson(response.body().getAd());
        Prefs.putString(SettingKey.LastCoinzillaBannerAd, jsonResponse);
        // This stamp starts the 30-second reuse window checked in loadAd.
        Prefs.putLong(SettingKey.LastCoinzillaBannerAdReload.getKey(), System.currentTimeMillis());

        setup(response.body().getAd());
    }

    @SuppressWarnings("unused")
    private void onAdError(Throwable error) throws Exception {
        onLoadFailed();
    }

    /**
     * The impression URL is split into its query parameters and resent through the app's own API.
     * A repeated parameter name keeps only the first value, because getQueryParameter returns the
     * first match.
     */
    private void trackImpression(AdCreative ad) {
        final Map<String, String> map = new HashMap<>();
        Uri parsed = Uri.parse(ad.getImpressionUrl());
        for (String parameterName : parsed.getQueryParameterNames()) {
            map.put(parameterName, parsed.getQueryParameter(parameterName));
        }
        // The callbacks are empty, so the outcome of the impression call never affects the view;
        // the analytics event below is logged regardless.
        App.appRoot.getCoinzillaApi().sendImpression(map).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "coinzilla");
        Analytics.logEvent(AnalyticsEventType.BannerAdImpression, event);
    }

    /**
     * Gives up silently, without calling the listener, when the context is missing or its Activity
     * is finishing or destroyed.
     */
    private void showAd(AdCreative ad) {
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

        // setup ad texts
        texts = new ArrayList<>();
        texts.add(ad.getTitle());
        texts.add(ad.getDescriptionShort());
        texts.add(ad.getDescription());
        // Four entries, so rotation cycles title, short description, description, then name and
        // website on two lines.
        texts.add(ad.getName() + "\n" + ad.getWebsite());

        textView.setText(ad.getTitle());
        ctaView.setText(ad.getCtaButton());

        Glide.with(getContext()).load(ad.getThumbnail()).into(imageView);
        nativeAdView.setOnClickListener(view -> onAdClick(ad, view));
        // The ad source label gets its own listener, so a tap there is not counted as an ad click.
        adSourceView.setOnClickListener(view -> onPrivacyClick(view));

        trackImpression(ad);

        // Re-entering loadAd here is harmless because setup stamped lastLoadTime before showing.
        startRotation();
    }


    private void loadAd() {
        // only load new offer if there is a delay of at least 1 minute between two ad loads
        if (System.currentTimeMillis() - lastLoadTime > 60 * 1000) {
            lastLoadTime = System.currentTimeMillis();

            // check cached ad data
            if (System.currentTimeMillis() - Prefs.getLong(SettingKey.LastCoinzillaBannerAdReload.getKey(), 0L) < 30 * 1000) {
                String cachedJsonResponse = Prefs.getString(SettingKey.LastCoinzillaBannerAd);
                if (!cachedJsonResponse.isEmpty()) {
                    try {
                        AdCreative cachedAd = new Gson().fromJson(cachedJsonResponse, AdCreative.class);
                        if (cachedAd != null) {
                            // Returning here skips the network call; a JSON syntax error or a null
                            // result falls through to fetch.
                            setup(cachedAd);
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                    }
                }
            }

            // The request runs on the io scheduler and its callbacks arrive on the main thread.
            App.appRoot.getCoinzillaApi().getNativeAd(CoinzillaConstants.ZONE_ID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(BannerAdCoinzilla.this::onAdResponse,
                            BannerAdCoinzilla.this::onAdError);
        }
    }

    /**
     * Logs a failed-load analytics event before notifying false and stopping rotation; the last
     * shown ad, if any, stays visible.
     */
    private void onLoadFailed() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "coinzilla");
        Analytics.logEvent(AnalyticsEventType.BannerAdFailedLoad, event);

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
        adSourceView = findViewById(R.id.ad_source);
    }

    /**
     * Sets new ad listener object which will be notified about ad loaded
     */
    public void setAdListener(BannerAds.Listener listener) {
        adListener = listener;
    }

    /**
     * rotationTask is rebuilt with a fresh index on every call. lastLoadTime is set before showAd
     * so that startRotation's loadAd does not refetch at once.
     */
    public void setup(AdCreative ad) {
        loaded = true;

        if (adListener != null)
            adListener.onAdLoaded(true);

        rotationTask = new Runnable() {
            // Incremented before each read, so the first tick shows the second text. With four
            // texts the order is 1, 2, 3, 0, 1 and so on.
            int index = 0;

            @Override
            public void run() {
                // cycle the text view through the ad texts
                if (!texts.isEmpty()) {
                    if (++index == texts.size())
                        index = 0;

                    if (index < texts.size()) {
                        // A 200 ms fade out, reversed once, hides the text swap made in
                        // onAnimationRepeat.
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
                                textView.setText(texts.get(index));
                            }
                        });

                        textView.startAnimation(alphaAnimation);
                    }
                }

                // Runs every 5 s until the handler is cleared by stopRotation or startRotation.
                handler.postDelayed(this, 5000);
            }
        };

        lastLoadTime = System.currentTimeMillis();

        showAd(ad);
    }

    public void startRotation() {
        handler.removeCallbacksAndMessages(null);

        // schedule text rotation
        if (rotationTask != null && !texts.isEmpty())
            handler.postDelayed(rotationTask, 5000);

        loadAd();
    }
}
