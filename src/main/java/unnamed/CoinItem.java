/*
 * A coin as the coin widget's settings offer it: its slug (id), under which the widget fetches
 * average prices and opens the coin, its symbol (crypto), under which exchanges list it, and its
 * name. toString is what the coin spinner shows.
 */
package unnamed;

public class CoinItem {
    public final String id;
    public final String crypto;
    public final String name;

    public CoinItem(String id, String crypto, String name) {
        this.id = id;
        this.crypto = crypto;
        this.name = name;
    }

    @Override
    public String toString() {
        return name.equals(crypto) ? crypto : name + " (" + crypto + ")";
    }
}
