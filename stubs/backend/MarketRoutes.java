/*
 * The market-data half of the backend stand-in (see BackendStandIn): prices, charts, candles,
 * coin details, market overview, global charts, blockchain stats, fiat and historical rates, the
 * exchanges with their pairs and tickers, the call counter, portfolio sync, and the logo and
 * sparkline images. Every figure is worked out from the data files and the request.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

final class MarketRoutes {

    /** The chains a multichain wallet is looked up on. */
    static final String[] CHAINS = {"ethereum", "binancecoin", "matic-network"};

    private MarketRoutes() {
    }

    static void register(BackendStandIn s) {
        s.route("/api/prices", r -> prices(s, r));
        s.route("/api/charts", r -> charts(s, r));
        s.route("/api/exchange-charts/histominute", r -> candles(s, r, "minute"));
        s.route("/api/exchange-charts/histohour", r -> candles(s, r, "hour"));
        s.route("/api/exchange-charts/histoday", r -> candles(s, r, "day"));
        s.route("/api/coin-market-data", r -> marketData(s, r));
        s.route("/api/market-overview", r -> overview(s, r));
        s.route("/api/global-charts", r -> globalCharts(s, r));
        s.route("/api/blockchain-stats", r -> blockchainStats(s));
        s.route("/api/fxrates", r -> Reply.ok(s.fiatRates()));
        s.route("/api/historical-prices", r -> historical(s, r));
        s.route("/api/simple-price", r -> simplePrice(s, r));
        s.route("/api/exchanges", r -> exchanges(s, r));
        s.route("/api/exchange-price", r -> exchangePrice(s, r));
        s.route("/api/exchange-prices", r -> exchangePrices(s, r));
        s.route("/api/exchange-pairs", r -> pairs(s, r));
        s.route("/api/exchange-tickers", r -> tickers(s, r));
        s.route("/api/rate-limit", r -> rateLimit(s));
        s.route("/api/portfolio/wallet", r -> wallet(s, r));
        s.route("/api/portfolio/exchange", r -> exchangeAccount(s, r));
        s.route("/api/coin-metadata", r -> coinMetadata(s, r));
        s.route("/api/coin-logo", r -> BackendStandIn.png(BackendStandIn.logo(need(r, "coinslug"))));
        s.route("/api/exchange-logo", r -> BackendStandIn.png(BackendStandIn.logo(need(r, "exchange"))));
        s.route("/coin-logos/", r -> BackendStandIn.png(BackendStandIn.logo(r.path.substring(r.path.lastIndexOf('/') + 1))));
        s.route("/api/sparkline", r -> sparkline(s, r, false));
        s.route("/api/sparkline-volume", r -> sparkline(s, r, true));
    }

    static String need(Request r, String name) {
        String v = r.get(name, null);
        if (v == null) throw new IllegalArgumentException("missing parameter: " + name);
        return v;
    }

    static JsonObject needCoin(BackendStandIn s, String slug) {
        JsonObject c = s.coin(slug);
        if (c == null) throw new IllegalArgumentException("unknown coin: " + slug);
        return c;
    }

    /** One coin in a currency. */
    static Map<String, Object> coinIn(BackendStandIn s, JsonObject c, String currency) {
        double rate = s.usdRate(currency);
        return BackendStandIn.map("id", c.get("id").getAsInt(), "slug", c.get("slug").getAsString(),
                "symbol", c.get("symbol").getAsString(), "name", c.get("name").getAsString(),
                "rank", c.get("rank").getAsInt(), "currency", currency.toUpperCase(Locale.ROOT),
                "price", c.get("price_usd").getAsDouble() * rate,
                "change_1h", c.get("change_1h").getAsDouble(), "change_24h", c.get("change_24h").getAsDouble(),
                "change_7d", c.get("change_7d").getAsDouble(),
                "market_cap", c.get("market_cap_usd").getAsDouble() * rate,
                "volume_24h", c.get("volume_24h_usd").getAsDouble() * rate,
                "supply", c.get("supply").getAsDouble(), "max_supply", c.get("max_supply").getAsDouble());
    }

    /** All coins by rank, or those named in coinslugs; one slug gives one object. */
    static Reply prices(BackendStandIn s, Request r) {
        String currency = r.get("currency", "USD");
        String slugs = r.get("coinslugs", null);
        if (slugs != null && !slugs.contains(",")) return Reply.ok(coinIn(s, needCoin(s, slugs), currency));
        List<Object> out = new ArrayList<>();
        for (JsonObject c : s.coins())
            if (slugs == null || ("," + slugs + ",").contains("," + c.get("slug").getAsString() + ","))
                out.add(coinIn(s, c, currency));
        return Reply.ok(out);
    }

    /** Seconds covered by a timescale ("1h", "24h", "7d", "30d", "90d", "1y", "all", or days). */
    static long span(String timescale) {
        String t = timescale.toLowerCase(Locale.ROOT);
        if (t.equals("all")) return 5 * 365 * 86400L;
        if (t.matches("\\d+")) return Long.parseLong(t) * 86400L;
        if (t.matches("\\d+[hdmy]")) {
            long n = Long.parseLong(t.substring(0, t.length() - 1));
            switch (t.charAt(t.length() - 1)) {
                case 'h': return n * 3600;
                case 'd': return n * 86400;
                case 'm': return n * 30 * 86400;
                default: return n * 365 * 86400;
            }
        }
        throw new IllegalArgumentException("unknown timescale: " + timescale);
    }

    /** About 100 price and volume points over the timescale, oldest first, their times in milliseconds. */
    static Reply charts(BackendStandIn s, Request r) {
        JsonObject c = needCoin(s, need(r, "coinslugs").split(",")[0]);
        double rate = s.usdRate(r.get("currency", "USD"));
        long now = System.currentTimeMillis() / 1000, span = span(r.get("timescale", "24h")), step = Math.max(60, span / 100);
        List<Object> prices = new ArrayList<>(), volumes = new ArrayList<>();
        double volume = c.get("volume_24h_usd").getAsDouble() * rate;
        for (long t = now - span; t <= now; t += step) {
            prices.add(BackendStandIn.map("time", t * 1000, "value", s.usdAt(c, t) * rate));
            volumes.add(BackendStandIn.map("time", t * 1000, "value", volume * (0.8 + 0.2 * Math.abs(Math.sin(t / 7200.0)))));
        }
        return Reply.ok(BackendStandIn.map("slug", c.get("slug").getAsString(), "prices", prices, "volumes", volumes));
    }

    /** limit+1 candles of aggregate intervals ending now, as the exchange (or the average) quotes them. */
    static Reply candles(BackendStandIn s, Request r, String interval) {
        String exchange = r.get("e", "CCCAGG"), sym = need(r, "fsym"), currency = need(r, "tsym");
        boolean average = exchange.equalsIgnoreCase("CCCAGG") || exchange.equalsIgnoreCase("AVG");
        JsonObject c = s.coin(sym);
        if (c == null || (!average && !s.trades(exchange, sym, currency)))
            return Reply.ok(BackendStandIn.map("Response", "Error", "Message", "market does not exist for this coin pair (" + exchange + ")", "Data", new ArrayList<>()));
        double rate = s.usdRate(currency) * (average ? 1 : 1 + s.exchange(exchange).get("spread").getAsDouble());
        long width = BackendStandIn.step(interval) * Math.max(1, r.getInt("aggregate", 1));
        int limit = Math.min(2000, Math.max(1, r.getInt("limit", 30)));
        long end = System.currentTimeMillis() / 1000 / width * width;
        double volume = c.get("volume_24h_usd").getAsDouble() / c.get("price_usd").getAsDouble() * width / 86400.0;
        List<Object> data = new ArrayList<>();
        for (int i = limit; i >= 0; i--) {
            long t = end - i * width;
            double open = s.usdAt(c, t) * rate, close = s.usdAt(c, t + width) * rate;
            double mid = s.usdAt(c, t + width / 2) * rate;
            data.add(BackendStandIn.map("time", t, "open", open, "close", close,
                    "high", Math.max(Math.max(open, close), mid) * 1.002, "low", Math.min(Math.min(open, close), mid) * 0.998,
                    "volumefrom", volume, "volumeto", volume * close));
        }
        return Reply.ok(BackendStandIn.map("Response", "Success", "TimeFrom", end - limit * width, "TimeTo", end, "Data", data));
    }

    /** Market details of the coins named; legacy=true answers one object for the first. */
    static Reply marketData(BackendStandIn s, Request r) {
        String currency = r.get("currency", "USD");
        if (Boolean.parseBoolean(r.get("legacy", "false")))
            return Reply.ok(details(s, needCoin(s, need(r, "coinslugs").split(",")[0])));
        List<Object> out = new ArrayList<>();
        for (String slug : need(r, "coinslugs").split(",")) {
            JsonObject c = needCoin(s, slug);
            Map<String, Object> m = coinIn(s, c, currency);
            double rate = s.usdRate(currency), usd = c.get("price_usd").getAsDouble();
            long now = System.currentTimeMillis() / 1000;
            double high = usd, low = usd;
            for (long t = now - 86400; t <= now; t += 900) {
                high = Math.max(high, s.usdAt(c, t));
                low = Math.min(low, s.usdAt(c, t));
            }
            m.put("high_24h", high * rate);
            m.put("low_24h", low * rate);
            m.put("ath", extremes(s, c, currency)[0]);
            m.put("circulating_supply", c.get("supply").getAsDouble());
            m.put("fully_diluted_valuation", usd * rate * Math.max(c.get("supply").getAsDouble(), c.get("max_supply").getAsDouble()));
            m.put("description", c.get("name").getAsString() + " (" + c.get("symbol").getAsString() + ") is number " + c.get("rank").getAsInt() + " by market cap.");
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** Units of currency per US dollar at time t (seconds): a fiat rate, or 1/the coin's price then. */
    static double rateAt(BackendStandIn s, String currency, long t) {
        JsonObject coin = s.fiatRates().has(currency.toUpperCase(Locale.ROOT)) ? null : s.coin(currency);
        return coin == null ? s.usdRate(currency) : 1 / s.usdAt(coin, t);
    }

    /** The all-time high and low of a coin's hourly price history in a currency: {high, its time, low, its time}. */
    static double[] extremes(BackendStandIn s, JsonObject c, String currency) {
        long now = System.currentTimeMillis() / 1000;
        double price = s.price(c, currency, null);
        double[] x = {price, now, price, now};
        for (long t = now - span("all"); t < now; t += 3600) {
            double p = s.usdAt(c, t) * rateAt(s, currency, t);
            if (p > x[0]) { x[0] = p; x[1] = t; }
            if (p < x[2]) { x[2] = p; x[3] = t; }
        }
        return x;
    }

    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> market, String field, String currency, Object value) {
        ((Map<String, Object>) market.computeIfAbsent(field, k -> new LinkedHashMap<String, Object>())).put(currency, value);
    }

    /**
     * One coin's details in the shape the coin screen's info tab reads (legacy=true): figures keyed
     * by each currency with a rate (the fiat currencies and the coins), the all-time high and low of
     * the coin's price history in each, its rank and description.
     */
    static Map<String, Object> details(BackendStandIn s, JsonObject c) {
        double usd = c.get("price_usd").getAsDouble(), change = c.get("change_24h").getAsDouble();
        List<String> currencies = new ArrayList<>(s.fiatRates().keySet());
        for (JsonObject q : s.coins()) currencies.add(q.get("symbol").getAsString());
        Map<String, Object> market = new LinkedHashMap<>();
        for (String currency : currencies) {
            String cur = currency.toLowerCase(Locale.ROOT);
            double rate = s.usdRate(currency), cap = c.get("market_cap_usd").getAsDouble() * rate;
            double[] x = extremes(s, c, currency);
            put(market, "current_price", cur, usd * rate);
            put(market, "total_volume", cur, c.get("volume_24h_usd").getAsDouble() * rate);
            put(market, "price_change_percentage_1h_in_currency", cur, c.get("change_1h").getAsDouble());
            put(market, "price_change_percentage_24h_in_currency", cur, change);
            put(market, "price_change_percentage_7d_in_currency", cur, c.get("change_7d").getAsDouble());
            put(market, "market_cap", cur, cap);
            put(market, "market_cap_change_24h_in_currency", cur, cap - cap / (1 + change / 100));
            put(market, "market_cap_change_percentage_24h_in_currency", cur, change);
            put(market, "ath", cur, x[0]);
            put(market, "ath_date", cur, java.time.Instant.ofEpochSecond((long) x[1]).toString());
            put(market, "ath_change_percentage", cur, (usd * rate / x[0] - 1) * 100);
            put(market, "atl", cur, x[2]);
            put(market, "atl_date", cur, java.time.Instant.ofEpochSecond((long) x[3]).toString());
            put(market, "atl_change_percentage", cur, (usd * rate / x[2] - 1) * 100);
        }
        market.put("total_supply", c.get("supply").getAsString());
        market.put("circulating_supply", c.get("supply").getAsString());
        return BackendStandIn.map("market_cap_rank", c.get("rank").getAsInt(), "market_data", market, "contracts", new LinkedHashMap<>(),
                "description", BackendStandIn.map("en", c.get("name").getAsString() + " (" + c.get("symbol").getAsString()
                        + ") is number " + c.get("rank").getAsInt() + " by market cap."));
    }

    static double total(BackendStandIn s, String field) {
        double sum = 0;
        for (JsonObject c : s.coins()) sum += c.get(field).getAsDouble();
        return sum;
    }

    /** Total cap and volume (USD), their 24h change, each coin's dominance, and the headlines of a language by id. */
    static Reply overview(BackendStandIn s, Request r) {
        double cap = total(s, "market_cap_usd"), before = 0;
        for (JsonObject c : s.coins()) before += c.get("market_cap_usd").getAsDouble() / (1 + c.get("change_24h").getAsDouble() / 100);
        String lang = r.get("news_language", "en");
        Map<String, Object> headlines = new LinkedHashMap<>();
        for (JsonElement e : s.news())
            if (e.getAsJsonObject().get("language").getAsString().equals(lang))
                headlines.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("title").getAsString());
        // Each coin's share of the total cap in percent, largest first, keyed by symbol.
        List<JsonObject> byCap = new ArrayList<>(s.coins());
        byCap.sort((a, b) -> Double.compare(b.get("market_cap_usd").getAsDouble(), a.get("market_cap_usd").getAsDouble()));
        Map<String, Object> dominance = new LinkedHashMap<>();
        for (JsonObject c : byCap)
            dominance.put(c.get("symbol").getAsString().toLowerCase(Locale.ROOT), c.get("market_cap_usd").getAsDouble() / cap * 100);
        return Reply.ok(BackendStandIn.map("msg", "OK", "data", BackendStandIn.map("cap", cap, "vol", total(s, "volume_24h_usd"),
                "cap_chg_24_pct", (cap / before - 1) * 100, "dominance", dominance, "news", headlines)));
    }

    /** Series of total cap and volume ("crypto"), and the price of gold and the S&P 500, over a timescale. */
    static Reply globalCharts(BackendStandIn s, Request r) {
        long now = System.currentTimeMillis() / 1000, span = span(r.get("timescale", "30d")), step = Math.max(300, span / 60);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String type : r.get("charttypes", "crypto").split(",")) {
            List<Object> points = new ArrayList<>();
            for (long t = now - span; t <= now; t += step) {
                switch (type) {
                    case "crypto": {
                        double cap = 0, vol = 0;
                        for (JsonObject c : s.coins()) {
                            double f = s.usdAt(c, t) / c.get("price_usd").getAsDouble();
                            cap += c.get("market_cap_usd").getAsDouble() * f;
                            vol += c.get("volume_24h_usd").getAsDouble() * f;
                        }
                        points.add(BackendStandIn.map("timestamp", t, "cap", cap, "vol", vol));
                        break;
                    }
                    case "gold":
                        points.add(BackendStandIn.map("timestamp", t, "price", 2330 * (1 + 0.01 * Math.sin((now - t) / 400000.0))));
                        break;
                    case "sp500":
                        points.add(BackendStandIn.map("timestamp", t, "price", 5270 * (1 - 0.00002 * (now - t) / 3600.0)));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown chart type: " + type);
                }
            }
            data.put(type, points);
        }
        return Reply.ok(BackendStandIn.map("msg", "OK", "data", data));
    }

    /** Chain figures for the two chains the stats screen shows, scaled by their coin's price. */
    static Reply blockchainStats(BackendStandIn s) {
        JsonObject btc = s.coin("bitcoin"), eth = s.coin("ethereum");
        double btcUsd = btc.get("price_usd").getAsDouble(), ethUsd = eth.get("price_usd").getAsDouble();
        return Reply.ok(BackendStandIn.map("msg", "OK", "data", BackendStandIn.map(
                "bitcoin", BackendStandIn.map("transactions", 1012345678L, "tx_24h", 612000, "tx_unconfirmed", 41000,
                        "median_fee_24h_usd", 0.00002 * btcUsd, "largest_tx_24h_usd", 4200 * btcUsd,
                        "inflation_24h", 450, "inflation_24h_usd", 450 * btcUsd, "blockchain_size", 598000000000L),
                "ethereum", BackendStandIn.map("transactions", 2456789012L, "tx_24h", 1210000, "tx_unconfirmed", 160000,
                        "median_fee_24h_usd", 0.0004 * ethUsd, "largest_tx_24h_usd", 95000 * ethUsd,
                        "inflation_24h", 2600, "inflation_24h_usd", 2600 * ethUsd, "blockchain_size", 1230000000000L,
                        "gas_price", 12))));
    }

    /** {FSYM: {CURRENCY: price at ts}} for a coin or fiat currency and a comma list of currencies (unknown ones left out). */
    static Reply historical(BackendStandIn s, Request r) {
        String fsym = need(r, "fsym");
        long ts = Long.parseLong(r.get("ts", String.valueOf(System.currentTimeMillis() / 1000)));
        double usd = 1 / rateAt(s, fsym, ts);
        Map<String, Object> prices = new LinkedHashMap<>();
        for (String cur : need(r, "tsyms").split(",")) {
            try { prices.put(cur.toUpperCase(Locale.ROOT), usd * rateAt(s, cur, ts)); } catch (IllegalArgumentException unknown) { /* no price for it */ }
        }
        return Reply.ok(BackendStandIn.map(fsym, prices));
    }

    /** {slug: {currency: price}} for comma lists of coin slugs and (lower-case) currencies. */
    static Reply simplePrice(BackendStandIn s, Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String slug : need(r, "ids").split(",")) {
            JsonObject c = s.coin(slug);
            if (c == null || !c.get("slug").getAsString().equals(slug)) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            for (String cur : r.get("vs_currencies", "usd").split(",")) p.put(cur.toLowerCase(Locale.ROOT), s.price(c, cur, null));
            out.put(slug, p);
        }
        return Reply.ok(out);
    }

    static double exchangeVolumeUsd(BackendStandIn s, JsonObject ex) {
        return total(s, "volume_24h_usd") * ex.get("volume_share").getAsDouble();
    }

    /** {"Data": {name: {Name, Grade, Country, TOTALVOLUME24H: {USD, <currency>}, Pairs: {base: [quotes]}}}} */
    static Reply exchanges(BackendStandIn s, Request r) {
        String currency = r.get("currency", "USD").toUpperCase(Locale.ROOT);
        Map<String, Object> data = new LinkedHashMap<>();
        for (JsonElement e : s.exchanges()) {
            JsonObject ex = e.getAsJsonObject();
            double usd = exchangeVolumeUsd(s, ex);
            Map<String, Object> vol = BackendStandIn.map("USD", usd);
            vol.put(currency, usd * s.usdRate(currency));
            data.put(ex.get("name").getAsString(), BackendStandIn.map("Name", ex.get("name").getAsString(),
                    "Grade", ex.get("grade").getAsString(), "Country", ex.get("country").getAsString(), "TOTALVOLUME24H", vol, "Pairs", ex.get("pairs")));
        }
        return Reply.ok(BackendStandIn.map("Response", "Success", "Data", data));
    }

    /** One ticker (the fields TickerInfo reads): price, hour and day opens, highs, lows, changes and volume on an exchange. */
    static Map<String, Object> ticker(BackendStandIn s, JsonObject c, String currency, String exchange) {
        String sym = c.get("symbol").getAsString();
        long now = System.currentTimeMillis() / 1000;
        double factor = s.price(c, currency, exchange) / c.get("price_usd").getAsDouble();
        double price = s.usdAt(c, now) * factor, open24 = s.usdAt(c, now - 86400) * factor, open1 = s.usdAt(c, now - 3600) * factor;
        double high24 = price, low24 = price, high1 = price, low1 = price;
        for (long t = now - 86400; t <= now; t += 600) {
            double p = s.usdAt(c, t) * factor;
            high24 = Math.max(high24, p);
            low24 = Math.min(low24, p);
            if (t >= now - 3600) { high1 = Math.max(high1, p); low1 = Math.min(low1, p); }
        }
        JsonObject ex = s.exchange(exchange);
        double share = ex == null ? 1 : ex.get("volume_share").getAsDouble();
        double volume = c.get("volume_24h_usd").getAsDouble() / c.get("price_usd").getAsDouble() * share;
        Map<String, Object> t = BackendStandIn.map("TYPE", "5", "MARKET", ex == null ? "AVG" : ex.get("name").getAsString(),
                "FROMSYMBOL", sym, "TOSYMBOL", currency.toUpperCase(Locale.ROOT), "FLAGS", "4", "PRICE", price,
                "LASTUPDATE", now, "OPENHOUR", open1, "HIGHHOUR", high1, "LOWHOUR", low1,
                "OPEN24HOUR", open24, "HIGH24HOUR", high24, "LOW24HOUR", low24,
                "VOLUME24HOUR", volume, "VOLUME24HOURTO", volume * price,
                "CHANGE24HOUR", price - open24, "CHANGEPCT24HOUR", (price / open24 - 1) * 100,
                "CHANGEHOUR", price - open1, "CHANGEPCTHOUR", (price / open1 - 1) * 100,
                "CHANGEDAY", price - open24, "CHANGEPCTDAY", (price / open24 - 1) * 100,
                "SUPPLY", c.get("supply").getAsDouble());
        return t;
    }

    static Map<String, Object> raw(String sym, String cur, Object ticker) {
        return BackendStandIn.map("RAW", BackendStandIn.map(sym.toUpperCase(Locale.ROOT), BackendStandIn.map(cur.toUpperCase(Locale.ROOT), ticker)));
    }

    static Reply exchangePrice(BackendStandIn s, Request r) {
        String e = r.get("e", "CCCAGG"), sym = need(r, "fsym"), cur = need(r, "tsym");
        JsonObject c = s.coin(sym);
        if (c == null || (s.exchange(e) != null && !s.trades(e, sym, cur)) || (s.exchange(e) == null && !e.equalsIgnoreCase("CCCAGG") && !e.equalsIgnoreCase("AVG")))
            return Reply.error(404, "no market " + sym + "/" + cur + " on " + e);
        return Reply.ok(raw(sym, cur, ticker(s, c, cur, e)));
    }

    /** {"RAW": {SYM: {CUR: ticker}}} for comma lists of coins and currencies on one exchange; absent pairs left out. */
    static Reply exchangePrices(BackendStandIn s, Request r) {
        String e = r.get("e", "CCCAGG");
        boolean average = s.exchange(e) == null;
        Map<String, Object> data = new LinkedHashMap<>();
        for (String sym : need(r, "fsyms").split(",")) {
            JsonObject c = s.coin(sym);
            if (c == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String cur : need(r, "tsyms").split(","))
                if (average || s.trades(e, sym, cur)) row.put(cur.toUpperCase(Locale.ROOT), ticker(s, c, cur, e));
            if (!row.isEmpty()) data.put(sym.toUpperCase(Locale.ROOT), row);
        }
        return Reply.ok(BackendStandIn.map("RAW", data));
    }

    /** The quote currencies a coin trades in, with the exchanges for each, most-listed first, at most limit. */
    static Reply pairs(BackendStandIn s, Request r) {
        String sym = need(r, "fsym").toUpperCase(Locale.ROOT);
        Map<String, List<String>> byQuote = new LinkedHashMap<>();
        for (JsonElement e : s.exchanges()) {
            JsonObject ex = e.getAsJsonObject();
            JsonObject p = ex.getAsJsonObject("pairs");
            if (!p.has(sym)) continue;
            for (JsonElement q : p.getAsJsonArray(sym))
                byQuote.computeIfAbsent(q.getAsString(), k -> new ArrayList<>()).add(ex.get("name").getAsString());
        }
        List<Map.Entry<String, List<String>>> sorted = new ArrayList<>(byQuote.entrySet());
        sorted.sort((a, b) -> b.getValue().size() - a.getValue().size());
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<String>> q : sorted.subList(0, Math.min(sorted.size(), r.getInt("limit", 10))))
            data.add(BackendStandIn.map("fromSymbol", sym, "toSymbol", q.getKey(), "exchanges", q.getValue()));
        return Reply.ok(BackendStandIn.map("Response", "Success", "data", data));
    }

    /**
     * Tickers of a coin against one quote currency on every exchange that lists it (at most limit),
     * or, with e given, on that exchange for each quote in tsyms.
     */
    static Reply tickers(BackendStandIn s, Request r) {
        JsonObject c = needCoin(s, need(r, "fsym"));
        String sym = c.get("symbol").getAsString(), e = r.get("e", null);
        List<Object> out = new ArrayList<>();
        for (String cur : need(r, "tsyms").split(",")) {
            for (JsonElement el : s.exchanges()) {
                String name = el.getAsJsonObject().get("name").getAsString();
                if ((e == null || e.equalsIgnoreCase(name)) && s.trades(name, sym, cur)) out.add(ticker(s, c, cur, name));
            }
        }
        int limit = r.getInt("limit", 50);
        return Reply.ok(BackendStandIn.map("Response", "Success", "data", BackendStandIn.map("tickers", out.subList(0, Math.min(limit, out.size())))));
    }

    /** The calls made to this server this hour (a day and a month being that many here), and those left of the plan. */
    static Reply rateLimit(BackendStandIn s) {
        int made = s.callsMade();
        return Reply.ok(BackendStandIn.map("Response", "Success", "Data", BackendStandIn.map(
                "calls_made", BackendStandIn.map("hour", made, "day", made, "month", made),
                "calls_left", BackendStandIn.map("hour", Math.max(0, 2500 - made), "day", Math.max(0, 25000 - made), "month", Math.max(0, 250000 - made)))));
    }

    /** The holdings of a wallet: an amount of the chain's coin derived from the address. */
    static Reply wallet(BackendStandIn s, Request r) {
        String coinSlug = need(r, "coin"), address = need(r, "address");
        Map<String, Object> out = BackendStandIn.map("blockchain", coinSlug, "address", address, "error", "");
        if (address.length() < 8) {
            out.put("error", "invalid address");
            return Reply.ok(out);
        }
        if (coinSlug.equals("multichain")) {
            Map<String, Object> chains = new LinkedHashMap<>();
            for (String chain : CHAINS)
                chains.put(chain, holdings(s, address, chain));
            out.put("chains", chains);
        } else {
            String chain = needCoin(s, coinSlug).get("slug").getAsString();
            Map<String, Double> tokens = holdings(s, address, chain);
            out.put("balance", tokens.remove(chain));
            out.put("tokens", tokens);
        }
        return Reply.ok(out);
    }

    /** What an address holds on a chain: the chain's own coin (under its slug) and, on token chains, USDT. */
    static Map<String, Double> holdings(BackendStandIn s, String address, String chain) {
        Map<String, Double> coins = new LinkedHashMap<>();
        coins.put(chain, amount(address + chain));
        if (!chain.equals("bitcoin")) coins.put("tether", amount(address + chain + "tether") * 100);
        return coins;
    }

    /** A stable amount (0 to 100) for a key, so the same wallet always holds the same. */
    static double amount(String key) {
        return (Math.abs(key.toLowerCase(Locale.ROOT).hashCode()) % 100000) / 1000.0;
    }

    /**
     * An exchange account's balances, for its exchange, connection type and credentials (form
     * fields); an exchange the stand-in doesn't know, or no API key, answers the error.
     */
    static Reply exchangeAccount(BackendStandIn s, Request r) {
        JsonObject body = AppRoutes.formOrJson(r);
        String exchange = body.has("exchange") ? body.get("exchange").getAsString() : "";
        String apiKey = body.has("credential1") ? body.get("credential1").getAsString() : "";
        Map<String, Object> out = BackendStandIn.map("exchange_id", exchange, "type", body.has("type") ? body.get("type").getAsInt() : 0, "error", "");
        boolean known = false;
        for (JsonElement e : s.exchanges()) known |= e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(exchange);
        if (!known) out.put("error", "unknown exchange");
        else if (apiKey.isEmpty()) out.put("error", "missing API key");
        else {
            Map<String, Double> balances = new LinkedHashMap<>();
            for (String slug : new String[]{"bitcoin", "ethereum", "tether"}) balances.put(slug, amount(apiKey + exchange + slug));
            out.put("balances", balances);
        }
        return Reply.ok(out);
    }

    /** [{slug, name, symbol, whitepaper_url}] for a comma list of coin slugs. */
    static Reply coinMetadata(BackendStandIn s, Request r) {
        List<Object> out = new ArrayList<>();
        for (String slug : need(r, "coinslugs").split(",")) {
            JsonObject c = needCoin(s, slug);
            String name = c.get("slug").getAsString();
            out.add(BackendStandIn.map("slug", name, "name", c.get("name").getAsString(), "symbol", c.get("symbol").getAsString(),
                    "whitepaper_url", "https://whitepapers.example/" + name + ".pdf"));
        }
        return Reply.ok(out);
    }

    /** The last week (timescale 7d, or 1d/1h/1m) of a coin's price or volume, drawn. */
    static Reply sparkline(BackendStandIn s, Request r, boolean volume) throws java.io.IOException {
        JsonObject c = needCoin(s, r.get("coinslug", r.get("coin", r.get("slug", null))));
        long now = System.currentTimeMillis() / 1000, span = span(r.get("timescale", "7d"));
        double[] v = new double[48];
        for (int i = 0; i < v.length; i++) {
            long t = now - span + span * i / (v.length - 1);
            v[i] = volume ? 0.8 + 0.2 * Math.abs(Math.sin(t / 7200.0)) : s.usdAt(c, t);
        }
        if ("SVG".equalsIgnoreCase(r.get("for", ""))) return svg(v);
        return BackendStandIn.png(BackendStandIn.sparkline(v, volume));
    }

    /** The line as an SVG polyline (the app tints it and shows it as a PictureDrawable). */
    static Reply svg(double[] v) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double x : v) { min = Math.min(min, x); max = Math.max(max, x); }
        double span = max - min == 0 ? 1 : max - min;
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < v.length; i++)
            points.append(String.format(Locale.ROOT, "%.1f,%.1f ", i * 159.0 / (v.length - 1), 46 - (v[i] - min) / span * 44));
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"160\" height=\"48\" viewBox=\"0 0 160 48\">"
                + "<polyline fill=\"none\" stroke=\"#000000\" stroke-width=\"2\" points=\"" + points.toString().trim() + "\"/></svg>";
        return new Reply(200, "image/svg+xml", svg.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
