/*
 * Analytics events of the currency converter screen.
 * Each value is the event name sent.
 */
package unnamed

enum class ConverterEvent(override val value: String) : ValueProvider {
    AddCoin("converter_add_coin"),
    CoinContainer("converter_coin_container"),
    CoinSymbolLeft("converter_coin_symbol_left"),
    CoinSymbolRight("converter_coin_symbol_right"),
    ConverterSwap("converter_swap"),
    ConvertorHistory("converter_history"),
    ResetConverter("converter_reset")
}
