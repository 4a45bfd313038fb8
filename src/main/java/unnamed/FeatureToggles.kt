/*
 * Whether a feature's tip has been seen: its tip dialog records it (BaseComposeDialog's
 * identityTabFeature), and the screens that would offer the tip read it here. The TradeView
 * feature keeps its state in AppPrefs' TradeViewFeature entry.
 */
package unnamed

object FeatureToggles {
    @JvmStatic
    fun isEnabled(type: FeatureType): Boolean = when (type) {
        FeatureType.TradeView -> AppPrefs.getInstance().getTradeViewFeature().seen
    }
}
