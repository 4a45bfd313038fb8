/*
 * Brings the stored state up to this version before anything reads it: runs the one-time settings
 * migration (SettingsMigrator), which does nothing once this version's marker is stored.
 */
package unnamed

import com.oblabex.cryptocyrrency.app.App

object StartupState {

    fun prepare() {
        SettingsMigrator.migrateSettings(App.appContext)
    }
}
