/*
 * Retrofit endpoint for an ad decision filtered by publisher and a wallet string, plus a builder
 * that draws a wallet string from every stored portfolio. getOptimalWalletList reuses the string
 * saved in preferences for one hour after the last build. Otherwise it reads all PortfolioModel
 * rows from the default Realm, sorts lowercase wallet addresses into six network groups by coin
 * slug, and joins them as prefix:address entries separated by '|'. It then saves the string with
 * the build time.
 */
package unnamed;

import io.reactivex.Single;
import io.realm.Realm;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public interface OptimalWalletListApi {
    /**
     * Set once, when the interface is initialized, from the constant returned by appName.
     */
    public static final String APP_NAME = appName();

    /**
     * Ad type and render_html are fixed in the path; Retrofit appends publisher and wallets as
     * encoded query parameters, and the Response wrapper exposes the HTTP status as well as the
     * body.
     */
    @GET("api/v1/decision/?ad_types=sq-img-text-box&render_html=false")
    Single<Response<OptimalAd>> getDecision(@Query("publisher") String publisher, @Query("wallets") String wallets);

    private static String appName() {
        return "demopublisher";
    }

    public static String getOptimalWalletList() {
        // A missing timestamp reads as 0, so elapsed becomes the whole current epoch time, far
        // above one hour, and the list is rebuilt.
        long last0xOptimalListUpdate = Prefs.getLong(SettingKey.Last0xOptimalWalletListUpdate.getKey(), 0L);
        long elapsedTime = System.currentTimeMillis() - last0xOptimalListUpdate;
        // One hour is 3,600,000 ms; a list built 30 minutes ago (1,800,000 ms) comes back from
        // preferences without opening Realm. A negative elapsed time, from a clock set back, also
        // counts as fresh.
        if (elapsedTime < TimeUnit.HOURS.toMillis(1L)) {
            return Prefs.getString(SettingKey.OxOptimalWalletList);
        }
        // One list per output prefix, so entries come out grouped by network rather than in
        // storage order.
        ArrayList<String> ethWallets = new ArrayList<>();
        ArrayList<String> bscWallets = new ArrayList<>();
        ArrayList<String> maticWallets = new ArrayList<>();
        ArrayList<String> optimisticWallets = new ArrayList<>();
        ArrayList<String> arbitrumWallets = new ArrayList<>();
        ArrayList<String> tezosWallets = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            // Walks every wallet of every portfolio, so an address held in two portfolios appears
            // twice in the result.
            for (PortfolioModel model : realm.where(PortfolioModel.class).findAll()) {
                for (Wallet wallet : model.getWalletList()) {
                    String coinId = wallet.getCoinSlug();
                    // The switch picks a case by the slug's hash, and each case confirms the exact
                    // slug with equals; any other slug matches no case and is dropped.
                    switch (coinId.hashCode()) {
                        case -1743689266:
                            if (coinId.equals("arbitrum")) {
                                arbitrumWallets.add(wallet.getAddress().toLowerCase());
                                continue;
                            } else {
                                continue;
                            }
                        case -1392462233:
                            // Only binancecoin addresses starting with a case-sensitive "0x" are
                            // kept, and the check runs before lowercasing.
                            if (coinId.equals("binancecoin") && wallet.getAddress().startsWith("0x")) {
                                bscWallets.add(wallet.getAddress().toLowerCase());
                                continue;
                            } else {
                                continue;
                            }
                        case -1419366409:
                            if (coinId.equals("ethereum")) {
                                ethWallets.add(wallet.getAddress().toLowerCase());
                                continue;
                            } else {
                                continue;
                            }
                        case -79080948:
                            if (coinId.equals("optimism")) {
                                optimisticWallets.add(wallet.getAddress().toLowerCase());
                                continue;
                            } else {
                                continue;
                            }
                        case 110258125:
                            if (coinId.equals("tezos")) {
                                tezosWallets.add(wallet.getAddress().toLowerCase());
                                continue;
                            } else {
                                continue;
                            }
                        case 684129755:
                            if (coinId.equals("matic-network")) {
                                maticWallets.add(wallet.getAddress().toLowerCase());
                                break;
                            } else {
                                continue;
                            }
                    }
                }
            }
        } catch (Throwable th) {
            // Does what try-with-resources would: closes Realm on failure, attaches any close
            // error as suppressed, and rethrows the original.
            if (realm != null) {
                try {
                    realm.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
            }
            throw th;
        }
        // Closed before the string is built; the lists hold only address strings, so no managed
        // objects are needed afterwards.
        realm.close();
        // Groups are appended in the order eth, bsc, matic, op, arb, xtz; one ethereum wallet
        // "0xAB" and one tezos wallet "tz1Q" give "eth:0xab|xtz:tz1q|" before trimming.
        String optimalWalletList = "";
        for (String walletAddress : ethWallets) {
            optimalWalletList = optimalWalletList + "eth:" + walletAddress + "|";
        }
        for (String walletAddress : bscWallets) {
            optimalWalletList = optimalWalletList + "bsc:" + walletAddress + "|";
        }
        for (String walletAddress : maticWallets) {
            optimalWalletList = optimalWalletList + "matic:" + walletAddress + "|";
        }
        for (String walletAddress : optimisticWallets) {
            optimalWalletList = optimalWalletList + "op:" + walletAddress + "|";
        }
        for (String walletAddress : arbitrumWallets) {
            optimalWalletList = optimalWalletList + "arb:" + walletAddress + "|";
        }
        for (String walletAddress : tezosWallets) {
            optimalWalletList = optimalWalletList + "xtz:" + walletAddress + "|";
        }
        // Drops the one trailing separator; with no matching wallets the string stays empty, and
        // that empty string is cached for the hour.
        if (optimalWalletList.endsWith("|")) {
            optimalWalletList = optimalWalletList.substring(0, optimalWalletList.length() - 1);
        }
        // Both values are written only after a successful build, so a failed read leaves the
        // previous cache in place.
        Prefs.putLong(SettingKey.Last0xOptimalWalletListUpdate.getKey(), System.currentTimeMillis());
        Prefs.putString(SettingKey.OxOptimalWalletList, optimalWalletList);
        return optimalWalletList;
    }
}
