/*
 * Lists the two overflow settings, NONE and BOUNDS, that callers choose between.
 */
package unnamed

enum class OverflowMode {
    NONE,
    BOUNDS
}
