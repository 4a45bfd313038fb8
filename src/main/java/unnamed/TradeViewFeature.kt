/*
 * The TradeView feature's state that AppPrefs keeps as JSON: whether its tip has been seen; a new
 * one stands for "nothing stored".
 */
package unnamed

class TradeViewFeature(val seen: Boolean = false)
