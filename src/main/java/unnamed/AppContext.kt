/*
 * The application context for code that has none at hand (analytics, image loading, strings in
 * Compose helpers). Prefs.init hands it over when the app starts.
 */
package unnamed

import android.content.Context

object AppContext {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun get(): Context = context
}
