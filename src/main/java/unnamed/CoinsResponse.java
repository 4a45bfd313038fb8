package unnamed;

/**
 * Tickers of several coins in several currencies on one exchange, as the coin widgets ask for
 * them.
 */
public class CoinsResponse extends TickerResponse {

    public TickerInfo getTicker(String fromSymbol, String toSymbol) {
        return findTicker(fromSymbol, toSymbol);
    }
}
