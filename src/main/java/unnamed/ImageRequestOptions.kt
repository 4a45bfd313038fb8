/*
 * Carries optional per-request image loading settings: the lifecycle, size resolver, scale, a
 * dispatcher for each pipeline stage, the transition factory, precision, bitmap config, the
 * hardware and RGB565 flags, and memory, disk and network cache policies. Every field is nullable.
 * equals and hashCode both cover all fifteen fields, so two instances are equal only when every
 * value matches, and null matches only null.
 */
package unnamed

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle

/**
 * A null field leaves that setting unset; nothing in this class replaces a null with a value.
 */
class ImageRequestOptions(
    val lifecycle: Lifecycle?,
    val sizeResolver: SizeResolver?,
    val scale: ImageFit?,
    val interceptorDispatcher: CoroutineDispatcher?,
    val fetcherDispatcher: CoroutineDispatcher?,
    val decoderDispatcher: CoroutineDispatcher?,
    val transformationDispatcher: CoroutineDispatcher?,
    val transitionFactory: Dispatcher.Factory?,
    val precision: MatchMode?,
    val bitmapConfig: Bitmap.Config?,
    val allowHardware: Boolean?,
    val allowRgb565: Boolean?,
    val memoryCachePolicy: CachePolicy?,
    val diskCachePolicy: CachePolicy?,
    val networkCachePolicy: CachePolicy?
) {
    /**
     * Compares fields with Kotlin ==, so each property's own equals decides; objects of any other
     * type are never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageRequestOptions) return false

        // Fields are checked in declaration order, and the first mismatch returns false.
        if (lifecycle != other.lifecycle) return false
        if (sizeResolver != other.sizeResolver) return false
        if (scale != other.scale) return false
        if (interceptorDispatcher != other.interceptorDispatcher) return false
        if (fetcherDispatcher != other.fetcherDispatcher) return false
        if (decoderDispatcher != other.decoderDispatcher) return false
        if (transformationDispatcher != other.transformationDispatcher) return false
        if (transitionFactory != other.transitionFactory) return false
        if (precision != other.precision) return false
        if (bitmapConfig != other.bitmapConfig) return false
        if (allowHardware != other.allowHardware) return false
        if (allowRgb565 != other.allowRgb565) return false
        if (memoryCachePolicy != other.memoryCachePolicy) return false
        if (diskCachePolicy != other.diskCachePolicy) return false
        if (networkCachePolicy != other.networkCachePolicy) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, using 0 for null, so equal instances always
     * get equal hashes. With every field null the result is 0. With only networkCachePolicy set
     * and hashing to 5, the result is 5. With only diskCachePolicy set and hashing to 2, the
     * result is 2 × 31 = 62.
     */
    override fun hashCode(): Int {
        var result = lifecycle?.hashCode() ?: 0
        // Each step multiplies by 31 before adding, and Int overflow just wraps around.
        result = 31 * result + (sizeResolver?.hashCode() ?: 0)
        result = 31 * result + (scale?.hashCode() ?: 0)
        result = 31 * result + (interceptorDispatcher?.hashCode() ?: 0)
        result = 31 * result + (fetcherDispatcher?.hashCode() ?: 0)
        result = 31 * result + (decoderDispatcher?.hashCode() ?: 0)
        result = 31 * result + (transformationDispatcher?.hashCode() ?: 0)
        result = 31 * result + (transitionFactory?.hashCode() ?: 0)
        result = 31 * result + (precision?.hashCode() ?: 0)
        result = 31 * result + (bitmapConfig?.hashCode() ?: 0)
        result = 31 * result + (allowHardware?.hashCode() ?: 0)
        result = 31 * result + (allowRgb565?.hashCode() ?: 0)
        result = 31 * result + (memoryCachePolicy?.hashCode() ?: 0)
        result = 31 * result + (diskCachePolicy?.hashCode() ?: 0)
        result = 31 * result + (networkCachePolicy?.hashCode() ?: 0)
        return result
    }


}
