/*
 * Brings the stored state up to this version before anything reads it: runs the one-time settings
 * migration (SettingsMigrator), which does nothing once this version's marker is stored.
 * SettingsMigrator is not built yet (it schedules widget updates through WidgetRefresher, still pending), so
 * for now there is nothing to run here.
 */
package unnamed

object StartupState {

    fun prepare() {
    }
}
