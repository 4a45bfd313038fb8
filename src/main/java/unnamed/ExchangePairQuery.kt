/*
 * The query for a coin's exchange pairs: the coin's symbol.
 */
package unnamed

data class ExchangePairQuery(val symbol: String)
