/*
 * One row of the exchange pair picker (ExchangeNavigator, ExchangePairsAdapter): type 1 is an
 * exchange header (name and logo), type 2 a pair of the coin on that exchange, or its average
 * ("AVG"). A pair knows its base symbol, the coin's slug (pairId) and the quote currency, and
 * whether it is the chosen one or a favourite. Rows are equal when they are the same pair.
 */
package unnamed;

import java.util.Locale;
import java.util.Objects;

public class ExchangeItem {
    private final int type;
    private final String name;
    private final String exchange;
    private final String baseSymbol;
    private final String pairId;
    private final String quoteSymbol;
    private final String image;
    private final String hintText;
    private boolean selected;
    private boolean favorite;

    public ExchangeItem(int type, String name, String exchange, String baseSymbol, String pairId, String quoteSymbol,
                        String image, String hintText) {
        this.type = type;
        this.name = name;
        this.exchange = exchange;
        this.baseSymbol = baseSymbol;
        this.pairId = pairId;
        this.quoteSymbol = quoteSymbol;
        this.image = image;
        this.hintText = hintText;
    }

    public static ExchangeItem createHeader(String exchange) {
        return new ExchangeItem(1, exchange, exchange, null, null, null,
                ApiHosts.url("https://logos.example/api/exchange-logo?exchange=") + exchange.toLowerCase(Locale.ROOT), null);
    }

    /** A pair row, named "BASE/QUOTE"; its hint is the exchange, shown when it is listed among the favourites. */
    public static ExchangeItem createPair(String exchange, String baseSymbol, String slug, String quoteSymbol) {
        return new ExchangeItem(2, baseSymbol + "/" + quoteSymbol, exchange, baseSymbol, slug, quoteSymbol, null, exchange);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getExchange() {
        return exchange;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public String getPairId() {
        return pairId;
    }

    public String getQuoteSymbol() {
        return quoteSymbol;
    }

    public String getImage() {
        return image;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExchangeItem)) return false;
        ExchangeItem other = (ExchangeItem) o;
        return type == other.type && Objects.equals(name, other.name) && Objects.equals(exchange, other.exchange)
                && Objects.equals(baseSymbol, other.baseSymbol) && Objects.equals(quoteSymbol, other.quoteSymbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, exchange, baseSymbol, quoteSymbol);
    }
}
