/*
 * Keeps the app's persisted settings as typed getter and setter pairs over a
 * SharedPreferences-backed PreferenceStore, one Key constant per value. Setters write through the
 * inherited put methods, and getters read back with a fixed default for an unset key, so the
 * boolean, long and string getters never return null. Plan tiers and alert sensitivity are stored
 * as strings and rebuilt on read, while the purchase item and trade view feature are stored as
 * whole objects. The companion resolves the shared instance from KoinUtils and lets a plan cached
 * in ProUtils take precedence over the stored one.
 */
package unnamed

import android.content.SharedPreferences

class AppPrefs(pref: SharedPreferences) : PreferenceStore(pref) {

    /**
     * The result is nullable, unlike getTradeViewFeature, which substitutes a default, so callers
     * must handle null.
     */
    fun getPurchaseItem(): PlanDetails? {
        return getObject(Key.PurchaseItem, PlanDetails::class.java)
    }

    fun isSettingSideMenuOpened(): Boolean {
        return getBoolean(Key.SettingSideMenuOpened, true)
    }

    fun isSetupPlanFirstTime(): Boolean {
        return getBoolean(Key.SetupPlanFirstTime, true)
    }

    fun getShortInterstitialsDate(): String {
        // An empty string stands for no stored date, and the elvis also covers a null from
        // getString.
        return getString(Key.ShortInterstitialsDate, "") ?: ""
    }

    fun isAlertScreen(): Boolean {
        return getBoolean(Key.AlertScreen, false)
    }

    /**
     * ListScreen, NewsScreen and PortfolioScreen default to true while AlertScreen defaults to
     * false, so before anything is saved only the alert flag reads as off.
     */
    fun isListScreen(): Boolean {
        return getBoolean(Key.ListScreen, true)
    }

    fun isNewsScreen(): Boolean {
        return getBoolean(Key.NewsScreen, true)
    }

    fun isPortfolioScreen(): Boolean {
        return getBoolean(Key.PortfolioScreen, true)
    }

    fun getTradeViewFeature(): TradeViewFeature {
        // When getObject yields null, a fresh TradeViewFeature() is returned but not written back,
        // so each read builds a new default until setTradeViewFeature is called.
        return getObject(Key.TradeViewFeature, TradeViewFeature::class.java) ?: TradeViewFeature()
    }

    fun setAcceptedPrivacyPolicy(value: Boolean) = putBoolean(value, Key.AcceptedPrivacyPolicy)

    fun setAppCheckToken(value: String) = putString(value, Key.AppCheckToken)

    fun setAppsFlyerSub1(value: String) = putString(value, Key.AppsFlyerSub1)

    fun setBlockStoreUniqueValue(value: String) = putString(value, Key.BlockStoreUniqueValue)

    /**
     * Stores only the product id; getCurrentPlan rebuilds the PlanTier with fromProductId.
     */
    fun setCurrentPlan(value: PlanTier) = putString(value.value, Key.CurrentPlan)

    fun setEncryptedToken(value: String) = putString(value, Key.EncryptedToken)

    fun setExchangesLastUpdate(value: Long) = putLong(value, Key.ExchangesLastUpdate)

    fun setFavoriteExchangePairs(value: Boolean) = putBoolean(value, Key.FavoriteExchangePairs)

    fun setFirebaseToken(value: String) = putString(value, Key.FirebaseToken)

    fun setLastSentNotification(value: Long) = putLong(value, Key.LastSentNotification)

    fun setLastUsedTab(value: String) = putString(value, Key.LastUsedTab)

    fun setLastUsedTabOpened(value: Boolean) = putBoolean(value, Key.LastUsedTabOpened)

    /**
     * Like setCurrentPlan, only the product id is stored, and getPreviousPlan rebuilds the tier
     * with fromProductId.
     */
    fun setPreviousPlan(value: PlanTier) = putString(value.value, Key.PreviousPlan)

    fun setProPlanPrice(value: String) = putString(value, Key.ProPlanPrice)

    fun setProPlusPlanPrice(value: String) = putString(value, Key.ProPlusPlanPrice)

    /**
     * Stores the enum constant's name, which getAlertsSensitivity hands back to valueOf.
     */
    fun setAlertsSensitivity(value: AlertSensitivity) = putString(value.name, Key.AlertsSensitivity)

    fun setPumpAlerts(value: Boolean) = putBoolean(value, Key.PumpAlerts)

    fun setUpdateDialogShown(value: Boolean) = putBoolean(value, Key.UpdateDialogShown)

    fun setPurchaseItem(value: PlanDetails?) = putObject(value, Key.PurchaseItem)

    fun setSettingSideMenuOpened(value: Boolean) = putBoolean(value, Key.SettingSideMenuOpened)

    fun setSetupPlanFirstTime(value: Boolean) = putBoolean(value, Key.SetupPlanFirstTime)

    fun setShortInterstitialsDate(value: String) = putString(value, Key.ShortInterstitialsDate)

    fun setAlertScreen(value: Boolean) = putBoolean(value, Key.AlertScreen)

    fun setListScreen(value: Boolean) = putBoolean(value, Key.ListScreen)

    fun setNewsScreen(value: Boolean) = putBoolean(value, Key.NewsScreen)

    fun setPortfolioScreen(value: Boolean) = putBoolean(value, Key.PortfolioScreen)

    fun setTradeViewFeature(value: TradeViewFeature) = putObject(value, Key.TradeViewFeature)

    fun isAcceptedPrivacyPolicy(): Boolean {
        // The privacy policy counts as not accepted until true has been stored.
        return getBoolean(Key.AcceptedPrivacyPolicy, false)
    }

    fun getAppCheckToken(): String {
        return getString(Key.AppCheckToken, "") ?: ""
    }

    fun getAppsFlyerSub1(): String {
        return getString(Key.AppsFlyerSub1, "") ?: ""
    }

    fun getBlockStoreUniqueValue(): String {
        return getString(Key.BlockStoreUniqueValue, "") ?: ""
    }

    fun getCurrentPlan(): PlanTier {
        // An unset plan reaches fromProductId as an empty string.
        return PlanTier.fromProductId(getString(Key.CurrentPlan, "") ?: "")
    }

    fun getEncryptedToken(): String {
        return getString(Key.EncryptedToken, "") ?: ""
    }

    fun getExchangesLastUpdate(): Long {
        // An unset key reads as 0L, which callers cannot tell apart from a stored zero.
        return getLong(Key.ExchangesLastUpdate, 0L)
    }

    fun getFirebaseToken(): String {
        return getString(Key.FirebaseToken, "") ?: ""
    }

    fun getLastSentNotification(): Long {
        return getLong(Key.LastSentNotification, 0L)
    }

    fun getLastUsedTab(): String {
        return getString(Key.LastUsedTab, "") ?: ""
    }

    fun isLastUsedTabOpened(): Boolean {
        return getBoolean(Key.LastUsedTabOpened, true)
    }

    fun getPreviousPlan(): PlanTier {
        return PlanTier.fromProductId(getString(Key.PreviousPlan, "") ?: "")
    }

    fun getProPlanPrice(): String {
        return getString(Key.ProPlanPrice, "") ?: ""
    }

    fun getAlertsSensitivity(): AlertSensitivity {
        // With no stored value the fallback "Normal" is looked up, and valueOf throws
        // IllegalArgumentException if the text matches no constant name.
        return AlertSensitivity.valueOf(getString(Key.AlertsSensitivity, "Normal") ?: "Normal")
    }

    fun isPumpAlerts(): Boolean {
        return getBoolean(Key.PumpAlerts, false)
    }

    /** Whether the onboarding's update dialog was shown; it shows until then. */
    fun isUpdateDialogShown(): Boolean {
        return getBoolean(Key.UpdateDialogShown, false)
    }

    companion object {
        @JvmStatic
        fun getInstance() = KoinUtils.get(AppPrefs::class.java) as AppPrefs

        @JvmStatic
        fun getPlan(): PlanTier {
            // A plan cached in ProUtils wins, and the stored current plan is read only when
            // nothing is cached.
            return if (ProUtils.isCached()) ProUtils.cached() else getInstance().getCurrentPlan()
        }
    }
}
