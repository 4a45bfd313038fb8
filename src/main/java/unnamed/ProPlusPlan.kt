/*
 * The Pro+ plan's definition: everything Pro has, and the professional research and market
 * analyses that only Pro+ offers. It is a plan of its own, not a kind of Pro: the plans table
 * tells the two apart by type.
 */
package unnamed

class ProPlusPlan : PlanLimitProvider {
    private val pro = ProPlan()

    override fun getPlanLimits(): List<SectionType> = pro.getPlanLimits() + SectionType.ProfessionalResearch

    override fun applyDefaultPreferences() = pro.applyDefaultPreferences()
}
