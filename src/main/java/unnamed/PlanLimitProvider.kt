/*
 * A plan's definition: the feature sections it lists with their limits, and the preferences set
 * when the plan is first set up. The helpers write those preferences through Prefs.
 */
package unnamed

interface PlanLimitProvider {
    fun getPlanLimits(): List<SectionType>

    fun applyDefaultPreferences()

    fun setPref(key: String, value: Int) = Prefs.putInt(key, value)

    fun setPref(key: String, value: Boolean) = Prefs.putBoolean(key, value)

    fun removePref(key: String) = Prefs.remove(key)

    // Whether a deferred deep link of this type is still followed once the plan is set up.
    fun useDeferredDeepLinks(type: DeepLinkType, enabled: Boolean) =
        Prefs.putBoolean("deferredDeepLinks${type.name}", enabled)
}
