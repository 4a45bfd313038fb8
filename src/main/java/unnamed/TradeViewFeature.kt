/*
 * The TradeView feature's state that AppPrefs keeps as JSON; a new one stands for "nothing stored".
 * enabled: the user has acknowledged the feature's tip (FeatureToggles).
 */
package unnamed

class TradeViewFeature(val enabled: Boolean = false)
