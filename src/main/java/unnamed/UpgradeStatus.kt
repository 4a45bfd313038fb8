/*
 * Whether the stored settings have been brought to the current layout (SettingsMigrator reports it once its
 * migration has run). Holder keeps the value for the running app.
 */
package unnamed

class UpgradeStatus {

    object Holder {
        var isUpgraded: Boolean = false
            private set

        fun update(upgraded: Boolean) {
            isUpgraded = upgraded
        }
    }
}
