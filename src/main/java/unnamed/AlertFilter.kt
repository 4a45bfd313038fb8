/*
 * Tells whether a coin, or one of its exchange pairs, can be opened in the TradingView chart
 * (TradeViewFragment): a coin's average price is charted as its USD index, which any listed coin
 * has, and an exchange pair when TradingView carries that exchange (the exchanges named below).
 */
package unnamed

import java.util.Locale

class AlertFilter {

    fun isTradableSymbol(symbol: String?): Boolean = !symbol.isNullOrBlank()

    fun isTradableTicker(ticker: TickerInfo?): Boolean = when {
        ticker == null -> false
        ticker.isAverage -> isTradableSymbol(ticker.fromSymbol)
        else -> !ticker.toSymbol.isNullOrBlank() && ticker.market?.uppercase(Locale.ROOT) in TRADINGVIEW_EXCHANGES
    }

    private companion object {
        val TRADINGVIEW_EXCHANGES = setOf(
            "BINANCE", "BITFINEX", "BITSTAMP", "BYBIT", "COINBASE", "GEMINI", "HUOBI", "KRAKEN", "KUCOIN",
            "OKX", "POLONIEX"
        )
    }
}
