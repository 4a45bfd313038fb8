/*
 * A trading pair the user marked as favourite: a base and a quote currency on one exchange,
 * stored once per exchange, base and quote.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FavoritePair extends RealmObject {
    /**
     * The id joins exchange, base and quote with colons, as in "X:BTC:USD". Marking the same pair
     * twice therefore reaches one row.
     */
    @PrimaryKey
    private String id;
    private String exchangeName;
    private String baseCurrency;
    private String quoteCurrency;

    /**
     * Realm needs a no-argument constructor to create objects it reads back. It leaves every field
     * null.
     */
    public FavoritePair() {
    }

    public FavoritePair(String exchangeName, String baseCurrency, String quoteCurrency) {
        this.id = exchangeName + ":" + baseCurrency + ":" + quoteCurrency;
        this.exchangeName = exchangeName;
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public String getQuoteCurrency() {
        return quoteCurrency;
    }

    public static void addFavorite(String exchangeName, String baseCurrency, String quoteCurrency) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // With id as primary key, copyToRealmOrUpdate overwrites a pair already stored instead
            // of adding a second one. The try-with-resources closes the Realm instance opened
            // here.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(new FavoritePair(exchangeName, baseCurrency, quoteCurrency)));
        }
    }

    public static void removeFavorite(String exchangeName, String baseCurrency, String quoteCurrency) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The id is built exactly as in the constructor and must stay in step with it, or
                // no row is found. A pair that is not stored leaves the transaction without
                // changes.
                FavoritePair pair = r.where(FavoritePair.class)
                        .equalTo("id", exchangeName + ":" + baseCurrency + ":" + quoteCurrency)
                        .findFirst();
                if (pair != null) {
                    pair.deleteFromRealm();
                }
            });
        }
    }
}
