/*
 * The features that have a one-time tip dialog (BaseComposeDialog.identityTabFeature records that
 * the user has seen it).
 */
package unnamed

enum class FeatureType {
    TradeView
}
