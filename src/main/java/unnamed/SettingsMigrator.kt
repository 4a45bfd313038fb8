/*
 * Upgrades stored preferences once. When the versioned marker key is absent, it deletes selected
 * keys, writes the marker, adjusts several settings and appends to updateChain. It then optionally
 * refreshes analytics and reports upgradeFlagSet to UpgradeStatus.Holder. The marker is written
 * before the later steps, so a run that stops partway is not repeated.
 */
package unnamed

import android.content.Context

object SettingsMigrator {
    private val upgradeFlagSet: Boolean
        get() = Prefs.isUpgradeFlagSet()

    fun migrateSettings(context: Context) {
        // Runs once: the marker key is stored after the cleanup below
        if (!Prefs.contains(SettingKey.Version.key + "343")) {
            // Read before the removal loop, because "forceEnglish" is one of the keys that loop
            // deletes.
            val forceEnglish = Prefs.getInt("forceEnglish", 0) == 1
            val map = Prefs.getAll()
            if (map != null) {
                for (prop in map.keys) {
                    // A key is removed only when it equals one of the three listed names or when
                    // it ends with "_transparency"; every other key is skipped and kept.
                    if (prop != "forceEnglish" && prop != "crypterium_token_expiration" && !prop.endsWith(
                            "_transparency"
                        )
                        && prop != "promoSubscribedFirstTimeV2"
                    ) {
                        continue
                    }
                    Prefs.remove(prop)
                }
            }
            Prefs.putInt(SettingKey.Version.key + "343", 1)

            // Only a stored interval of exactly 60000 ms is raised to 120000 and the widgets
            // rescheduled; the default of 300000 and any other value stay as they are.
            if (Prefs.getInt("widgetsUpdateInterval", 5 * 60 * 1000) == 60 * 1000) {
                Prefs.putInt("widgetsUpdateInterval", 2 * 60 * 1000)
                WidgetRefresher.scheduleWidgetUpdate(context, false)
            }

            // Any stored timescale above 6 falls back to 1.
            if (Prefs.getInt("defaultChartTimescale", 1) > 6) {
                Prefs.putInt("defaultChartTimescale", 1)
            }

            val updateChain = Prefs.getString("updateChain", "")!!
            // An empty chain means no earlier upgrade was recorded; for example, "" becomes
            // ",343", and the analytics refresh below is skipped for that install.
            val isFirstInstall = updateChain.isEmpty()
            Prefs.putString("updateChain", "$updateChain,343")

            Prefs.putString("lastGlobalUpdate", "0")

            Prefs.putLong("fxLastUpdate", 0)
            if (BillingUtils.isSubscribed()) {
                Prefs.putInt("sparklineTimescale", 5)
            }

            if (forceEnglish) {
                LocaleHelper.getDeviceLanguage().applyLanguage(
                    context,
                    "en"
                )
            }

            Prefs.setSchemaVersion(1)

            // Guarded by its own flag, so the refresh happens once, and only when updateChain
            // already held entries.
            if (!Prefs.getBoolean("pushNotifsFixed", false)) {
                Prefs.putBoolean("pushNotifsFixed", true)
                if (!isFirstInstall) {
                    Analytics2.refresh()
                }
            }
            UpgradeStatus.Holder.update(upgradeFlagSet)
        }
    }
}
