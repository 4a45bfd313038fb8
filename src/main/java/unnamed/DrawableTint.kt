/*
 * A drawable of the app tinted in the theme's text colour (the icons of the feature dialog's
 * wallet-alert rows), so it shows on the light and the dark theme alike.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.oblabex.cryptocyrrency.R

fun Context.tintDrawable(@DrawableRes id: Int): Drawable? =
    ContextCompat.getDrawable(this, id)?.mutate()?.also {
        DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.colorText))
    }
