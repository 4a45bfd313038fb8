package unnamed;

import java.util.Objects;

public class TickerInfo {
    @JsonField("FLAGS")
    @JsonExpose
    private String flags;
    @JsonField("FROMSYMBOL")
    @JsonExpose
    private String fromSymbol;
    @JsonField("HIGH24HOUR")
    @JsonExpose
    private Double high24Hour;
    @JsonField("HIGHHOUR")
    @JsonExpose
    private Double highHour;
    @JsonField("LASTTRADEID")
    @JsonExpose
    private String lastTradeId;
    @JsonField("LASTUPDATE")
    @JsonExpose
    private Integer lastUpdate;
    @JsonField("LASTVOLUME")
    @JsonExpose
    private Double lastVolume;
    @JsonField("LASTVOLUMETO")
    @JsonExpose
    private Double lastVolumeTo;
    @JsonField("LOW24HOUR")
    @JsonExpose
    private Double low24Hour;
    @JsonField("LOWHOUR")
    @JsonExpose
    private Double lowHour;
    @JsonField("MARKET")
    @JsonExpose
    private String market;
    @JsonField("OPEN24HOUR")
    @JsonExpose
    private Double open24Hour;
    @JsonField("OPENHOUR")
    @JsonExpose
    private Double openHour;
    @JsonField("PRICE")
    @JsonExpose
    private Double price;
    @JsonField("TOSYMBOL")
    @JsonExpose
    private String toSymbol;
    @JsonField("TYPE")
    @JsonExpose
    private String type;
    @JsonField("VOLUME24HOUR")
    @JsonExpose
    private Double volume24Hour;
    @JsonField("VOLUME24HOURTO")
    @JsonExpose
    private Double volume24HourTo;
    @JsonField("CHANGE24HOUR")
    @JsonExpose
    private Double change24Hour;
    @JsonField("CHANGEPCT24HOUR")
    @JsonExpose
    private Double changePct24Hour;
    @JsonField("CHANGEDAY")
    @JsonExpose
    private Double changeDay;
    @JsonField("CHANGEPCTDAY")
    @JsonExpose
    private Double changePctDay;
    @JsonField("CHANGEHOUR")
    @JsonExpose
    private Double changeHour;
    @JsonField("CHANGEPCTHOUR")
    @JsonExpose
    private Double changePctHour;
    @JsonField("SUPPLY")
    @JsonExpose
    private Double supply;
    @JsonField("MKTCAP")
    @JsonExpose
    private Double mktCap;
    @JsonField("")
    @JsonExpose
    private Double extra;
    @JsonField("")
    @JsonExpose
    private Double extraTwo;
    private boolean loaded;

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
