/*
 * The app's resources for code without a context at hand, resolved with the application context:
 * each load gives a new drawable.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

object DrawableLoader {
    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(AppContext.get(), id)

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.get(), id)

    @JvmStatic
    fun getString(@StringRes id: Int): String = AppContext.get().getString(id)
}
