/*
 * One row of the alert form's exchange-pair picker (ExchangeNavigator, ExchangePairsAdapter): type 1
 * is an exchange's header (its name and logo), type 2 a pair of the alert's coin on an exchange
 * ("AVG" for the average of all exchanges). A pair's id is the slug of the coin it belongs to; a
 * favourite pair shown among the favourites names its exchange as hint. Two rows are equal when
 * they stand for the same header or the same pair on the same exchange.
 */
package unnamed;

import java.util.Objects;

public class ExchangeItem {

    private final int type;
    private final String exchange;
    private final String baseSymbol;
    private final String quoteSymbol;
    private final String pairId;
    private boolean favorite;
    private boolean selected;

    private ExchangeItem(int type, String exchange, String baseSymbol, String quoteSymbol, String pairId) {
        this.type = type;
        this.exchange = exchange;
        this.baseSymbol = baseSymbol;
        this.quoteSymbol = quoteSymbol;
        this.pairId = pairId;
    }

    public static ExchangeItem createHeader(String exchange) {
        return new ExchangeItem(1, exchange, null, null, null);
    }

    public static ExchangeItem createPair(String exchange, String baseSymbol, String quoteSymbol, String slug) {
        return new ExchangeItem(2, exchange, baseSymbol, quoteSymbol, slug);
    }

    public int getType() {
        return type;
    }

    public String getExchange() {
        return exchange;
    }

    /** A header's exchange, a pair's "BASE/QUOTE". */
    public String getName() {
        return type == 1 ? exchange : baseSymbol + "/" + quoteSymbol;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public String getQuoteSymbol() {
        return quoteSymbol;
    }

    public String getPairId() {
        return pairId;
    }

    /** A header's exchange logo; pairs have none. */
    public String getImage() {
        return type == 1 ? ApiHosts.url("https://logos.example/api/exchange-logo?exchange=") + exchange : null;
    }

    public String getHintText() {
        return exchange;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExchangeItem)) return false;
        ExchangeItem other = (ExchangeItem) o;
        return type == other.type && Objects.equals(exchange, other.exchange)
                && Objects.equals(baseSymbol, other.baseSymbol) && Objects.equals(quoteSymbol, other.quoteSymbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, exchange, baseSymbol, quoteSymbol);
    }
}
