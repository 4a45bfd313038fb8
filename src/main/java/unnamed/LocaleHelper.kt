/*
 * The app's language. By default the app follows the device language; a language chosen in the app (for
 * example English forced by the settings migration) is stored under "language" (Prefs.getLocaleCode) and applied
 * at every start by
 * attach: it becomes the default Locale and the locale of the application's resources.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    private const val KEY_LANGUAGE = "language"

    fun attach(application: Application) {
        if (Prefs.contains(KEY_LANGUAGE)) {
            apply(application, Prefs.getLocaleCode())
        }
    }

    /** The language in use as a BCP 47 tag, e.g. "en-US". */
    @JvmStatic
    fun getLocaleTag(): String = Locale.getDefault().toLanguageTag()

    /** The language in use as a two-letter code, e.g. "en". */
    @JvmStatic
    fun currentLanguage(): String = Locale.getDefault().language

    @JvmStatic
    fun getDeviceLanguage(): DeviceLanguage = DeviceLanguage

    private fun apply(context: Context, language: String) {
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val resources = context.applicationContext.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /** Switches the app from the device language to a chosen one, now and at later starts. */
    object DeviceLanguage {
        fun applyLanguage(context: Context, language: String) {
            Prefs.putString(KEY_LANGUAGE, language)
            apply(context, language)
        }
    }
}
