/*
 * Loads a Typeface from the app's resources using a font resource's id.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface

internal object FontLoader2 {
    fun loadFont(context: Context, font: FontResource): Typeface = context.resources.getFont(
        font.resId
    )
}
