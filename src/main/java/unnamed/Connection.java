/*
 * An exchange account connected to a portfolio: type is the account id the server knows it by,
 * exchangeID the exchange's key (as in its logo URL and the sync call), name the exchange's name
 * and label the name the user gave it. The credentials are kept in the order the connect dialog
 * lists them (API key first); the coins are the balances of the last sync. connectedAt is when
 * the account was connected and lastSync when its balances were last asked for (the support report
 * shows both, as getFirstValue and getSecondValue).
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Connection extends RealmObject {
    private int type;
    private String exchangeID;
    private String name;
    private String label;
    private String credential1;
    private String credential2;
    private String credential3;
    private String credential4;
    private String credential5;
    private String credential6;
    private String credential7;
    private long lastSync;
    private long connectedAt;
    private RealmList<CoinEntity> coins = new RealmList<>();

    public Connection() {
    }

    public Connection(int type, String exchangeID, String name, String label, String credential1, String credential2,
                      String credential3, String credential4, String credential5, String credential6, String credential7) {
        this.type = type;
        this.exchangeID = exchangeID;
        this.name = name;
        this.label = label;
        this.credential1 = credential1;
        this.credential2 = credential2;
        this.credential3 = credential3;
        this.credential4 = credential4;
        this.credential5 = credential5;
        this.credential6 = credential6;
        this.credential7 = credential7;
        this.connectedAt = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public String getExchangeId() {
        return exchangeID;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCredential1() {
        return credential1;
    }

    public String getCredential2() {
        return credential2;
    }

    public String getCredential3() {
        return credential3;
    }

    public String getCredential4() {
        return credential4;
    }

    public String getCredential5() {
        return credential5;
    }

    public String getCredential6() {
        return credential6;
    }

    public String getCredential7() {
        return credential7;
    }

    /**
     * How many of the credentials were filled in.
     */
    public int getKeyCount() {
        int count = 0;
        for (String credential : new String[]{credential1, credential2, credential3, credential4, credential5, credential6, credential7}) {
            if (credential != null && !credential.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public RealmList<CoinEntity> getCoins() {
        return coins;
    }

    public long getFirstValue() {
        return connectedAt;
    }

    public long getSecondValue() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }
}
