/*
 * One bar of the exchange volume chart: a name, its share of the volume in percent, and the
 * largest share in the chart, which the bar's length is measured against.
 */
package unnamed

class CoinShare(val name: String, val share: Float, val maxShare: Float)
