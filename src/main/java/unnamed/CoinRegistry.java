/*
 * Describes coins and fiat currencies and offers lookups over a built-in list of them. getAllCoins
 * wraps the static coins array in a list once and caches it in cachedCoins. getCoinsExcept,
 * getAllSymbols and getSymbolsExcept all read through that cached list, so they keep the array's
 * order. loadFromRealm works apart from the cache: it reads CoinInfo rows from the default Realm
 * instance and builds entries that carry a rank and an icon URL but no icon resource.
 */
package unnamed;

import com.oblabex.cryptocyrrency.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Entry for a coin or fiat currency: id, symbol, display name, rank, icon resource and icon URL.
 */
public class CoinRegistry {

    /**
     * Unique key of the entry. For fiat entries it equals the symbol; for coins it is a lowercase
     * slug such as "bitcoin", which loadFromRealm also builds into the icon URL.
     */
    private String id;
    private String symbol;
    private String name;
    /**
     * Zero for every entry made with the five-argument constructor, so only entries from
     * loadFromRealm carry a real rank.
     */
    private int rank;
    /**
     * Drawable resource id for built-in entries; loadFromRealm passes 0, meaning no bundled icon.
     */
    private int iconRes;

    /**
     * Empty for built-in entries; loadFromRealm sets it to a logo URL.
     */
    private String iconUrl;

    /**
     * Null until the first getAllCoins call, after which that call returns this same list object
     * every time.
     */
    private static List<CoinRegistry> cachedCoins;

    /**
     * Built-in list, read through getAllCoins in this order: two coins, then EUR, USD and RUB,
     * then the rest by code. These entries use the five-argument constructor, so rank is 0, the
     * icon URL is empty, and the fourth argument, a drawable resource id, is stored as iconRes.
     * The names come from PriceFormatter while the class is being initialized.
     */
    public final static CoinRegistry[] coins = new CoinRegistry[]{
            new CoinRegistry("bitcoin", "BTC", "Bitcoin", R.drawable.logo_btc, ""),
            new CoinRegistry("ethereum", "ETH", "Ethereum", R.drawable.logo_eth, ""),
            new CoinRegistry("EUR", "EUR", PriceFormatter.getCurrencyName("EUR"), R.drawable.flag_eu, ""),
            new CoinRegistry("USD", "USD", PriceFormatter.getCurrencyName("USD"), R.drawable.flag_us, ""),
            new CoinRegistry("RUB", "RUB", PriceFormatter.getCurrencyName("RUB"), R.drawable.flag_ru, ""),
            new CoinRegistry("AED", "AED", PriceFormatter.getCurrencyName("AED"), R.drawable.flag_ae, ""),
            new CoinRegistry("AFN", "AFN", PriceFormatter.getCurrencyName("AFN"), R.drawable.flag_af, ""),
            new CoinRegistry("ARS", "ARS", PriceFormatter.getCurrencyName("ARS"), R.drawable.flag_ar, ""),
            new CoinRegistry("AUD", "AUD", PriceFormatter.getCurrencyName("AUD"), R.drawable.flag_au, ""),
            new CoinRegistry("BBD", "BBD", PriceFormatter.getCurrencyName("BBD"), R.drawable.flag_bb, ""),
            new CoinRegistry("BDT", "BDT", PriceFormatter.getCurrencyName("BDT"), R.drawable.flag_bd, ""),
            new CoinRegistry("BGN", "BGN", PriceFormatter.getCurrencyName("BGN"), R.drawable.flag_bg, ""),
            new CoinRegistry("BHD", "BHD", PriceFormatter.getCurrencyName("BHD"), R.drawable.flag_bh, ""),
            new CoinRegistry("BMD", "BMD", PriceFormatter.getCurrencyName("BMD"), R.drawable.flag_bm, ""),
            new CoinRegistry("BND", "BND", PriceFormatter.getCurrencyName("BND"), R.drawable.flag_bn, ""),
            new CoinRegistry("BOB", "BOB", PriceFormatter.getCurrencyName("BOB"), R.drawable.flag_bo, ""),
            new CoinRegistry("BRL", "BRL", PriceFormatter.getCurrencyName("BRL"), R.drawable.flag_br, ""),
            new CoinRegistry("BTN", "BTN", PriceFormatter.getCurrencyName("BTN"), R.drawable.flag_bt, ""),
            new CoinRegistry("BZD", "BZD", PriceFormatter.getCurrencyName("BZD"), R.drawable.flag_bz, ""),
            new CoinRegistry("CAD", "CAD", PriceFormatter.getCurrencyName("CAD"), R.drawable.flag_ca, ""),
            new CoinRegistry("CHF", "CHF", PriceFormatter.getCurrencyName("CHF"), R.drawable.flag_ch, ""),
            new CoinRegistry("CLP", "CLP", PriceFormatter.getCurrencyName("CLP"), R.drawable.flag_cl, ""),
            new CoinRegistry("CNY", "CNY", PriceFormatter.getCurrencyName("CNY"), R.drawable.flag_cn, ""),
            new CoinRegistry("COP", "COP", PriceFormatter.getCurrencyName("COP"), R.drawable.flag_co, ""),
            new CoinRegistry("CRC", "CRC", PriceFormatter.getCurrencyName("CRC"), R.drawable.flag_cr, ""),
            new CoinRegistry("CZK", "CZK", PriceFormatter.getCurrencyName("CZK"), R.drawable.flag_cz, ""),
            new CoinRegistry("DKK", "DKK", PriceFormatter.getCurrencyName("DKK"), R.drawable.flag_dk, ""),
            new CoinRegistry("DOP", "DOP", PriceFormatter.getCurrencyName("DOP"), R.drawable.flag_do, ""),
            new CoinRegistry("EGP", "EGP", PriceFormatter.getCurrencyName("EGP"), R.drawable.flag_eg, ""),
            new CoinRegistry("ETB", "ETB", PriceFormatter.getCurrencyName("ETB"), R.drawable.flag_et, ""),
            new CoinRegistry("GBP", "GBP", PriceFormatter.getCurrencyName("GBP"), R.drawable.flag_gb_ukm, ""),
            new CoinRegistry("GEL", "GEL", PriceFormatter.getCurrencyName("GEL"), R.drawable.flag_ge, ""),
            new CoinRegistry("GHS", "GHS", PriceFormatter.getCurrencyName("GHS"), R.drawable.flag_gh, ""),
            new CoinRegistry("GMD", "GMD", PriceFormatter.getCurrencyName("GMD"), R.drawable.flag_gm, ""),
            new CoinRegistry("GYD", "GYD", PriceFormatter.getCurrencyName("GYD"), R.drawable.flag_gy, ""),
            new CoinRegistry("HKD", "HKD", PriceFormatter.getCurrencyName("HKD"), R.drawable.flag_hk, ""),
            new CoinRegistry("HRK", "HRK", PriceFormatter.getCurrencyName("HRK"), R.drawable.flag_hr, ""),
            new CoinRegistry("HUF", "HUF", PriceFormatter.getCurrencyName("HUF"), R.drawable.flag_hu, ""),
            new CoinRegistry("IDR", "IDR", PriceFormatter.getCurrencyName("IDR"), R.drawable.flag_id, ""),
            new CoinRegistry("ILS", "ILS", PriceFormatter.getCurrencyName("ILS"), R.drawable.flag_il, ""),
            new CoinRegistry("INR", "INR", PriceFormatter.getCurrencyName("INR"), R.drawable.flag_in, ""),
            new CoinRegistry("ISK", "ISK", PriceFormatter.getCurrencyName("ISK"), R.drawable.flag_is, ""),
            new CoinRegistry("JMD", "JMD", PriceFormatter.getCurrencyName("JMD"), R.drawable.flag_jm, ""),
            new CoinRegistry("JPY", "JPY", PriceFormatter.getCurrencyName("JPY"), R.drawable.flag_jp, ""),
            new CoinRegistry("KES", "KES", PriceFormatter.getCurrencyName("KES"), R.drawable.flag_ke, ""),
            new CoinRegistry("KRW", "KRW", PriceFormatter.getCurrencyName("KRW"), R.drawable.flag_kr, ""),
            new CoinRegistry("KWD", "KWD", PriceFormatter.getCurrencyName("KWD"), R.drawable.flag_kw, ""),
            new CoinRegistry("KYD", "KYD", PriceFormatter.getCurrencyName("KYD"), R.drawable.flag_ky, ""),
            new CoinRegistry("KZT", "KZT", PriceFormatter.getCurrencyName("KZT"), R.drawable.flag_kz, ""),
            new CoinRegistry("LAK", "LAK", PriceFormatter.getCurrencyName("LAK"), R.drawable.flag_la, ""),
            new CoinRegistry("LKR", "LKR", PriceFormatter.getCurrencyName("LKR"), R.drawable.flag_lk, ""),
            new CoinRegistry("LRD", "LRD", PriceFormatter.getCurrencyName("LRD"), R.drawable.flag_lr, ""),
            new CoinRegistry("MAD", "MAD", PriceFormatter.getCurrencyName("MAD"), R.drawable.flag_ma, ""),
            new CoinRegistry("MDL", "MDL", PriceFormatter.getCurrencyName("MDL"), R.drawable.flag_md, ""),
            new CoinRegistry("MKD", "MKD", PriceFormatter.getCurrencyName("MKD"), R.drawable.flag_mk, ""),
            new CoinRegistry("MNT", "MNT", PriceFormatter.getCurrencyName("MNT"), R.drawable.flag_mn, ""),
            new CoinRegistry("MUR", "MUR", PriceFormatter.getCurrencyName("MUR"), R.drawable.flag_mu, ""),
            new CoinRegistry("MWK", "MWK", PriceFormatter.getCurrencyName("MWK"), R.drawable.flag_mw, ""),
            new CoinRegistry("MXN", "MXN", PriceFormatter.getCurrencyName("MXN"), R.drawable.flag_mx, ""),
            new CoinRegistry("MYR", "MYR", PriceFormatter.getCurrencyName("MYR"), R.drawable.flag_my, ""),
            new CoinRegistry("MZN", "MZN", PriceFormatter.getCurrencyName("MZN"), R.drawable.flag_mz, ""),
            new CoinRegistry("NAD", "NAD", PriceFormatter.getCurrencyName("NAD"), R.drawable.flag_na, ""),
            new CoinRegistry("NGN", "NGN", PriceFormatter.getCurrencyName("NGN"), R.drawable.flag_ng, ""),
            new CoinRegistry("NIO", "NIO", PriceFormatter.getCurrencyName("NIO"), R.drawable.flag_ni, ""),
            new CoinRegistry("NOK", "NOK", PriceFormatter.getCurrencyName("NOK"), R.drawable.flag_no, ""),
            new CoinRegistry("NPR", "NPR", PriceFormatter.getCurrencyName("NPR"), R.drawable.flag_np, ""),
            new CoinRegistry("NZD", "NZD", PriceFormatter.getCurrencyName("NZD"), R.drawable.flag_nz, ""),
            new CoinRegistry("OMR", "OMR", PriceFormatter.getCurrencyName("OMR"), R.drawable.flag_om, ""),
            new CoinRegistry("PEN", "PEN", PriceFormatter.getCurrencyName("PEN"), R.drawable.flag_pe, ""),
            new CoinRegistry("PGK", "PGK", PriceFormatter.getCurrencyName("PGK"), R.drawable.flag_pg, ""),
            new CoinRegistry("PHP", "PHP", PriceFormatter.getCurrencyName("PHP"), R.drawable.flag_ph, ""),
            new CoinRegistry("PKR", "PKR", PriceFormatter.getCurrencyName("PKR"), R.drawable.flag_pk, ""),
            new CoinRegistry("PLN", "PLN", PriceFormatter.getCurrencyName("PLN"), R.drawable.flag_pl, ""),
            new CoinRegistry("PYG", "PYG", PriceFormatter.getCurrencyName("PYG"), R.drawable.flag_py, ""),
            new CoinRegistry("QAR", "QAR", PriceFormatter.getCurrencyName("QAR"), R.drawable.flag_qa, ""),
            new CoinRegistry("RON", "RON", PriceFormatter.getCurrencyName("RON"), R.drawable.flag_ro, ""),
            new CoinRegistry("RSD", "RSD", PriceFormatter.getCurrencyName("RSD"), R.drawable.flag_rs, ""),
            new CoinRegistry("SAR", "SAR", PriceFormatter.getCurrencyName("SAR"), R.drawable.flag_sa, ""),
            new CoinRegistry("SEK", "SEK", PriceFormatter.getCurrencyName("SEK"), R.drawable.flag_se, ""),
            new CoinRegistry("SGD", "SGD", PriceFormatter.getCurrencyName("SGD"), R.drawable.flag_sg, ""),
            new CoinRegistry("SOS", "SOS", PriceFormatter.getCurrencyName("SOS"), R.drawable.flag_so, ""),
            new CoinRegistry("SRD", "SRD", PriceFormatter.getCurrencyName("SRD"), R.drawable.flag_sr, ""),
            new CoinRegistry("THB", "THB", PriceFormatter.getCurrencyName("THB"), R.drawable.flag_th, ""),
            new CoinRegistry("TRY", "TRY", PriceFormatter.getCurrencyName("TRY"), R.drawable.flag_tr, ""),
            new CoinRegistry("TTD", "TTD", PriceFormatter.getCurrencyName("TTD"), R.drawable.flag_tt, ""),
            new CoinRegistry("TWD", "TWD", PriceFormatter.getCurrencyName("TWD"), R.drawable.flag_tw, ""),
            new CoinRegistry("TZS", "TZS", PriceFormatter.getCurrencyName("TZS"), R.drawable.flag_tz, ""),
            new CoinRegistry("UAH", "UAH", PriceFormatter.getCurrencyName("UAH"), R.drawable.flag_ua, ""),
            new CoinRegistry("UGX", "UGX", PriceFormatter.getCurrencyName("UGX"), R.drawable.flag_ug, ""),
            new CoinRegistry("UYU", "UYU", PriceFormatter.getCurrencyName("UYU"), R.drawable.flag_uy, ""),
            new CoinRegistry("VND", "VND", PriceFormatter.getCurrencyName("VND"), R.drawable.flag_vn, ""),
            new CoinRegistry("YER", "YER", PriceFormatter.getCurrencyName("YER"), R.drawable.flag_ye, ""),
            new CoinRegistry("ZAR", "ZAR", PriceFormatter.getCurrencyName("ZAR"), R.drawable.flag_za, ""),
            new CoinRegistry("ZMW", "ZMW", PriceFormatter.getCurrencyName("ZMW"), R.drawable.flag_zm, ""),
    };

    /**
     * Used by the coins array. Rank is forced to 0 here, unlike the six-argument constructor.
     */
    public CoinRegistry(String id, String symbol, String name, int iconRes, String iconUrl) {
        this.id = id;
        this.symbol = symbol;
        this.name = name;
        this.rank = 0;
        this.iconRes = iconRes;
        this.iconUrl = iconUrl;
    }

    /**
     * The exception argument lists symbols to leave out; null keeps every row. Each call opens and
     * closes its own Realm instance and returns a new list. Entries are in the order the query
     * results give them.
     */
    public static List<CoinRegistry> loadFromRealm(List<String> exception) {
        List<CoinRegistry> crList = new ArrayList<>();
        Realm coinInfoRealm = Realm.getDefaultInstance();
        List<CoinInfo> dbCoins = coinInfoRealm
                .where(CoinInfo.class)
                .findAll();
        for (CoinInfo coinInfo : dbCoins) {
            // contains uses equals, so the match is exact and case-sensitive: "btc" does not
            // exclude "BTC".
            if (exception == null || !exception.contains(coinInfo.getSymbol())) {
                // Loaded entries take rank from the row, no icon resource, and an icon URL ending
                // in the coin id as the coinslug value, e.g. id "bitcoin" gives
                // "...coinslug=bitcoin".
                crList.add(new CoinRegistry(coinInfo.getSlug(), coinInfo.getSymbol(), coinInfo.getName(), coinInfo.getRank(), 0, ApiHosts.url("https://data-v2.coinlogos.example/api/coin-logo?coinslug=") + coinInfo.getSlug()));
            }
        }
        // Closed only after the loop, because the query results can be read only while the
        // instance is open. The returned entries hold strings and ints copied through the getters,
        // not the rows themselves.
        coinInfoRealm.close();
        return crList;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the coins array. Callers that call add or
     * remove on it get UnsupportedOperationException, and a change to an array slot shows through
     * the list.
     */
    public static List<CoinRegistry> getAllCoins() {
        if (cachedCoins == null) {
            cachedCoins = Arrays.asList(coins);
        }
        return cachedCoins;
    }

    /**
     * For null or empty input it returns the shared cached list itself, not a copy. Otherwise it
     * removes at most one entry. For example, "ETH" drops the second entry and leaves bitcoin
     * followed by EUR.
     */
    public static List<CoinRegistry> getCoinsExcept(String fromSymbol) {
        if (fromSymbol == null || fromSymbol.isEmpty()) {
            return getAllCoins();
        } else {
            // Copied because the cached list is fixed-size, so removing from it directly would
            // throw.
            List<CoinRegistry> allCoins = new LinkedList<>(getAllCoins());
            for (int i = 0; i < allCoins.size(); i++) {
                if (allCoins.get(i).getSymbol().equals(fromSymbol)) {
                    // break stops after the first match, so only one entry is removed. It also
                    // avoids going on with an index that would skip the element shifted into slot
                    // i.
                    allCoins.remove(i);
                    break;
                }
            }
            return allCoins;
        }
    }

    /**
     * Builds a new list on each call, in the same order as getAllCoins.
     */
    public static List<String> getAllSymbols() {
        List<String> symbols = new ArrayList<>();
        for (CoinRegistry cr : getAllCoins()) {
            symbols.add(cr.getSymbol());
        }
        return symbols;
    }

    /**
     * Unlike getCoinsExcept, this drops every entry whose symbol matches and always returns a
     * fresh list. Null or empty input matches no symbol, so every symbol comes back.
     */
    public static List<String> getSymbolsExcept(String fromSymbol) {
        List<String> symbols = new ArrayList<>();
        for (CoinRegistry cr : getAllCoins()) {
            if (!cr.getSymbol().equals(fromSymbol)) {
                symbols.add(cr.getSymbol());
            }
        }
        return symbols;
    }

    /**
     * Zero for entries built by loadFromRealm.
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * Empty string for the built-in entries.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Used by loadFromRealm, which supplies the row's rank and passes 0 for iconRes.
     */
    public CoinRegistry(String id, String symbol, String name, int rank, int iconRes, String iconUrl) {
        this.id = id;
        this.symbol = symbol;
        this.name = name;
        this.rank = rank;
        this.iconRes = iconRes;
        this.iconUrl = iconUrl;
    }

}
