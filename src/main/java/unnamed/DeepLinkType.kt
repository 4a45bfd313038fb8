/*
 * The kinds of deferred deep link a plan's setup can switch on or off.
 */
package unnamed

enum class DeepLinkType {
    TradeView
}
