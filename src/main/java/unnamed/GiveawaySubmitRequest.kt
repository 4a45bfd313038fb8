package unnamed

/**
 * Carries a giveaway submission's campaign id, order reference and email, with is_ios defaulting
 * to 0.
 */
data class GiveawaySubmitRequest(
    val campaign_id: Int,
    val order_reference: String,
    val email: String,
    val is_ios: Int = 0
)
