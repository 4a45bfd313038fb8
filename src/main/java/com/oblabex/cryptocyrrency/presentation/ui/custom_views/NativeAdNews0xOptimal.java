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
import unnamed.ColorPalette;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.GlideRequestListener;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.ImageDataSource;
import unnamed.ImageLoadException;
import unnamed.ImageTarget;
import unnamed.ImageTransitions;
import unnamed.LinkOpener;
import unnamed.NativeAdModel;
import unnamed.NativeAdNews;

/**
 * Native news-feed ad backed by a NativeAdModel. setNativeAd must run before trackImpression,
 * which reads the model without a null check.
 */
public class NativeAdNews0xOptimal extends NativeAdNews {

    public NativeAdNews0xOptimal(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private NativeAdModel nativeAd;

    /**
     * The click is logged before the link opens. This listener is registered only in setNativeAd,
     * after nativeAd is assigned, so the model is set here.
     */
    private void onAdClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.NativeAdClick, event);

        LinkOpener.INSTANCE.open(getContext(), Uri.parse(nativeAd.getClickUrl()));
    }

    public void trackImpression() {
        // fire and forget :)
        HttpClient client = new HttpClient();
        // A fresh client runs the request asynchronously. Failures are only printed and never
        // retried, and the analytics event below is tracked whether or not the request succeeds.
        client.newCall(new HttpRequest.Builder().url(nativeAd.getImpressionUrl()).build()).enqueue(new HttpCallback() {
            @Override
            public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull HttpCall call, @NonNull HttpResponse response) {
                // The body is never read, but the response still has to be closed to release it.
                response.close();
            }
        });

        AnalyticsEvent event = new AnalyticsEvent();
        event.putString(AnalyticsParam.Advertiser, "0xOptimal");
        Analytics.logEvent(AnalyticsEventType.NativeAdImpression, event);
    }

    public void setNativeAd(NativeAdModel nativeAd) {
        this.nativeAd = nativeAd;

        titleView.setText(nativeAd.getContent().getTitle());
        descriptionView.setText(nativeAd.getContent().getDescription());
        ctaView.setText(nativeAd.getContent().getCtaButton());
        // The transform key is hours since the epoch, rounded up, so it stays fixed within an hour
        // and changes at each hour boundary: 5,400,000 ms gives 1.5, which becomes 2.
        Glide.with(getContext())
                .load(nativeAd.getImageUrl())
                .h(R.drawable.news_item_placeholder)
                .i()
                .signature(new ObjectKey((int)Math.ceil(System.currentTimeMillis() / 3600000d)))
                .J0(ImageTransitions.crossFade())
                .B0(new GlideRequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(ImageLoadException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, ImageDataSource dataSource, boolean isFirstResource)
                    {
                        ColorPalette palette = ColorPalette.from(ChainUiUtils.drawableToBitmap(resource)).generate();
                        palette.getDominantColor(getContext().getResources().getColor(R.color.news_nativead_bg_color));
                        palette.getVibrantColor(getContext().getResources().getColor(R.color.colorText));
                        return false;
                    }
                })
                .into(imageView);
        setOnClickListener(this::onAdClick);
        adLabel.setText(getResources().getString(R.string.ad));
    }
}
