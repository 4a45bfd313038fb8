/*
 * Stand-in for the app's own servers, which can't be had (their hosts in the code are *.example
 * placeholders): market data and prices, charts and candles, exchanges and tickers, fiat rates,
 * global data, news and Reddit posts, alerts and wallet-transaction alerts, the key handshake,
 * benefits, giveaways and promo codes, ad decisions, instance-id lookups, and the coin/exchange
 * logos and sparklines. One HTTP server (JDK com.sun.net.httpserver) on a free 127.0.0.1 port
 * serves every path that the app's Retrofit interfaces and hard-coded URLs use; ApiHosts'
 * "app.backend" setting points the app at it. Answers are computed from the request and the small
 * data files in backend/data (a few coins, fiat rates, exchanges and their pairs, news, Reddit
 * posts, benefits and giveaways): currency conversion, time ranges and intervals, filters, search,
 * paging; alerts, subscriptions and saved items live in its memory; images are drawn as PNGs.
 * Run alone: java backend.BackendStandIn [port].
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendStandIn {

    /** What one request brings: method, path, query and form fields, and the body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        private final boolean form;
        /** The API key of an "Authorization: Bearer <key>" header, or "" when none is given. */
        public final String apiKey;

        Request(String method, String path, String query, String body, String contentType, String authorization) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.apiKey = authorization == null ? "" : authorization.replaceFirst("^Bearer\\s*", "").trim();
            parseForm(query, params);
            form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
            if (form) parseForm(body, params);
        }

        public String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int getInt(String name, int fallback) {
            try { return Integer.parseInt(get(name, "")); } catch (NumberFormatException e) { return fallback; }
        }

        public JsonObject json() {
            if (body == null || body.isEmpty() || form) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** An answer: status, content type and bytes. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object body) {
            return json(200, body);
        }

        public static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            o.addProperty("code", status);
            return json(status, o);
        }
    }

    public interface Route {
        Reply answer(Request r) throws Exception;
    }

    static final Gson GSON = new Gson();
    private static final long HOUR = 3600, DAY = 86400;

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<JsonObject> coins = new ArrayList<>();
    private final JsonObject fiat;
    private final JsonArray exchanges;
    private final JsonArray news;
    private final JsonArray reddit;
    private final JsonObject benefits;
    /** Alerts by guid, wallet subscriptions by device token, saved items by device, impressions by news id. */
    public final Map<String, JsonObject> alerts = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> walletAlerts = new ConcurrentHashMap<>();
    final Map<String, Map<String, Boolean>> saved = new ConcurrentHashMap<>();
    final Map<String, Integer> impressions = new ConcurrentHashMap<>();
    final Map<String, String> entries = new ConcurrentHashMap<>();
    public final AtomicInteger seen = new AtomicInteger();
    /** Handshakes asked for, by device token. */
    public final Map<String, Integer> handshakes = new ConcurrentHashMap<>();
    /** Coinzilla native ads asked for, by zone. */
    public final Map<String, Integer> nativeAds = new ConcurrentHashMap<>();
    private final Map<String, String> usedPromos = new ConcurrentHashMap<>();
    private final AtomicInteger callsThisHour = new AtomicInteger();

    public BackendStandIn(int port) throws IOException {
        for (JsonElement e : (JsonArray) load("coins.json")) coins.add(e.getAsJsonObject());
        fiat = (JsonObject) load("fiat.json");
        exchanges = (JsonArray) load("exchanges.json");
        news = (JsonArray) load("news.json");
        reddit = (JsonArray) load("reddit.json");
        benefits = (JsonObject) load("benefits.json");
        MarketRoutes.register(this);
        AppRoutes.register(this);
        GasRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn s = new BackendStandIn(0);
        s.server.start();
        return s;
    }

    /** The base URL for ApiHosts' "app.backend" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.server.start();
        System.out.println("backend stand-in: " + s.url());
    }

    /** Answers path by r from now on; gives the route it answered by before (tests put it back). */
    public Route route(String path, Route r) {
        return routes.put(path, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Authorization"));
            callsThisHour.incrementAndGet();
            Route route = find(r.path);
            reply = route == null ? Reply.error(404, "no such endpoint: " + r.path) : route.answer(r);
        } catch (IllegalArgumentException e) {
            reply = Reply.error(400, e.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.status == 204 || reply.bytes.length == 0;
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.bytes.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.bytes); }
        ex.close();
    }

    /** Exact path first, then the longest registered prefix ending in "/" (for ids in the path). */
    private Route find(String path) {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Route exact = routes.get(p);
        if (exact != null) return exact;
        String best = null;
        for (String k : routes.keySet())
            if (k.endsWith("/") && p.startsWith(k) && (best == null || k.length() > best.length())) best = k;
        return best == null ? null : routes.get(best);
    }

    private static JsonElement load(String name) throws IOException {
        InputStream in = BackendStandIn.class.getResourceAsStream("data/" + name);
        if (in == null) throw new IOException("backend stand-in: data file missing: " + name);
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    // ---- the data, shared by the routes ----

    List<JsonObject> coins() {
        return coins;
    }

    JsonArray exchanges() {
        return exchanges;
    }

    JsonArray news() {
        return news;
    }

    JsonArray reddit() {
        return reddit;
    }

    JsonObject benefits() {
        return benefits;
    }

    JsonObject fiatRates() {
        return fiat;
    }

    int callsMade() {
        return callsThisHour.get();
    }

    Map<String, String> usedPromos() {
        return usedPromos;
    }

    JsonObject coin(String slugOrSymbol) {
        if (slugOrSymbol == null) return null;
        for (JsonObject c : coins)
            if (c.get("slug").getAsString().equalsIgnoreCase(slugOrSymbol) || c.get("symbol").getAsString().equalsIgnoreCase(slugOrSymbol))
                return c;
        return null;
    }

    /** Units of currency per US dollar: a fiat rate, or 1/price for a coin symbol. */
    double usdRate(String currency) {
        String c = currency == null ? "USD" : currency.toUpperCase(Locale.ROOT);
        if (fiat.has(c)) return fiat.get(c).getAsDouble();
        JsonObject coin = coin(c);
        if (coin != null) return 1 / coin.get("price_usd").getAsDouble();
        throw new IllegalArgumentException("unknown currency: " + currency);
    }

    JsonObject exchange(String name) {
        for (JsonElement e : exchanges)
            if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return e.getAsJsonObject();
        return null;
    }

    /** The price of coin in currency on an exchange ("CCCAGG"/"AVG"/null: the average). */
    double price(JsonObject coin, String currency, String exchange) {
        double p = coin.get("price_usd").getAsDouble() * usdRate(currency);
        JsonObject ex = exchange == null ? null : exchange(exchange);
        return ex == null ? p : p * (1 + ex.get("spread").getAsDouble());
    }

    boolean trades(String exchange, String symbol, String currency) {
        JsonObject ex = exchange(exchange);
        if (ex == null) return false;
        JsonObject pairs = ex.getAsJsonObject("pairs");
        if (!pairs.has(symbol.toUpperCase(Locale.ROOT))) return false;
        for (JsonElement q : pairs.getAsJsonArray(symbol.toUpperCase(Locale.ROOT)))
            if (q.getAsString().equalsIgnoreCase(currency)) return true;
        return false;
    }

    /**
     * The close of coin at time t (seconds), in USD: a smooth walk that ends at today's price and
     * matches the coin's 24h and 7d changes at those points.
     */
    double usdAt(JsonObject coin, long t) {
        double now = coin.get("price_usd").getAsDouble();
        long ago = Math.max(0, System.currentTimeMillis() / 1000 - t);
        double c24 = coin.get("change_24h").getAsDouble() / 100, c7 = coin.get("change_7d").getAsDouble() / 100;
        double drift;
        if (ago <= DAY) drift = -c24 * ago / (double) DAY;
        else if (ago <= 7 * DAY) drift = -c24 + (-c7 + c24) * (ago - DAY) / (6.0 * DAY);
        else drift = -c7 - 0.002 * (ago - 7 * DAY) / (double) DAY;
        double seed = coin.get("id").getAsInt();
        double wiggle = 0.006 * Math.sin(ago / 5400.0 + seed) + 0.003 * Math.sin(ago / 830.0 + 2 * seed);
        return Math.max(now * 0.05, now * (1 + drift + wiggle * Math.min(1, ago / 3600.0)));
    }

    static long step(String interval) {
        switch (interval) {
            case "minute": return 60;
            case "hour": return HOUR;
            default: return DAY;
        }
    }

    // ---- images ----

    static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** A solid disc in a colour of the name, with its first letter. */
    static BufferedImage logo(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.toLowerCase(Locale.ROOT).hashCode() & 0xffff) / 65535f, 0.6f, 0.75f));
        g.fillOval(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        g.drawString(letter, 32 - g.getFontMetrics().stringWidth(letter) / 2, 44);
        g.dispose();
        return img;
    }

    /** A line through the values, green when the last is above the first, red otherwise. */
    static BufferedImage sparkline(double[] values, boolean bars) {
        int w = 160, h = 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) { min = Math.min(min, v); max = Math.max(max, v); }
        double span = max - min == 0 ? 1 : max - min;
        g.setColor(bars ? new Color(0x78909C) : values[values.length - 1] >= values[0] ? new Color(0x2E7D32) : new Color(0xC62828));
        g.setStroke(new BasicStroke(2f));
        for (int i = 0; i < values.length; i++) {
            int x = i * (w - 1) / Math.max(1, values.length - 1);
            int y = (int) Math.round((h - 3) - (values[i] - min) / span * (h - 6)) + 1;
            if (bars) g.fillRect(x, y, Math.max(1, w / values.length - 1), h - y);
            else if (i > 0) {
                int px = (i - 1) * (w - 1) / Math.max(1, values.length - 1);
                int py = (int) Math.round((h - 3) - (values[i - 1] - min) / span * (h - 6)) + 1;
                g.drawLine(px, py, x, y);
            }
        }
        g.dispose();
        return img;
    }

    /** An opaque, stable token for a text (for the handshake's key): no secret is in it. */
    static String opaque(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static HashMap<String, Object> copy(JsonObject o) {
        return GSON.fromJson(o, HashMap.class);
    }
}
