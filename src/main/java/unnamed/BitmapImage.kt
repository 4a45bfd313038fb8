/*
 * Adapts an Android Bitmap to gx3, forwarding dimensions and prepareToDraw and mapping its config
 * through df.e for format.
 */
package unnamed

import android.graphics.Bitmap

class BitmapImage(val bitmap: Bitmap) : gx3 {
    override fun prepareToDraw() {
        bitmap.prepareToDraw()
    }

    override val format: Int
        get() = df.e(bitmap.config)

    override val height: Int
        get() = bitmap.height
    override val width: Int
        get() = bitmap.width
}
