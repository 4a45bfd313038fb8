/*
 * The features that introduce themselves once with a tip dialog. FeatureToggles keeps, for each,
 * whether the user has acknowledged its tip.
 */
package unnamed

enum class FeatureType {
    TradeView
}
