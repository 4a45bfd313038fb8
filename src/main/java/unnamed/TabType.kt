/*
 * Special tabs that open the coin detail's markets tab in place of a coin; value is the slug the
 * tab is opened with.
 */
package unnamed

enum class TabType(@JvmField val value: String) {
    SWAP("swap")
}
