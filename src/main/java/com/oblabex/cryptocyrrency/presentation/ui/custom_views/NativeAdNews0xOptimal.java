/*
 * Fills a news-list ad view from an OptimalAd and reports its events. setNativeAd fills the
 * inherited text views, loads the image with Glide and only then installs the click handler. A
 * click logs a NativeAdClick event and opens the ad's click URL. trackImpression sends an
 * asynchronous GET to the impression URL and logs a NativeAdImpression event without waiting for
 * the reply.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;

import java.io.IOException;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEventType;
import unnamed.AnalyticsParam;
import unnamed.ChainUiUtils;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.RequestListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import unnamed.LinkOpener;
import unnamed.OptimalAd;
import unnamed.NativeAdNews;

/**
 * Native news-feed ad backed by an OptimalAd. setNativeAd must run before trackImpression,
 * which reads the model without a null check.
 */
public class NativeAdNews0xOptimal extends NativeAdNews {

    /**
     * Constructor used when the view is inflated from XML; it only forwards to NativeAdNews.
     */
    public NativeAdNews0xOptimal(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private OptimalAd nativeAd;

    /**
     * Runs only after setNativeAd, because that method stores the ad before it registers this
     * listener. The analytics event is logged before the link opens.
     */
    private void onAdClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.NativeAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(nativeAd.getClickUrl()));
    }

    public void trackImpression() {
        // fire and forget :)
        OkHttpClient client = new OkHttpClient();
        // A new OkHttpClient is built on each call and the request is enqueued, so this method
        // returns at once. The analytics event below is logged whatever the HTTP outcome.
        client.newCall(new Request.Builder().url(nativeAd.getImpressionUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.NativeAdImpression, event);
    }

    public void setNativeAd(OptimalAd nativeAd) {
        this.nativeAd = nativeAd;

        titleView.setText(nativeAd.getInfo().getTitle());
        descriptionView.setText(nativeAd.getInfo().getDescription());
        ctaView.setText(nativeAd.getInfo().getCtaText());
        // The cache signature is the epoch time in hours, rounded up: 7,200,001 ms gives
        // ceil(2.0000003) = 3. A cached image for the same URL is reused within that hour and
        // fetched again after it.
        Glide.with(getContext())
                .load(nativeAd.getImageUrl())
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
                        // Returning false lets Glide put the drawable into imageView with the
                        // cross-fade.
                        return false;
                    }
                })
                .into(imageView);
        // Registered after the ad is stored, so a click never reads a field left unset by this
        // call.
        setOnClickListener(this::onAdClick);
        adLabel.setText(getResources().getString(R.string.ad));
    }
}
