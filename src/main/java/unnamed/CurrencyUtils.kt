/*
 * Currency and coin symbols in the forms the APIs take: symbols in upper case without spaces, the
 * base symbol of an exchange market name ("BTC/USDT", "BTC-USD" give "BTC"), and the slug of a
 * coin known by its symbol.
 */
package unnamed

import io.realm.Realm
import java.util.Locale

object CurrencyUtils {
    @JvmStatic
    fun normalizeSymbol(symbol: String): String = symbol.trim().uppercase(Locale.ROOT)

    @JvmStatic
    fun extractSymbol(marketName: String): String = normalizeSymbol(marketName.split('/', '-', '_').first())

    /**
     * The built-in entries come first (BTC is "bitcoin"), then the stored coins; an unknown
     * symbol stays as it is.
     */
    @JvmStatic
    fun getSlug(symbol: String): String {
        CoinRegistry.getAllCoins().firstOrNull { it.symbol == symbol }?.let { return it.id }
        Realm.getDefaultInstance().use { realm ->
            return realm.where(CoinInfo::class.java).equalTo("symbol", symbol).findFirst()?.slug ?: symbol
        }
    }
}
