/*
 * Returns a new GraphicsPathMeasure wrapping a fresh Android PathMeasure each call.
 */
@file:JvmName("PathMeasureFactory")

package unnamed

import android.graphics.PathMeasure

fun createPathMeasure(): GraphicsPathMeasure = AndroidPathMeasure(PathMeasure())
