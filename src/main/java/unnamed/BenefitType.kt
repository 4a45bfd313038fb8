/*
 * The two kinds of item the benefits screen lists: partner benefits and giveaways. An item tells
 * its kind by name (BenefitItem.type); fromType reads it back, a benefit when unknown.
 */
package unnamed

enum class BenefitType(val type: String) {
    GiveAway("giveaway"),
    Benefit("benefit");

    companion object {
        fun fromType(type: String): BenefitType = entries.firstOrNull { it.type == type } ?: Benefit
    }
}
