/*
 * Brings the analytics up to date after an app update: records the plan held now as the analytics user
 * properties again (see Analytics.record), so events of upgraded installs are seen with their plan.
 */
package unnamed

object Analytics2 {

    fun refresh() {
        Analytics.record(AppPrefs.getPlan())
    }
}
