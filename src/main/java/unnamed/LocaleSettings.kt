/*
 * Declares a custom-locale on/off flag and the chosen Locale, each with a getter and a setter.
 */
package unnamed

import java.util.Locale

// Custom language.
interface LocaleSettings {

    fun setCustomLocaleEnabled(
        value: Boolean
    )

    fun isCustomLocaleEnabled(): Boolean

    fun setLocale(
        locale: Locale
    )

    fun getLocale(): Locale
}
