/*
 * The direction a list column is sorted in.
 */
package unnamed

enum class SortOrder {
    ASCENDING,
    DESCENDING
}
