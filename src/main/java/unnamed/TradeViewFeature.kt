/*
 * The TradeView feature's state that AppPrefs keeps as JSON; a new one stands for "nothing stored".
 */
package unnamed

class TradeViewFeature
