package com.oblabex.cryptocyrrency.util.SVG;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.oblabex.cryptocyrrency.R;

import java.io.InputStream;

import unnamed.BaseGlideModule;
import unnamed.ColorUtils;
import unnamed.HttpClient;
import unnamed.ImageUrl;
import unnamed.RequestInterceptor;
import unnamed.ResourceUtils;
import unnamed.ShimmerConfig;
import unnamed.ShimmerPlaceholder;
import unnamed.SvgDecoder;
import unnamed.SvgDocument;
import unnamed.SvgDrawableTranscoder;

public class MyGlideModule extends BaseGlideModule {

    /**
     * Turns off Glide's lookup of modules declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * The shimmer starts on its own; colors and transparencies are passed through unchecked.
     */
    public static ShimmerPlaceholder createShimmer(long duration, int baseColor, float baseTransp, int highlightColor, float highlightTransp) {
        ShimmerConfig sParams = new ShimmerConfig.Builder()
                .setDuration(duration)
                .setBaseColor(baseColor)
                .setBaseTransparency(baseTransp)
                .setHighlightTransparency(highlightTransp)
                .setHighlightColor(highlightColor)
                .setDirection(0)
                .setAutoStart(true)
                .build();
        ShimmerPlaceholder request = new ShimmerPlaceholder();
        request.setShimmer(sParams);
        return request;
    }

    /**
     * Uses a duration of 1800, grey_200 as base and colorPrimary as highlight, with transparencies
     * read from dimension resources.
     */
    public static ShimmerPlaceholder createDefaultShimmer(Context ctx) {
        return createShimmer(1800, ColorUtils.getColor(ctx, R.color.grey_200),
                ResourceUtils.getFloat(ctx.getResources(), R.dimen.shimmer_base_transparency),
                ColorUtils.getColor(ctx, R.color.colorPrimary),
                ResourceUtils.getFloat(ctx.getResources(), R.dimen.shimmer_highlight_transparency));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Every ImageUrl load goes through this client, so RequestInterceptor applies to all of
        // them.
        HttpClient okHttpClient = new HttpClient.Builder()
                .addInterceptor(new RequestInterceptor()).build();
        // Streams decode to SvgDocument, which the transcoder turns into a PictureDrawable. Being
        // appended, the SVG decoder is tried after decoders already registered for streams.
        registry
                .registerTranscoder(SvgDocument.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .replaceModelLoader(ImageUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient))
                .appendDecoder(InputStream.class, SvgDocument.class, new SvgDecoder());
    }

}
