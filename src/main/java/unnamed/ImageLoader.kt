/*
 * Loads remote images into an ImageView through Glide, keyed by a signature that changes once per
 * cache period. When a new period starts, Glide misses its cached copy and fetches the url again.
 * Both loaders get the period index from currentCachePeriod and wrap it in ObjectKey;
 * loadImage also adds a cross-fade. isContextAlive reports whether a context is usable: it must be
 * non-null, and an Activity must be neither destroyed nor finishing.
 */
package unnamed

import android.app.Activity
import com.bumptech.glide.signature.ObjectKey
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import kotlin.math.ceil

object ImageLoader {

    /**
     * Returns the index of the current cache period. The value changes once per [cacheTime],
     * so it works as a cache key that expires together with the cache duration.
     */
    private fun currentCachePeriod(cacheTime: CacheDuration): Int {
        val millisPerMinute = 60_000
        val cacheTimeMillis = cacheTime.minutes() * millisPerMinute
        // With a 5-minute period (300000 ms) and a now of 1000000, ceil(3.33) gives 4, and the
        // result stays 4 until now passes 1200000.
        return ceil(AppClock.now() / cacheTimeMillis.toDouble()).toInt()
    }

    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        return when (context) {
            null -> false
            is Activity -> !context.isDestroyed && !context.isFinishing
            else -> true
        }
    }

    /**
     * Loads an image into an image view by the url
     *
     * @receiver Target image view
     * @param url Image url
     * @param cacheTime Cache duration for the image
     * @param placeholder Placeholder for the image while it's loading
     */
    @JvmStatic
    fun ImageView.loadWithPlaceholder(
        url: String,
        cacheTime: CacheDuration,
        placeholder: Drawable
    ) {
        val period = currentCachePeriod(cacheTime)
        // Glide is given the application context, so the request's lifetime is not bound to the
        // view's Activity.
        Glide.with(AppContext.get())
            .load(url)
            .signature(ObjectKey(period))
            .placeholder(placeholder)
            .into(this)
    }

    /**
     * Loads an image into an image view by the url with a cross-fade.
     * No placeholder if the image is not loaded.
     *
     * @receiver Target image view
     * @param url Image url
     * @param cacheTime Cache duration for the image
     */
    @JvmStatic
    fun ImageView.loadImage(
        url: String,
        cacheTime: CacheDuration
    ) {
        val period = currentCachePeriod(cacheTime)
        // Enables cross-fade so the loaded image blends in over whatever the view already shows.
        val crossFade = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

        Glide.with(AppContext.get())
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade(crossFade))
            .signature(ObjectKey(period))
            .into(this)
    }
}
