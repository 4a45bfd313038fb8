/*
 * Names of currencies for the currency lists: the display name of an ISO 4217 code in the
 * device's language ("Euro" for EUR), or the code itself when it isn't one.
 */
package unnamed

import java.util.Currency

object PriceFormatter {
    @JvmStatic
    fun getCurrencyName(code: String): String =
        try {
            Currency.getInstance(code).displayName
        } catch (e: IllegalArgumentException) {
            code
        }
}
