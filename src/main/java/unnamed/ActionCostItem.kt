/*
 * One row of the action-cost table: an action's name and its low, average and high price as
 * the server sends them (the header row holds the column labels instead).
 */
package unnamed

data class ActionCostItem(val action: String, val low: String, val average: String, val high: String)
