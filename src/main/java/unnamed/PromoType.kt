package unnamed

/**
 * PromoType enum representing different promo types.
 */
enum class PromoType(val value: String) {
    /**
     * Each value equals its constant name, so renaming a constant leaves value unchanged.
     */
    SINGLE_PROMO("SINGLE_PROMO"),
    MULTI_PROMO("MULTI_PROMO"),
    LINK("LINK")
}
