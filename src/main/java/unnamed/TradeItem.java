/*
 * What the TradingView screen charts: the coin (symbol, slug) on an exchange against a quote
 * currency, with the time zone, locale and theme the chart widget is drawn in. Passed to
 * TradeViewFragment in its arguments, so it is Serializable.
 */
package unnamed;

import java.io.Serializable;

public record TradeItem(String exchange, String quote, String symbol, String slug, String timezone,
                        String locale, ThemeMode theme) implements Serializable {
}
