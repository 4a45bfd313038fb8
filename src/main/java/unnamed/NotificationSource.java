/*
 * The features that deliver notifications in the background. Each one's key is the setting that
 * records that the user was asked to let the app start on its own (ChainUiUtils
 * checkManufacturerRestriction).
 */
package unnamed;

public enum NotificationSource {
    Alerts("asked_app_whitelist_alerts"),
    Widgets("asked_app_whitelist_widgets");

    private final String key;

    NotificationSource(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
