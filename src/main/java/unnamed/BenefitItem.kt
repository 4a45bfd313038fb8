/*
 * One card of the benefits screen's lists, made from a partner benefit or a giveaway: title,
 * picture, partner images, the plans it is for, its expiry (a giveaway's closing day) and whether
 * the user saved or claimed it. An item is expired after its expiry day, and expires lately in
 * the week before. The saved tab lists the saved giveaways, then the saved benefits.
 */
package unnamed

import java.time.LocalDate

data class BenefitItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val images: List<BenefitImage>,
    val expireDate: String?,
    val isClaimed: Boolean,
    val isSaved: Boolean,
    val plans: List<String>?,
    val benefit: Benefit? = null,
    val giveaway: GiveawayItem? = null
) {
    fun type(): String = if (giveaway != null) BenefitType.GiveAway.type else BenefitType.Benefit.type

    private val expiry: LocalDate?
        get() = expireDate?.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it.take(10)) }

    val isExpired: Boolean
        get() = expiry?.isBefore(LocalDate.now()) ?: false

    val isExpireLately: Boolean
        get() = !isExpired && expiry?.isBefore(LocalDate.now().plusDays(7)) ?: false

    companion object {
        fun fromBenefit(benefit: Benefit) = BenefitItem(
            benefit.id, benefit.title, benefit.imageUrl, benefit.images, benefit.expiryDate,
            benefit.claimed, benefit.saved, benefit.plans, benefit = benefit
        )

        fun fromGiveaway(giveaway: GiveawayItem) = BenefitItem(
            giveaway.id.toString(), giveaway.title, giveaway.imageUrl, emptyList(), giveaway.date,
            giveaway.entered, giveaway.saved, listOf(giveaway.tierValue), giveaway = giveaway
        )

        fun fromSavedBenefits(saved: SavedBenefitList): List<BenefitItem> =
            saved.giveaways.map(::fromGiveaway) + saved.benefits.map(::fromBenefit)
    }
}

/** What the user saved: benefits and giveaways. */
data class SavedBenefitList(val benefits: List<Benefit>, val giveaways: List<GiveawayItem>) {
    fun isEmpty() = benefits.isEmpty() && giveaways.isEmpty()
}
