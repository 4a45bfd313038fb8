/*
 * Maps stored tier strings to enum entries and to display labels.
 */
package unnamed

enum class SubscriptionTier(val value: String) {
    Basic("basic"),
    Premium("premium"),
    Pro("pro"),
    ProPlus("pro_plus"),
    AnnualProPlus("annual_pro_plus");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or an unknown string such as "gold" falls
         * back to Basic instead of failing.
         */
        fun fromValue(tier: String?): SubscriptionTier {
            if (tier == null) return Basic

            return entries.firstOrNull { it.value == tier } ?: Basic
        }
    }

    fun getDisplayName(): String {
        return when (this) {
            Basic -> "Basic"
            Premium -> "Premium"
            Pro -> " Pro"
            ProPlus -> "Pro+"
            AnnualProPlus -> "Pro+ Annually"
        }
    }

}
