/*
 * Glide configuration that loads every GlideUrl through an OkHttp client with a request
 * interceptor, and adds a decoding path from streams to SVG to PictureDrawable. Static helpers
 * build left-to-right, auto-starting ShimmerDrawables, either from explicit colours or from app
 * resources.
 */
package com.oblabex.cryptocyrrency.util.SVG;

import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.oblabex.cryptocyrrency.R;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import unnamed.ColorUtils;
import unnamed.RequestInterceptor;
import unnamed.SvgDecoder;
import unnamed.SvgDrawableTranscoder;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    /**
     * Returning false makes Glide skip modules declared in the AndroidManifest, so only this
     * annotated module configures it.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * duration is in milliseconds. The two transparencies are alpha values for the base and
     * highlight colours. With autoStart set, the animation begins without an explicit start call.
     */
    public static ShimmerDrawable createShimmer(long duration, int baseColor, float baseTransp, int highlightColor, float highlightTransp) {
        Shimmer sParams = new Shimmer.ColorHighlightBuilder()
                .setDuration(duration)
                .setBaseColor(baseColor)
                .setBaseAlpha(baseTransp)
                .setHighlightAlpha(highlightTransp)
                .setHighlightColor(highlightColor)
                .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
                .setAutoStart(true)
                .build();
        ShimmerDrawable request = new ShimmerDrawable();
        request.setShimmer(sParams);
        return request;
    }

    /**
     * Uses an 1800 ms sweep from grey_200 toward colorPrimary. Both transparencies are read as
     * floats from dimen resources through ResourcesCompat.getFloat.
     */
    public static ShimmerDrawable createDefaultShimmer(Context ctx) {
        return createShimmer(1800, ColorUtils.getColor(ctx, R.color.grey_200),
                ResourcesCompat.getFloat(ctx.getResources(), R.dimen.shimmer_base_transparency),
                ColorUtils.getColor(ctx, R.color.colorPrimary),
                ResourcesCompat.getFloat(ctx.getResources(), R.dimen.shimmer_highlight_transparency));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Every GlideUrl load goes through this client, so RequestInterceptor applies to all of
        // them.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor()).build();
        // Streams decode to SVG, which the transcoder turns into a PictureDrawable. Being
        // appended, the SVG decoder is tried after decoders already registered for streams.
        registry
                .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient))
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

}
