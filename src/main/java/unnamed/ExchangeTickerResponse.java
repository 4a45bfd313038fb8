package unnamed;

/**
 * Tickers of coins in their quote currencies on one exchange, as the markets tab asks for them.
 */
public class ExchangeTickerResponse extends TickerResponse {
}
