/*
 * Realm-stored trading pair: the quote currency that the base of its ExchangeMarket (pair) trades
 * against, on that market's exchange.
 */
package unnamed;

import io.realm.RealmObject;

public class PairTicker extends RealmObject {
    private ExchangeMarket pair;
    private String quoteCurrency;

    public PairTicker() {
    }

    public PairTicker(ExchangeMarket pair, String quoteCurrency) {
        this.pair = pair;
        this.quoteCurrency = quoteCurrency;
    }

    public String getQuoteCurrency() {
        return quoteCurrency;
    }
}
