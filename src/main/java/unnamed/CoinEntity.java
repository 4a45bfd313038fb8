/*
 * One coin held in a portfolio: its amount and its value in the portfolio's currency. type tells
 * where it comes from (0 entered by hand, 1 a wallet, 2 an exchange connection); sourceId and
 * walletName name that wallet or connection.
 */
package unnamed;

import io.realm.RealmObject;

public class CoinEntity extends RealmObject {
    private String coinSlug;
    private int type;
    private String sourceId;
    private String walletName;
    private double amount;
    private double value;

    public CoinEntity() {
    }

    public CoinEntity(String coinSlug, int type, String sourceId, String walletName, double amount) {
        this.coinSlug = coinSlug;
        this.type = type;
        this.sourceId = sourceId;
        this.walletName = walletName;
        this.amount = amount;
    }

    public String getCoinSlug() {
        return coinSlug;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    /** Where the holding comes from: 0 manual input, 1 a wallet, 2 an exchange account. */
    public int getConnectionType() {
        return type;
    }

    /** The source's key: the wallet address, the exchange id, or "manual". */
    public String getKey() {
        return sourceId;
    }
}
