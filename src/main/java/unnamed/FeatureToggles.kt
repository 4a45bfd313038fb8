/*
 * Whether a feature's tip has been acknowledged ("enabled"): a tip dialog sets it with
 * identityTabFeature, and the screens that would show the tip read it with isEnabled. The TradeView
 * feature keeps its state in AppPrefs' TradeViewFeature entry.
 */
package unnamed

object FeatureToggles {
    @JvmStatic
    fun isEnabled(type: FeatureType): Boolean = when (type) {
        FeatureType.TradeView -> AppPrefs.getInstance().getTradeViewFeature().enabled
    }
}

fun identityTabFeature(type: FeatureType, enabled: Boolean) {
    when (type) {
        FeatureType.TradeView -> AppPrefs.getInstance().setTradeViewFeature(TradeViewFeature(enabled))
    }
}
