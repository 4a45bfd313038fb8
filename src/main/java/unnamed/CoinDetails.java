/*
 * Gson-mapped model of a coin's detail record that turns nested per-currency maps and link fields
 * into display values. Amount getters first look up the lowercased currency code, then fall back
 * to a second fixed key whose value is mostly converted through CurrencyRate, and return 0.0 when
 * anything is missing. Date getters reparse stored timestamps and format them in the default
 * locale's medium date style. Link getters build or trim strings from Links and return empty
 * strings when data is absent. MarketData, Links and ReposInfo are filled only through their
 * @SerializedName keys, and no code here writes them.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CoinDetails {
    /**
     * Kept as yyyy-MM-dd text and parsed only when getGenesisDateFormatted is called.
     */
    @SerializedName("genesis_date")
    @Expose
    private String genesisDate;
    @SerializedName("links")
    @Expose
    private CoinDetails.Links links;
    /**
     * Keyed by language code; only the en entry is ever read.
     */
    @SerializedName("description")
    @Expose
    private Map<String, String> descriptions;
    @SerializedName("market_data")
    @Expose
    private CoinDetails.MarketData marketData;
    /**
     * Boxed, so an absent rank stays null and is shown as ---.
     */
    @SerializedName("market_cap_rank")
    @Expose
    private Integer marketCapRank;
    /**
     * Public, and returned as is by getContracts when it holds entries.
     */
    @SerializedName("contracts")
    @Expose
    public Map<String, String> contracts;

    /**
     * The entry for the lowercased code is returned as stored. Otherwise the fallback-key value is
     * multiplied by CurrencyRate for Prefs.getCurrency(), so 100.0 at a rate of 0.9 gives 90.0. A
     * null, empty or non-matching map gives 0.0, and a null currency throws on toLowerCase.
     */
    public double getAth(String currency) {
        if (this.marketData != null && this.marketData.ath != null && !this.marketData.ath.isEmpty()) {
            return this.marketData.ath.containsKey(currency.toLowerCase()) ? this.marketData.ath.get(currency.toLowerCase()) : this.marketData.ath.containsKey("") ? this.marketData.ath.get("") * CurrencyRate.getRateFor(Prefs.getCurrency()) : 0.0D;
        } else {
            return 0.0D;
        }
    }

    public String getAthDate(String currency) {
        if (this.marketData != null && this.marketData.athDate != null && !this.marketData.athDate.isEmpty()) {
            // Stays empty when neither key matches; the parse below then fails and the method
            // returns an empty string.
            String result = "";
            if (this.marketData.athDate.containsKey(currency.toLowerCase())) {
                result = this.marketData.athDate.get(currency.toLowerCase());
            } else if (this.marketData.athDate.containsKey("")) {
                result = this.marketData.athDate.get("");
            }

            // Formatters are created on each call because SimpleDateFormat is not thread-safe, so
            // a shared instance would need locking.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

            try {
                // parse(String) accepts trailing text, so a value with fractional seconds or a
                // zone suffix after the seconds still parses.
                Date date = inputFormat.parse(result);
                result = outputFormat.format(date);
            } catch (ParseException e) {
                // Any value that cannot be parsed is printed as a stack trace and shown as an
                // empty string.
                e.printStackTrace();
                result = "";
            }

            return result;
        } else {
            return "";
        }
    }

    /**
     * Uses Prefs.getCurrency() rather than a parameter, and returns the fallback value unscaled,
     * unlike the absolute amounts. athChangeOf returns a raw map, which is why each value is cast
     * to Double.
     */
    public double getAthChangePercentage() {
        if (this.marketData != null && CoinDetails.MarketData.athChangeOf(this.marketData) != null) {
            String currency = Prefs.getCurrency().toLowerCase();
            return CoinDetails.MarketData.athChangeOf(this.marketData).containsKey(currency) ? ((Double) CoinDetails.MarketData.athChangeOf(this.marketData).get(currency)).doubleValue() : CoinDetails.MarketData.athChangeOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.athChangeOf(this.marketData).get("")).doubleValue() : 0.0D;
        } else {
            return 0.0D;
        }
    }

    /**
     * Same lookup as getAth, applied to the atl map, including the fallback scaled by the rate for
     * Prefs.getCurrency().
     */
    public double getAtl(String currency) {
        if (this.marketData != null && this.marketData.atl != null && !this.marketData.atl.isEmpty()) {
            return this.marketData.atl.containsKey(currency.toLowerCase()) ? this.marketData.atl.get(currency.toLowerCase()) : this.marketData.atl.containsKey("") ? this.marketData.atl.get("") * CurrencyRate.getRateFor(Prefs.getCurrency()) : 0.0D;
        } else {
            return 0.0D;
        }
    }

    /**
     * Mirrors getAthDate on the atlDate map: the result is empty when no key matches or the text
     * does not parse.
     */
    public String getAtlDate(String currency) {
        if (this.marketData != null && this.marketData.atlDate != null && !this.marketData.atlDate.isEmpty()) {
            String result = "";
            if (this.marketData.atlDate.containsKey(currency.toLowerCase())) {
                result = this.marketData.atlDate.get(currency.toLowerCase());
            } else if (this.marketData.atlDate.containsKey("")) {
                result = this.marketData.atlDate.get("");
            }

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

            try {
                Date date = inputFormat.parse(result);

                result = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        } else {
            return "";
        }
    }

    /**
     * Mirrors getAthChangePercentage on the atl change map, with the fallback left unscaled.
     */
    public double getAtlChangePercentage() {
        if (this.marketData != null && CoinDetails.MarketData.atlChangeOf(this.marketData) != null) {
            String currency = Prefs.getCurrency().toLowerCase();
            return CoinDetails.MarketData.atlChangeOf(this.marketData).containsKey(currency) ? ((Double) CoinDetails.MarketData.atlChangeOf(this.marketData).get(currency)).doubleValue() : CoinDetails.MarketData.atlChangeOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.atlChangeOf(this.marketData).get("")).doubleValue() : 0.0D;
        } else {
            return 0.0D;
        }
    }

    /**
     * Appends the thread identifier to a fixed topic address; the result is empty when there are
     * no links or no identifier.
     */
    public String getBitcoinTalkUrl() {
        return this.links != null && this.links.bitcointalkId != null ? "https://bitcointalk.org/index.php?topic=" + this.links.bitcointalkId : "";
    }

    /**
     * The supply arrives as text and is converted with ChainUiUtils.parseDoubleSafe; null or empty
     * text gives 0.0 without calling it.
     */
    public double getCirculatingSupply() {
        if (this.marketData != null && CoinDetails.MarketData.circulatingSupplyOf(this.marketData) != null && !CoinDetails.MarketData.circulatingSupplyOf(this.marketData).isEmpty()) {
            return ChainUiUtils.parseDoubleSafe(CoinDetails.MarketData.circulatingSupplyOf(this.marketData));
        } else {
            return 0.0D;
        }
    }

    public String getDescription() {
        // Only the en entry counts; any other language gives an empty string.
        if (this.descriptions != null && this.descriptions.containsKey("en")) {
            return this.descriptions.get("en").replaceAll("", "");
        } else {
            return "";
        }
    }

    public List<String> getBlockchainSites() {
        // Returns the deserialized list itself when it has entries, so a caller's changes reach
        // this object; otherwise returns a new empty list.
        return this.links == null || this.links.blockchainSites == null || this.links.blockchainSites.size() <= 0 ? new ArrayList() : this.links.blockchainSites;
    }

    public String getGenesisDateFormatted() {
        if (this.genesisDate != null) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // The genesis date is stored without a time part, unlike the ath and atl timestamps.
            SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                Date date = writeFormat.parse(this.genesisDate);
                return dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // --- stands for both a missing date and one that cannot be parsed.
                return "---";
            }
        } else {
            return "---";
        }
    }

    public String getGithubRepoUrl() {
        if (this.links != null && this.links.repos != null && this.links.repos.github != null && this.links.repos.github.size() > 0) {
            // Only the first repository entry is used.
            String url = this.links.repos.github.get(0);
            if (url != null && !url.isEmpty()) {
                // cuts the URL at the first '/' found from index 19 on
                int pos = url.indexOf("/", 19);
                // indexOf returns -1 when no slash follows index 19, so the pos > 0 check leaves
                // the URL whole; with a slash at index 25, the first 25 characters are kept. Null
                // or empty entries pass through unchanged.
                if (pos > 0) {
                    url = url.substring(0, pos);
                }
            }

            return url;
        } else {
            return "";
        }
    }

    public String getHomepage() {
        // Returns the first homepage entry, or an empty string when the list is missing or empty.
        return this.links != null && this.links.homepage != null && this.links.homepage.size() > 0 ? this.links.homepage.get(0) : "";
    }

    /**
     * Unlike getAth, the fallback is scaled by the rate of the currency passed in: a fallback of
     * 2000.0 at a rate of 1.5 gives 3000.0.
     */
    public double getMarketCap(String currency) {
        if (this.marketData != null && CoinDetails.MarketData.marketCapOf(this.marketData) != null && !CoinDetails.MarketData.marketCapOf(this.marketData).isEmpty()) {
            if (CoinDetails.MarketData.marketCapOf(this.marketData).containsKey(currency.toLowerCase())) {
                return ((Double) CoinDetails.MarketData.marketCapOf(this.marketData).get(currency.toLowerCase())).doubleValue();
            } else {
                return CoinDetails.MarketData.marketCapOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.marketCapOf(this.marketData).get("")).doubleValue() * CurrencyRate.getRateFor(currency) : 0.0D;
            }
        } else {
            return 0.0D;
        }
    }

    /**
     * Same lookup and scaling as getMarketCap, applied to the 24-hour change map.
     */
    public double getMarketCapChange24h(String currency) {
        if (this.marketData != null && CoinDetails.MarketData.marketCapChange24hOf(this.marketData) != null && !CoinDetails.MarketData.marketCapChange24hOf(this.marketData).isEmpty()) {
            if (CoinDetails.MarketData.marketCapChange24hOf(this.marketData).containsKey(currency.toLowerCase())) {
                return ((Double) CoinDetails.MarketData.marketCapChange24hOf(this.marketData).get(currency.toLowerCase())).doubleValue();
            } else {
                return CoinDetails.MarketData.marketCapChange24hOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.marketCapChange24hOf(this.marketData).get("")).doubleValue() * CurrencyRate.getRateFor(currency) : 0.0D;
            }
        } else {
            return 0.0D;
        }
    }

    /**
     * The fallback percentage is returned without any rate conversion.
     */
    public double getMarketCapChangePercent24h(String currency) {
        if (this.marketData != null && CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData) != null && !CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData).isEmpty()) {
            if (CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData).containsKey(currency.toLowerCase())) {
                return ((Double) CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData).get(currency.toLowerCase())).doubleValue();
            } else {
                return CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.marketCapChangePercent24hOf(this.marketData).get("")).doubleValue() : 0.0D;
            }
        } else {
            return 0.0D;
        }
    }

    public String getMarketCapRank() {
        // --- is shown when the record has no rank.
        return this.marketCapRank != null ? this.marketCapRank.toString() : "---";
    }

    public String getSubredditName() {
        // replace removes every occurrence of the fixed site prefix and leaves the path; a URL
        // without the prefix comes back unchanged.
        return this.links != null && this.links.subredditUrl != null ? this.links.subredditUrl.replace("https://www.reddit.com/", "") : "";
    }

    public Map<String, String> getContracts() {
        // A null or empty field gives a new empty HashMap, so only a non-empty result is shared
        // with this object.
        Map<String, String> result = new HashMap();
        if (this.contracts != null && !this.contracts.isEmpty()) {
            result = this.contracts;
        }
        return result;
    }

    public double getTotalSupply() {
        // Same text-to-number rule as getCirculatingSupply.
        if (this.marketData != null && CoinDetails.MarketData.totalSupplyOf(this.marketData) != null && !CoinDetails.MarketData.totalSupplyOf(this.marketData).isEmpty()) {
            return ChainUiUtils.parseDoubleSafe(CoinDetails.MarketData.totalSupplyOf(this.marketData));
        } else {
            return 0.0D;
        }
    }

    public String getTwitterName() {
        // Empty when there are no links or the name is null or empty.
        return this.links != null && this.links.twitterScreenName != null && !this.links.twitterScreenName.isEmpty() ? this.links.twitterScreenName : "";
    }

    public double getTotalVolume(String currency) {
        if (this.marketData != null && CoinDetails.MarketData.totalVolumeOf(this.marketData) != null && !CoinDetails.MarketData.totalVolumeOf(this.marketData).isEmpty()) {
            if (CoinDetails.MarketData.totalVolumeOf(this.marketData).containsKey(currency.toLowerCase())) {
                return ((Double) CoinDetails.MarketData.totalVolumeOf(this.marketData).get(currency.toLowerCase())).doubleValue();
            } else {
                // The fallback is scaled by the rate for Prefs.getCurrency(), not by the currency
                // argument.
                return CoinDetails.MarketData.totalVolumeOf(this.marketData).containsKey("") ? ((Double) CoinDetails.MarketData.totalVolumeOf(this.marketData).get("")).doubleValue() * CurrencyRate.getRateFor(Prefs.getCurrency()) : 0.0D;
            }
        } else {
            return 0.0D;
        }
    }

    /**
     * Holds lists of repository URLs; only github is read.
     */
    private class ReposInfo {
        @SerializedName("github")
        @Expose
        public List<String> github;
    }

    /**
     * Per-currency maps that the getters above read by lowercased currency code; the string fields
     * hold numbers as text.
     */
    private class MarketData {
        @SerializedName("current_price")
        @Expose
        public Map<String, Double> currentPrice;
        @SerializedName("total_volume")
        @Expose
        private Map<String, Double> totalVolume;
        @SerializedName("price_change_percentage_1h_in_currency")
        @Expose
        public Map<String, Double> priceChange1h;
        @SerializedName("price_change_percentage_24h_in_currency")
        @Expose
        public Map<String, Double> priceChange24h;
        @SerializedName("price_change_percentage_7d_in_currency")
        @Expose
        public Map<String, Double> priceChange7d;
        @SerializedName("market_cap")
        @Expose
        private Map<String, Double> marketCap;
        @SerializedName("market_cap_change_24h_in_currency")
        @Expose
        private Map<String, Double> marketCapChange24h;
        @SerializedName("market_cap_change_percentage_24h_in_currency")
        @Expose
        private Map<String, Double> marketCapChangePercentage24h;
        @SerializedName("total_supply")
        @Expose
        private String totalSupply;
        @SerializedName("circulating_supply")
        @Expose
        private String circulatingSupply;
        @SerializedName("ath")
        @Expose
        public Map<String, Double> ath;
        @SerializedName("ath_date")
        @Expose
        public Map<String, String> athDate;
        @SerializedName("ath_change_percentage")
        @Expose
        private Map<String, Double> athChangePercentage;
        @SerializedName("atl")
        @Expose
        public Map<String, Double> atl;
        @SerializedName("atl_date")
        @Expose
        public Map<String, String> atlDate;
        @SerializedName("atl_change_percentage")
        @Expose
        private Map<String, Double> atlChangePercentage;

        /**
         * These accessors return raw Map types, which is why callers cast each value to Double.
         */
        static Map athChangeOf(CoinDetails.MarketData data) {
            return data.athChangePercentage;
        }

        static Map atlChangeOf(CoinDetails.MarketData data) {
            return data.atlChangePercentage;
        }

        static String circulatingSupplyOf(CoinDetails.MarketData data) {
            return data.circulatingSupply;
        }

        static Map marketCapChange24hOf(CoinDetails.MarketData data) {
            return data.marketCapChange24h;
        }

        static Map marketCapChangePercent24hOf(CoinDetails.MarketData data) {
            return data.marketCapChangePercentage24h;
        }

        static Map marketCapOf(CoinDetails.MarketData data) {
            return data.marketCap;
        }

        static String totalSupplyOf(CoinDetails.MarketData data) {
            return data.totalSupply;
        }

        static Map totalVolumeOf(CoinDetails.MarketData data) {
            return data.totalVolume;
        }
    }

    /**
     * Social and web links; from the lists, only the first homepage entry and the first github
     * entry are used.
     */
    private class Links {
        @SerializedName("homepage")
        @Expose
        public List<String> homepage;
        @SerializedName("blockchain_site")
        @Expose
        public List<String> blockchainSites;
        @SerializedName("facebook_username")
        @Expose
        public String facebookUsername;
        @SerializedName("twitter_screen_name")
        @Expose
        public String twitterScreenName;
        /**
         * Boxed, so a missing identifier stays null and gives an empty URL.
         */
        @SerializedName("bitcointalk_thread_identifier")
        @Expose
        public Integer bitcointalkId;
        @SerializedName("subreddit_url")
        @Expose
        public String subredditUrl;
        @SerializedName("repos_url")
        @Expose
        public CoinDetails.ReposInfo repos;
    }
}
