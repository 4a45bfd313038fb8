/*
 * Keeps, for the running process, the plan that Play Billing last reported, so AppPrefs.getPlan
 * answers without reading preferences. Nothing is cached until billing has reported a plan; until
 * then the stored plan is used.
 */
package unnamed

object ProUtils {

    @Volatile
    private var plan: PlanTier? = null

    @JvmStatic
    fun isCached(): Boolean = plan != null

    @JvmStatic
    fun cached(): PlanTier = plan ?: PlanTier.Basic

    @JvmStatic
    fun cache(plan: PlanTier) {
        this.plan = plan
    }
}
