/*
 * The bars a CustomBarChart shows, top to bottom.
 */
package unnamed

class ChartData(val items: List<CoinShare>)
