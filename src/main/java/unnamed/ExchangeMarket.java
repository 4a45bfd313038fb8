/*
 * Realm-stored market of one exchange (a CoinMarket): a base currency and the quote currencies it
 * trades against on that exchange, as PairTicker entries.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ExchangeMarket extends RealmObject {
    private String base;
    private CoinMarket exchange;
    private RealmList<PairTicker> pairs = new RealmList<>();

    public ExchangeMarket() {
    }

    /** A market of the exchange: the base currency, traded against the quotes in its pairs. */
    public ExchangeMarket(String base, CoinMarket exchange) {
        this.base = base;
        this.exchange = exchange;
    }

    public String getBaseCurrency() {
        return base;
    }

    public RealmList<PairTicker> getPairs() {
        return pairs;
    }
}
