/*
 * Analytics events of the currency converter.
 * Each value is the event name sent.
 */
package unnamed

enum class ConverterEvent(override val value: String) : ValueProvider {
    AddCoin("add_coin"),
    CoinContainer("coin_container"),
    CoinSymbolLeft("coin_symbol_left"),
    CoinSymbolRight("coin_symbol_right"),
    ConverterSwap("converter_swap"),
    ConvertorHistory("convertor_history"),
    ResetConverter("reset_converter")
}
