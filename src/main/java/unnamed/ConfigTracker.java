/*
 * Keeps an int taken from ConfigManager at construction and, when a flag allows, replaces it from
 * each config snapshot; reads and updates share this object's monitor.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbwa;

public final class ConfigTracker implements ConfigListener {
    private int cachedValue;

    public ConfigTracker() {
        ConfigKey key = ConfigKeys.initialCachedValue;
        this.cachedValue = ((Integer) ConfigManager.getInstance().getValue(key))
            .intValue();
    }

    public final synchronized int getCachedValue() {
        return this.cachedValue;
    }

    @Override
    public final void onEvent(zzbwa event) {
    }

    @Override
    public final synchronized void onConfigUpdate(ConfigSnapshot configSnapshot) {
        ConfigKey configKey = ConfigKeys.updateFromSnapshotEnabled;
        Boolean enabled = (Boolean) ConfigManager.getInstance().getValue(configKey);
        // The flag is read again from ConfigManager on every update, so turning it off stops
        // updates without a new tracker.
        if (enabled.booleanValue()) {
            try {
                this.cachedValue = configSnapshot.response.config.value;
            } catch (NullPointerException e) {
                // Keep the current value when the snapshot is incomplete
            }
        }
    }
}
