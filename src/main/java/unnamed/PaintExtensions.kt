/*
 * Bridges android.graphics.Paint and the toolkit's own paint types. Getters read Paint fields into
 * Color, StrokeCap, StrokeJoin, FilterQuality and alpha values, and setters write them back. Alpha
 * is stored as 0..255 on the Paint but exposed as 0..1, and enum fields are mapped case by case.
 */
package unnamed

import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Build
import kotlin.math.round

fun createComposePaint(): ComposePaint = AndroidPaint()

fun Paint.asComposePaint(): ComposePaint = AndroidPaint(this)

/** The paint's alpha value in the range [0..1]. */
fun Paint.getNativeAlpha(): Float = alpha / 255.0f

fun Paint.getNativeColor(): Color = colorFromArgb(color)

/**
 * Only two qualities come back, so a quality set to anything but None reads back as Low.
 */
fun Paint.getNativeFilterQuality(): FilterQuality {
    if (!isFilterBitmap) {
        return FilterQuality.None
    }
    return FilterQuality.Low
}

/**
 * Caps outside the three matched ones fall back to Butt.
 */
fun Paint.getNativeStrokeCap(): StrokeCap {
    return when (strokeCap) {
        Paint.Cap.BUTT -> StrokeCap.Butt
        Paint.Cap.ROUND -> StrokeCap.Round
        Paint.Cap.SQUARE -> StrokeCap.Square
        else -> StrokeCap.Butt
    }
}

fun Paint.getNativeStrokeJoin(): StrokeJoin {
    return when (strokeJoin) {
        Paint.Join.MITER -> StrokeJoin.Miter
        Paint.Join.BEVEL -> StrokeJoin.Bevel
        Paint.Join.ROUND -> StrokeJoin.Round
        else -> StrokeJoin.Miter
    }
}

fun Paint.getNativeStrokeMiterLimit(): Float = strokeMiter

/** The stroke width for the paint, 0.0 is a hairline width. */
fun Paint.getNativeStrokeWidth(): Float = strokeWidth

/** Creates a paint with the anti-alias, filter-bitmap and dither flags set. */
fun makeNativePaint(): Paint = Paint(7)

/**
 * Scales 0..1 to 0..255 without clamping, so 0.5 gives round(127.5) = 128.
 */
fun Paint.setNativeAlpha(value: Float) {
    alpha = round(value * 255.0f).toInt()
}

/**
 * From Android Q the helper applies the blend mode, while earlier versions only get the mode's
 * PorterDuff equivalent as an xfermode.
 */
fun Paint.setNativeBlendMode(mode: BlendMode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        PaintBlendModeHelper.setBlendMode(this, mode)
        return
    }
    xfermode = PorterDuffXfermode(mode.toPorterDuffMode())
}

fun Paint.setNativeColor(value: Color) {
    color = value.toArgb()
}

fun Paint.setNativeColorFilter(value: ColorFilter?) {
    colorFilter = value?.asAndroidColorFilter()
}

/**
 * Bitmap filtering is on for every quality except None.
 */
fun Paint.setNativeFilterQuality(value: FilterQuality) {
    isFilterBitmap = value != FilterQuality.None
}

/**
 * Null clears the effect, and any non-null value that is not an AndroidPathEffect throws
 * ClassCastException.
 */
fun Paint.setNativePathEffect(value: PathEffect?) {
    pathEffect = (value as AndroidPathEffect?)?.nativePathEffect
}

fun Paint.setNativeShader(value: Shader?) {
    shader = value
}

fun Paint.setNativeStrokeCap(value: StrokeCap) {
    strokeCap = when (value) {
        StrokeCap.Square -> Paint.Cap.SQUARE
        StrokeCap.Round -> Paint.Cap.ROUND
        StrokeCap.Butt -> Paint.Cap.BUTT
        else -> Paint.Cap.BUTT
    }
}

fun Paint.setNativeStrokeJoin(value: StrokeJoin) {
    strokeJoin = when (value) {
        StrokeJoin.Miter -> Paint.Join.MITER
        StrokeJoin.Bevel -> Paint.Join.BEVEL
        StrokeJoin.Round -> Paint.Join.ROUND
        else -> Paint.Join.MITER
    }
}

fun Paint.setNativeStrokeMiterLimit(value: Float) {
    strokeMiter = value
}

fun Paint.setNativeStrokeWidth(value: Float) {
    strokeWidth = value
}

/**
 * Any style other than Stroke becomes FILL.
 */
fun Paint.setNativeStyle(value: PaintingStyle) {
    style = if (value == PaintingStyle.Stroke) Paint.Style.STROKE else Paint.Style.FILL
}
