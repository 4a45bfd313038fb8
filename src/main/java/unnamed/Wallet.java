/*
 * A wallet address in a portfolio: the coin and blockchain it was added for (a multichain wallet
 * covers several chains under one address), the label the user gave it, the coins found on it
 * and when it was last synced.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Wallet extends RealmObject {
    private String address;
    private String label;
    private String coinSlug;
    private String blockchain;
    private boolean isMultichain;
    private long lastSync;
    private RealmList<CoinEntity> coins = new RealmList<>();

    public Wallet() {
    }

    public Wallet(String address, String label, String coinSlug, String blockchain, boolean isMultichain) {
        this.address = address;
        this.label = label;
        this.coinSlug = coinSlug;
        this.blockchain = blockchain;
        this.isMultichain = isMultichain;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCoinSlug() {
        return coinSlug;
    }

    public String getBlockchain() {
        return blockchain;
    }

    public boolean isMultichain() {
        return isMultichain;
    }

    public RealmList<CoinEntity> getCoins() {
        return coins;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }
}
