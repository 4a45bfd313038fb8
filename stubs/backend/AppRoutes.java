/*
 * The app-services half of the backend stand-in (see BackendStandIn): news and Reddit posts,
 * price/volume/market-cap alerts and wallet-transaction alerts kept in memory, last-seen and token
 * refresh, the key handshake, benefits and giveaways (saved and entered per device), promo codes,
 * ad decisions and Coinzilla native ads (no fill), and instance-id lookups.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

final class AppRoutes {

    private AppRoutes() {
    }

    static void register(BackendStandIn s) {
        s.route("/api/news", r -> news(s, r));
        s.route("/api/news/log-impressions", r -> logImpressions(s, r));
        s.route("/r/", r -> reddit(s, r));
        s.route("/api/news/view/", r -> newsView(s, r));
        for (String group : new String[]{"", "/volume", "/market-cap"}) {
            String metric = group.isEmpty() ? "price" : group.substring(1);
            s.route("/api/alerts" + group + "/create", r -> createAlert(s, r, metric));
            s.route("/api/alerts" + group + "/delete", r -> deleteAlert(s, r, metric));
        }
        s.route("/api/alerts/last-seen", r -> lastSeen(s, r));
        s.route("/api/alerts/refresh-token", r -> refreshToken(s, r));
        s.route("/api/wallet-alerts/subscribe", r -> walletAlerts(s, r, true));
        s.route("/api/wallet-alerts/unsubscribe", r -> walletAlerts(s, r, false));
        s.route("/api/handshake", r -> handshake(s, r));
        s.route("/api/last-seen", r -> appLastSeen(s, r));
        s.route("/api/promos/check", r -> promoCheck(s, r));
        s.route("/api/promos/use-code", r -> promoUse(s, r));
        s.route("/api/benefits", r -> benefits(s, r));
        s.route("/api/benefits/filters", r -> benefitFilters(s));
        s.route("/api/benefits/", r -> benefit(s, r));
        s.route("/api/giveaways", r -> giveaways(s, r));
        s.route("/api/giveaways/", r -> giveaway(s, r));
        s.route("/api/giveaway-entries", r -> enter(s, formOrJson(r)));
        s.route("/api/research", r -> research(s, r));
        s.route("/api/v1/decision", r -> Reply.ok(BackendStandIn.map("decisions", new HashMap<>())));
        s.route("/coinzilla/native", r -> coinzillaNative(s, r));
        s.route("/coinzilla/impression", r -> r.params.isEmpty() ? Reply.error(400, "missing impression") : new Reply(204, "text/plain", new byte[0]));
        s.route("/iid/info/", r -> iidInfo(s, r));
    }

    /** Items of a language, matching the search text and any of the symbols, newest or most voted first, 10 a page. */
    static Reply news(BackendStandIn s, Request r) {
        String language = r.get("language", "en"), search = r.get("search", "").toLowerCase(Locale.ROOT);
        String symbols = r.get("symbols", "").toUpperCase(Locale.ROOT);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.news()) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (!n.get("language").getAsString().equals(language)) continue;
            if (!search.isEmpty() && !(n.get("title").getAsString() + " " + n.get("description").getAsString()).toLowerCase(Locale.ROOT).contains(search)) continue;
            if (!symbols.isEmpty()) {
                boolean any = false;
                for (String sym : n.get("tags").getAsString().split(",")) any |= ("," + symbols + ",").contains("," + sym + ",");
                if (!any) continue;
            }
            n.addProperty("impressions", s.impressions.getOrDefault(n.get("id").getAsString(), 0));
            items.add(n);
        }
        if (r.get("sort", "latest").equals("top")) items.sort((a, b) -> Long.compare(b.get("votes").getAsLong(), a.get("votes").getAsLong()));
        else items.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        int page = Math.max(1, r.getInt("page", 1)), from = Math.min(items.size(), (page - 1) * 10);
        return Reply.ok(BackendStandIn.map("status", "ok", "total", items.size(), "page", page,
                "items", items.subList(from, Math.min(items.size(), from + 10))));
    }

    /** The article page of a news id: its title, source, date and text. */
    static Reply newsView(BackendStandIn s, Request r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (JsonElement e : s.news()) {
            JsonObject n = e.getAsJsonObject();
            if (!n.get("id").getAsString().equals(id)) continue;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.get("title").getAsString() + "</title></head><body><h1>"
                    + n.get("title").getAsString() + "</h1><p>" + n.get("source").getAsString() + ", " + n.get("date").getAsString() + "</p><p>"
                    + n.get("description").getAsString() + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return Reply.error(404, "no such article");
    }

    /** Adds each posted count (news id = count) and answers the totals. */
    static Reply logImpressions(BackendStandIn s, Request r) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            int total = s.impressions.merge(e.getKey(), Integer.parseInt(e.getValue()), Integer::sum);
            out.add(BackendStandIn.map("id", e.getKey(), "impressions", total));
        }
        return Reply.ok(out);
    }

    /**
     * /r/{subreddit}/{hot|new}.json: the subreddit's posts as Reddit's listing gives them
     * (data.children[].data), hot (highest score) or new (latest) first; a subreddit with no posts
     * gives an empty listing.
     */
    static Reply reddit(BackendStandIn s, Request r) {
        String[] parts = r.path.substring("/r/".length()).split("/");
        if (parts.length != 2 || !parts[1].matches("(hot|new)\\.json")) return Reply.error(404, "no such listing: " + r.path);
        String key = parts[1].startsWith("new") ? "created_utc" : "score";
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.reddit()) {
            JsonObject post = e.getAsJsonObject().deepCopy();
            if (!post.get("subreddit").getAsString().equalsIgnoreCase(parts[0])) continue;
            post.addProperty("subreddit_name_prefixed", "r/" + post.get("subreddit").getAsString());
            posts.add(post);
        }
        posts.sort((a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
        List<Object> children = new ArrayList<>();
        for (JsonObject post : posts) children.add(BackendStandIn.map("kind", "t3", "data", post));
        return Reply.ok(BackendStandIn.map("kind", "Listing", "data", BackendStandIn.map("children", children)));
    }

    static String required(JsonObject o, String name) {
        if (!o.has(name) || o.get(name).isJsonNull() || o.get(name).getAsString().isEmpty())
            throw new IllegalArgumentException("missing field: " + name);
        return o.get(name).getAsString();
    }

    /** Stores an alert under its guid; the coin must exist and the value be positive. */
    static Reply createAlert(BackendStandIn s, Request r, String metric) {
        JsonObject a = r.json();
        String guid = required(a, "guid");
        required(a, "token");
        if (s.coin(required(a, "coin_slug")) == null) return Reply.error(422, "unknown coin");
        if (!a.has("value") || a.get("value").getAsDouble() <= 0) return Reply.error(422, "value must be positive");
        a.addProperty("metric", metric);
        a.addProperty("created", System.currentTimeMillis());
        s.alerts.put(guid, a);
        return Reply.ok(BackendStandIn.map("status", 1, "guid", guid, "message", "created"));
    }

    /** Removes the device's alert of that guid and metric; unknown ones are a 404. */
    static Reply deleteAlert(BackendStandIn s, Request r, String metric) {
        JsonObject body = r.json();
        String guid = required(body, "guid"), token = required(body, "token");
        JsonObject a = s.alerts.get(guid);
        if (a == null || !a.get("token").getAsString().equals(token) || !a.get("metric").getAsString().equals(metric))
            return Reply.error(404, "no such alert");
        s.alerts.remove(guid);
        return Reply.ok(BackendStandIn.map("message", "deleted", "code", 0));
    }

    static Reply lastSeen(BackendStandIn s, Request r) {
        String token = r.get("token", null);
        if (token == null) return Reply.error(400, "missing token");
        int n = 0;
        for (JsonObject a : s.alerts.values())
            if (a.get("token").getAsString().equals(token)) { a.addProperty("last_seen", System.currentTimeMillis()); n++; }
        return Reply.ok(BackendStandIn.map("message", n + " alerts seen", "code", 0));
    }

    /** Moves every alert of the old token to the new one: status 1, or 0 when neither token is given. */
    static Reply refreshToken(BackendStandIn s, Request r) {
        String old = r.get("old_token", null), now = r.get("new_token", null);
        if (old == null || now == null) return Reply.ok(BackendStandIn.map("status", 0));
        int moved = 0;
        for (JsonObject a : s.alerts.values())
            if (a.get("token").getAsString().equals(old)) { a.addProperty("token", now); moved++; }
        return Reply.ok(BackendStandIn.map("status", 1, "moved", moved));
    }

    /**
     * Adds or removes blockchain:address pairs (a "multichain" address on each chain it is looked
     * up on); answers how many stay subscribed.
     */
    static Reply walletAlerts(BackendStandIn s, Request r, boolean subscribe) {
        JsonObject body = r.json();
        if (!body.has("accounts")) throw new IllegalArgumentException("missing field: accounts");
        for (JsonElement e : body.getAsJsonArray("accounts")) {
            JsonObject acc = e.getAsJsonObject();
            String chain = required(acc, "blockchain");
            for (String each : chain.equals("multichain") ? MarketRoutes.CHAINS : new String[]{chain}) {
                String key = each + ":" + required(acc, "address").toLowerCase(Locale.ROOT);
                if (subscribe) s.walletAlerts.put(key, acc);
                else s.walletAlerts.remove(key);
            }
        }
        return Reply.ok(BackendStandIn.map("status", 1, "message", s.walletAlerts.size() + " wallets subscribed"));
    }

    /** An opaque key for the device token and plan; the app's stand-in native key can't open it. */
    static Reply handshake(BackendStandIn s, Request r) {
        JsonObject body = r.json();
        String token = required(body, "token");
        s.handshakes.merge(token, 1, Integer::sum);
        String plan = body.has("subscription_plan") ? body.get("subscription_plan").getAsString() : "";
        return Reply.ok(BackendStandIn.map("encrypted_key", BackendStandIn.opaque(token + "|" + plan), "key", ""));
    }

    /**
     * The app was used now: the device is known only by its API key (the one its handshake's
     * encrypted key holds), so a request with no key or an empty one is refused with 401.
     */
    static Reply appLastSeen(BackendStandIn s, Request r) {
        if (r.apiKey.isEmpty()) return Reply.error(401, "missing or expired API key");
        return Reply.ok(BackendStandIn.map("message", "last seen " + s.seen.incrementAndGet() + " times", "code", 0));
    }

    static JsonObject formOrJson(Request r) {
        JsonObject body = r.json();
        for (Map.Entry<String, String> e : r.params.entrySet()) if (!body.has(e.getKey())) body.addProperty(e.getKey(), e.getValue());
        return body;
    }

    /** Whether a promo code exists and this device has not used it yet. */
    static Reply promoCheck(BackendStandIn s, Request r) {
        JsonObject body = formOrJson(r);
        String code = required(body, "code").toUpperCase(Locale.ROOT), device = required(body, "device_id");
        JsonObject promos = s.benefits().getAsJsonObject("promos");
        boolean exists = promos.has(code) && !device.equals(s.usedPromos().get(code + "|" + device));
        return Reply.ok(BackendStandIn.map("exists", exists, "offer", exists ? promos.get(code).getAsString() : ""));
    }

    /** Marks a code used by a device; a second use or an unknown code is refused. */
    static Reply promoUse(BackendStandIn s, Request r) {
        JsonObject body = formOrJson(r);
        String code = required(body, "code").toUpperCase(Locale.ROOT), device = required(body, "device_id");
        if (!s.benefits().getAsJsonObject("promos").has(code)) return Reply.error(404, "unknown code");
        if (s.usedPromos().putIfAbsent(code + "|" + device, device) != null) return Reply.error(409, "code already used");
        return Reply.ok(BackendStandIn.map("status", 1, "code", code));
    }

    static Map<String, Boolean> savedOf(BackendStandIn s, String device) {
        return s.saved.computeIfAbsent(device, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /**
     * Benefits of the given categories, plans and partners (comma lists; empty takes all; a
     * benefit for no plan is for every plan), with this device's saved and claimed flags, newest
     * first (the data file lists them oldest first) or, for order expiring_soon, by expiry date.
     */
    static Reply benefits(BackendStandIn s, Request r) {
        String device = r.get("device_id", ""), categories = "," + r.get("categories", "") + ",";
        String plans = "," + r.get("plans", "") + ",", partners = "," + r.get("partners", "") + ",";
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.benefits().getAsJsonArray("benefits")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (!categories.equals(",,") && !categories.contains("," + b.get("category").getAsString() + ",")) continue;
            if (!partners.equals(",,") && !partners.contains("," + b.get("partner").getAsString() + ",")) continue;
            boolean forPlan = plans.equals(",,") || b.getAsJsonArray("plans").size() == 0;
            for (JsonElement p : b.getAsJsonArray("plans")) forPlan |= plans.contains("," + p.getAsString() + ",");
            if (!forPlan) continue;
            String key = "b:" + b.get("id").getAsString();
            b.addProperty("saved", savedOf(s, device).getOrDefault(key, false));
            b.addProperty("claimed", "claimed".equals(s.entries.get(key + "|" + device)));
            b.remove("promo_code");
            out.add(0, b);
        }
        if ("expiring_soon".equals(r.get("order", ""))) out.sort(java.util.Comparator.comparing(b -> b.get("expiry_date").getAsString()));
        return Reply.ok(BackendStandIn.map("data", out));
    }

    /** Every giveaway, each with this device's saved, entered and open state. */
    static Reply giveaways(BackendStandIn s, Request r) {
        String device = r.get("device_id", "");
        List<Object> items = new ArrayList<>();
        for (JsonElement e : s.benefits().getAsJsonArray("giveaways")) items.add(withState(s, e.getAsJsonObject(), device));
        return Reply.ok(BackendStandIn.map("success", true, "items", items));
    }

    static JsonObject giveawayOf(BackendStandIn s, String id) {
        for (JsonElement e : s.benefits().getAsJsonArray("giveaways"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A giveaway with this device's state, and its closing day (yyyy-MM-dd, UTC). */
    static JsonObject withState(BackendStandIn s, JsonObject giveaway, String device) {
        JsonObject g = giveaway.deepCopy();
        String id = g.get("id").getAsString();
        long now = System.currentTimeMillis() / 1000, end = g.get("end").getAsLong();
        g.addProperty("saved", savedOf(s, device).getOrDefault("g:" + id, false));
        g.addProperty("entered", s.entries.containsKey(id + "|" + device));
        g.addProperty("open", now >= g.get("start").getAsLong() && now <= end);
        g.addProperty("date", java.time.LocalDate.ofEpochDay(end / 86400).toString());
        return g;
    }

    /**
     * /api/giveaways/{id}[/save|/unsave|/entry]: the giveaway with this device's state; save and
     * unsave flip the saved flag; entry tells the device's entry, and DELETE takes it back.
     */
    static Reply giveaway(BackendStandIn s, Request r) {
        String[] parts = r.path.substring("/api/giveaways/".length()).split("/");
        String device = r.get("device_id", "");
        JsonObject g = giveawayOf(s, parts[0]);
        if (g == null) return Reply.error(404, "no such giveaway");
        String action = parts.length > 1 ? parts[1] : "";
        switch (action) {
            case "save": savedOf(s, device).put("g:" + parts[0], true); break;
            case "unsave": savedOf(s, device).remove("g:" + parts[0]); break;
            case "entry":
                if ("DELETE".equals(r.method) && s.entries.remove(parts[0] + "|" + device) == null) return Reply.error(404, "not entered");
                break;
            case "": break;
            default: return Reply.error(404, "no such action: " + action);
        }
        return Reply.ok(BackendStandIn.map("success", true, "item", withState(s, g, device)));
    }

    /** Enters a device in an open giveaway with a valid e-mail address, once. */
    static Reply enter(BackendStandIn s, JsonObject body) {
        String id = required(body, "giveaway_id"), device = required(body, "device_id"), email = required(body, "email");
        JsonObject g = giveawayOf(s, id);
        if (g == null) return Reply.error(404, "no such giveaway");
        if (!withState(s, g, device).get("open").getAsBoolean()) return Reply.error(410, "giveaway is not open");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error(422, "invalid e-mail address");
        if (s.entries.putIfAbsent(id + "|" + device, email) != null) return Reply.error(409, "already entered");
        return Reply.ok(BackendStandIn.map("success", true, "message", "entered"));
    }

    /** The sort orders, the plans the benefits are for and their partners. */
    static Reply benefitFilters(BackendStandIn s) {
        java.util.Set<String> plans = new java.util.TreeSet<>(), partners = new java.util.TreeSet<>();
        for (JsonElement e : s.benefits().getAsJsonArray("benefits")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("plans")) plans.add(p.getAsString());
            partners.add(e.getAsJsonObject().get("partner").getAsString());
        }
        return Reply.ok(BackendStandIn.map("data", BackendStandIn.map("order", java.util.Arrays.asList("recently_added", "expiring_soon"),
                "plan", plans, "providers", partners)));
    }

    /**
     * /api/benefits/{id}[/claim|/save|/unsave]: a benefit's details with this device's state;
     * claim hands out its code (a benefit for a plan waits for the plan), save and unsave flip
     * the saved flag.
     */
    static Reply benefit(BackendStandIn s, Request r) {
        String[] parts = r.path.substring("/api/benefits/".length()).split("/");
        String device = r.get("device_id", "");
        JsonObject b = null;
        for (JsonElement e : s.benefits().getAsJsonArray("benefits"))
            if (e.getAsJsonObject().get("id").getAsString().equals(parts[0])) b = e.getAsJsonObject().deepCopy();
        if (b == null) return Reply.error(404, "no such benefit");
        String key = "b:" + parts[0], action = parts.length > 1 ? parts[1] : "";
        switch (action) {
            case "claim": s.entries.putIfAbsent(key + "|" + device, b.getAsJsonArray("plans").size() == 0 ? "claimed" : "pending"); break;
            case "save": savedOf(s, device).put(key, true); break;
            case "unsave": savedOf(s, device).remove(key); break;
            case "":
                String state = s.entries.getOrDefault(key + "|" + device, "");
                b.addProperty("saved", savedOf(s, device).getOrDefault(key, false));
                b.addProperty("claimed", state.equals("claimed"));
                b.addProperty("pending", state.equals("pending"));
                if (!state.equals("claimed")) b.remove("promo_code");
                String page = "<h1>" + b.get("title").getAsString() + "</h1><p>" + b.get("description").getAsString() + "</p>";
                b.addProperty("html_light", "<body style=\"color:#000;background:#fff\">" + page + "</body>");
                b.addProperty("html_dark", "<body style=\"color:#fff;background:#000\">" + page + "</body>");
                return Reply.ok(b);
            default: return Reply.error(404, "no such action: " + action);
        }
        return Reply.ok(BackendStandIn.map("status", "ok"));
    }

    /** A page of research reports (POST {page, limit, categories}), newest first, and all categories. */
    static Reply research(BackendStandIn s, Request r) {
        JsonObject body = formOrJson(r);
        int page = body.has("page") ? body.get("page").getAsInt() : 1, limit = body.has("limit") ? body.get("limit").getAsInt() : 20;
        String wanted = body.has("categories") ? "," + body.get("categories").getAsString() + "," : ",,";
        List<JsonObject> all = new ArrayList<>();
        java.util.Set<String> categories = new java.util.TreeSet<>();
        for (JsonElement e : s.benefits().getAsJsonArray("research")) {
            JsonObject item = e.getAsJsonObject();
            boolean match = wanted.equals(",,");
            for (JsonElement t : item.getAsJsonArray("tags")) {
                categories.add(t.getAsString());
                match |= wanted.contains("," + t.getAsString() + ",");
            }
            if (match) all.add(item);
        }
        all.sort((a, b) -> b.get("publish_date").getAsString().compareTo(a.get("publish_date").getAsString()));
        int from = Math.min(all.size(), (page - 1) * limit);
        return Reply.ok(BackendStandIn.map("data", all.subList(from, Math.min(all.size(), from + limit)), "categories", categories));
    }

    /** Coinzilla's native ad for a zone: no zone fills here, so the answer names the zone and holds no ad. */
    static Reply coinzillaNative(BackendStandIn s, Request r) {
        String zone = r.get("z", null);
        if (zone == null) return Reply.error(400, "missing zone");
        s.nativeAds.merge(zone, 1, Integer::sum);
        return Reply.ok(BackendStandIn.map("zone", zone));
    }

    /** The token's app details and, with details=true, the topics alerts are sent to for it. */
    static Reply iidInfo(BackendStandIn s, Request r) {
        String token = r.path.substring("/iid/info/".length());
        if (token.isEmpty()) return Reply.error(400, "missing token");
        Map<String, Object> info = BackendStandIn.map("application", "com.oblabex.cryptocyrrency", "scope", "*",
                "authorizedEntity", "0", "platform", "ANDROID");
        if (Boolean.parseBoolean(r.get("details", "false"))) {
            Map<String, Object> topics = new LinkedHashMap<>();
            for (JsonObject a : s.alerts.values())
                if (a.get("token").getAsString().equals(token))
                    topics.put("alerts_" + a.get("coin_slug").getAsString(), BackendStandIn.map("addDate", a.get("created").getAsLong()));
            info.put("rel", BackendStandIn.map("topics", topics));
        }
        return Reply.ok(info);
    }
}
