/*
 * Gson model of one market ticker quote. Each serialized field is bound by SerializedName to an
 * upper-case JSON key, or by Expose alone to its own name. Getters and setters cover only some of
 * the fields, and isAverage is the one derived check. The loaded flag carries neither annotation,
 * so it records local state rather than feed data.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TickerInfo {
    /**
     * Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation. Such a Gson
     * reads and writes every field carrying it and ignores loaded.
     */
    @SerializedName("FLAGS")
    @Expose
    private String flags;
    @SerializedName("FROMSYMBOL")
    @Expose
    private String fromSymbol;
    @SerializedName("HIGH24HOUR")
    @Expose
    private Double high24Hour;
    @SerializedName("HIGHHOUR")
    @Expose
    private Double highHour;
    @SerializedName("LASTTRADEID")
    @Expose
    private String lastTradeId;
    @SerializedName("LASTUPDATE")
    @Expose
    private Integer lastUpdate;
    @SerializedName("LASTVOLUME")
    @Expose
    private Double lastVolume;
    @SerializedName("LASTVOLUMETO")
    @Expose
    private Double lastVolumeTo;
    @SerializedName("LOW24HOUR")
    @Expose
    private Double low24Hour;
    @SerializedName("LOWHOUR")
    @Expose
    private Double lowHour;
    @SerializedName("MARKET")
    @Expose
    private String market;
    @SerializedName("OPEN24HOUR")
    @Expose
    private Double open24Hour;
    @SerializedName("OPENHOUR")
    @Expose
    private Double openHour;
    @SerializedName("PRICE")
    @Expose
    private Double price;
    @SerializedName("TOSYMBOL")
    @Expose
    private String toSymbol;
    @SerializedName("TYPE")
    @Expose
    private String type;
    @SerializedName("VOLUME24HOUR")
    @Expose
    private Double volume24Hour;
    @SerializedName("VOLUME24HOURTO")
    @Expose
    private Double volume24HourTo;
    @SerializedName("CHANGE24HOUR")
    @Expose
    private Double change24Hour;
    @SerializedName("CHANGEPCT24HOUR")
    @Expose
    private Double changePct24Hour;
    @SerializedName("CHANGEDAY")
    @Expose
    private Double changeDay;
    @SerializedName("CHANGEPCTDAY")
    @Expose
    private Double changePctDay;
    @SerializedName("CHANGEHOUR")
    @Expose
    private Double changeHour;
    @SerializedName("CHANGEPCTHOUR")
    @Expose
    private Double changePctHour;
    @SerializedName("SUPPLY")
    @Expose
    private Double supply;
    @SerializedName("MKTCAP")
    @Expose
    private Double mktCap;
    /**
     * These two have no SerializedName, so Gson matches them against their own field names.
     */
    @Expose
    private Double extra;
    @Expose
    private Double extraTwo;
    /**
     * Has no Expose and no SerializedName. It is private state reached only through isLoaded and
     * setLoaded, and it starts false.
     */
    private boolean loaded;

    /**
     * Every field starts as an empty string or zero. A quote built here, or read by Gson (which
     * uses this no-argument constructor) from JSON lacking some keys, therefore returns these
     * defaults instead of null.
     */
    public TickerInfo() {
        this.type = "";
        this.market = "";
        this.fromSymbol = "";
        this.toSymbol = "";
        this.flags = "";
        this.price = 0.0d;
        this.lastUpdate = 0;
        this.lastVolume = 0d;
        this.lastVolumeTo = 0d;
        this.lastTradeId = "";
        this.volume24Hour = 0d;
        this.volume24HourTo = 0d;
        this.open24Hour = 0d;
        this.high24Hour = 0d;
        this.low24Hour = 0d;
        this.openHour = 0d;
        this.highHour = 0d;
        this.lowHour = 0d;
        this.change24Hour = 0d;
        this.changePct24Hour = 0d;
        this.changeDay = 0d;
        this.changePctDay = 0d;
        this.changeHour = 0d;
        this.changePctHour = 0d;
        this.supply = 0d;
        this.mktCap = 0d;
        this.extra = 0d;
        this.extraTwo = 0d;
        this.loaded = false;
    }

    /**
     * Getters return the stored boxed value directly, with no rounding or conversion.
     */
    public Double getChange24Hour() {
        return this.change24Hour;
    }

    public Double getChangePct24Hour() {
        return this.changePct24Hour;
    }

    public Double getChangePctHour() {
        return this.changePctHour;
    }

    public String getFromSymbol() {
        return this.fromSymbol;
    }

    public Double getHigh24Hour() {
        return this.high24Hour;
    }

    public Double getHighHour() {
        return this.highHour;
    }

    public Double getLow24Hour() {
        return this.low24Hour;
    }

    public Double getLowHour() {
        return this.lowHour;
    }

    public String getMarket() {
        return this.market;
    }

    public Double getPrice() {
        return this.price;
    }

    public String getToSymbol() {
        return this.toSymbol;
    }

    public Double getVolume24HourTo() {
        return this.volume24HourTo;
    }

    public boolean isAverage() {
        // Objects.equals is null-safe, so a null market gives false rather than an exception, and
        // only the exact upper-case "AVG" matches.
        return Objects.equals(this.market, "AVG");
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setChange24Hour(Double change24Hour) {
        this.change24Hour = change24Hour;
    }

    public void setChangePct24Hour(Double changePct24Hour) {
        this.changePct24Hour = changePct24Hour;
    }

    public void setFromSymbol(String fromSymbol) {
        this.fromSymbol = fromSymbol;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * These boxed Double setters accept null, which the matching getter then returns.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public void setToSymbol(String toSymbol) {
        this.toSymbol = toSymbol;
    }

    public void setVolume24HourTo(Double volume24HourTo) {
        this.volume24HourTo = volume24HourTo;
    }
}
