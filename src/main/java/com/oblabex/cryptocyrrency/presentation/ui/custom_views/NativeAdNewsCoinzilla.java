/*
 * Fills a news-list ad view from a Coinzilla response and reports its events. setNativeAd takes
 * the AdCreative out of the response, fills the inherited text views and loads the image. It
 * copies the impression URL's query parameters into a map and installs two click handlers. The
 * view opens the ad URL after logging a click event, and the ad label opens the privacy page.
 * sendImpression replays the stored parameters through the app's Coinzilla API and logs an
 * impression event.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdCreative;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ChainUiUtils;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import unnamed.LinkOpener;
import unnamed.CoinzillaResponse;
import unnamed.NativeAdNews;

public class NativeAdNewsCoinzilla extends NativeAdNews {

    public NativeAdNewsCoinzilla(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private AdCreative nativeAd;
    /**
     * Query parameters of the current ad's impression URL; null until setNativeAd runs.
     */
    private Map<String, String> queryParams;

    private void onAdClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "coinzilla");
        Analytics.logEvent(AnalyticsEventType.NativeAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(nativeAd.getUrl()));
    }

    private void onPrivacyClick(View v) {
        LinkOpener.INSTANCE.open(getContext(), Uri.parse("https://coinzilla.com/privacy-policy/"));
    }

    public void sendImpression() {
        // Before setNativeAd, or when the impression URL has no query, neither the request nor the
        // impression event is sent.
        if (queryParams == null || queryParams.isEmpty()) return;

        // The call is enqueued and both outcomes are ignored, so the event below is logged without
        // waiting for the reply.
        App.appRoot.getCoinzillaApi().sendImpression(queryParams).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {}

            @Override
            public void onFailure(Call<Void> call, Throwable t) {}
        });

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "coinzilla");
        Analytics.logEvent(AnalyticsEventType.NativeAdImpression, event);
    }

    public void setNativeAd(CoinzillaResponse adHolder) {
        this.nativeAd = adHolder.getAd();

        titleView.setText(nativeAd.getTitle());
        descriptionView.setText(nativeAd.getDescription());
        ctaView.setText(nativeAd.getCtaButton());
        // The cache signature is the epoch time in hours, rounded up, so the cached image for this
        // URL is replaced once a new hour begins.
        Glide.with(getContext())
                .load(nativeAd.getImg())
                .error(R.drawable.news_item_placeholder)
                .centerCrop()
                .signature(new ObjectKey((int)Math.ceil(System.currentTimeMillis() / 3600000d)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        // Returning false lets Glide show the error placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        Palette palette = Palette.from(ChainUiUtils.drawableToBitmap(resource)).generate();
                        palette.getDominantColor(getContext().getResources().getColor(R.color.news_nativead_bg_color));
                        palette.getVibrantColor(getContext().getResources().getColor(R.color.colorText));
                        // Returning false lets Glide set the drawable into imageView as usual.
                        return false;
                    }
                })
                .into(imageView);

        // A fresh map for each ad, so a reused view never sends the previous ad's parameters. A
        // URL ending in ?a=1&b=2 gives a to 1 and b to 2. A repeated key keeps only its first
        // value, since getQueryParameter returns the first match.
        queryParams = new HashMap<>();
        Uri uri = Uri.parse(nativeAd.getImpressionUrl());
        for(String key : uri.getQueryParameterNames()) {
            queryParams.put(key, uri.getQueryParameter(key));
        }

        setOnClickListener(this::onAdClick);
        adLabel.setText(getResources().getString(R.string.ad));
        // The label has its own listener, so tapping it opens the privacy page instead of the ad.
        adLabel.setOnClickListener(this::onPrivacyClick);
    }
}
