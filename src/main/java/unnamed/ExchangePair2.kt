/*
 * The last fetched prices of exchange pairs (exchange, base, quote currency), kept in memory for
 * the coin list's favourite pairs: NetworkStatus.fetchExchangePairs stores them, find gives a
 * pair's price while it is younger than the given number of minutes.
 */
package unnamed

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ExchangePair2(val exchangeName: String, val baseCurrency: String, val pair: String, val price: Double, private val time: Long) {

    companion object {
        private val cache = ConcurrentHashMap<String, ExchangePair2>()

        private fun key(exchange: String, base: String, quote: String) =
            "$exchange|$base|$quote".uppercase(Locale.ROOT)

        @JvmStatic
        fun put(exchange: String, base: String, quote: String, price: Double) {
            cache[key(exchange, base, quote)] = ExchangePair2(exchange, base, quote, price, System.currentTimeMillis())
        }

        /** Forgets every price, as the alert screens do when they close for a user on the free plan. */
        @JvmStatic
        fun reset() = cache.clear()

        @JvmStatic
        fun find(exchange: String, base: String, quote: String, maxAgeMinutes: Int): ExchangePair2? =
            cache[key(exchange, base, quote)]?.takeIf {
                System.currentTimeMillis() - it.time <= TimeUnit.MINUTES.toMillis(maxAgeMinutes.toLong())
            }
    }
}
