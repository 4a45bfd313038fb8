/*
 * The Pro+ plan's definition: everything Pro has, and the professional research and market
 * analyses that only Pro+ offers.
 */
package unnamed

class ProPlusPlan : ProPlan() {
    override fun getPlanLimits(): List<SectionType> = super.getPlanLimits() + SectionType.ProfessionalResearch
}
