/*
 * Applies the stored day/night setting to the whole app at start, as the widget providers do when they are
 * the first to run: the stored "nightMode" value, else follow the system (Android 10 and later) or day.
 */
package unnamed

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate

object StartupConfig {

    fun apply() {
        val systemDefault = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
        AppCompatDelegate.setDefaultNightMode(Prefs.getInt(SettingKey.NightMode.key, systemDefault))
    }
}
