/*
 * A coin of the price list, as the prices API sends it and as Realm keeps it, one per slug. Price,
 * market cap and volume are in the currency the list was fetched in; the changes are percentages
 * over 1 hour, 24 hours and 7 days. lastUpdated is when the app last refreshed the coin.
 * getPrice, getMarketCap and getVolume with two currencies convert from the currency the list was
 * fetched in to another, through the stored rates (CurrencyRate, units per US dollar).
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CoinInfo extends RealmObject {
    @PrimaryKey
    private String slug;
    private String symbol;
    private String name;
    private int rank;
    private double price;
    @SerializedName("market_cap")
    private double marketCap;
    @SerializedName("volume_24h")
    private double volume;
    @SerializedName("change_1h")
    private float change1h;
    @SerializedName("change_24h")
    private float change24h;
    @SerializedName("change_7d")
    private float change7d;
    private long lastUpdated;

    public String getSlug() {
        return slug;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public double getPrice() {
        return price;
    }

    public double getMarketCap() {
        return marketCap;
    }

    public double getVolume() {
        return volume;
    }

    public float getChange1h() {
        return change1h;
    }

    public float getChange24h() {
        return change24h;
    }

    public float getChange7d() {
        return change7d;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public double getPrice(String fromCurrency, String toCurrency) {
        return convert(price, fromCurrency, toCurrency);
    }

    public double getMarketCap(String fromCurrency, String toCurrency) {
        return convert(marketCap, fromCurrency, toCurrency);
    }

    public double getVolume(String fromCurrency, String toCurrency) {
        return convert(volume, fromCurrency, toCurrency);
    }

    /**
     * The same currency on both sides leaves the value as it is; otherwise it goes through US
     * dollars: 100 fetched in USD is 90 in EUR at a EUR rate of 0.9.
     */
    private static double convert(double value, String fromCurrency, String toCurrency) {
        if (fromCurrency.equalsIgnoreCase(toCurrency)) {
            return value;
        }
        return value / CurrencyRate.getRateFor(fromCurrency) * CurrencyRate.getRateFor(toCurrency);
    }
}
