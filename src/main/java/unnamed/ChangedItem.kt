/*
 * A price move of one exchange row: when it happened and whether the price went up, so the row's
 * price can flash green or red for a moment.
 */
package unnamed

class ChangedItem(val timestamp: Long, val up: Boolean)
