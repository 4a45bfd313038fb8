/*
 * The gas tracker of the backend stand-in (see BackendStandIn): the Ethereum gas prices from
 * low to high, each with the US-dollar cost of a plain transfer (21000 gas) and its wait, and the
 * cost of common actions at each price. The prices in gwei and the actions' gas come from
 * data/gas.json; the prices drift with the time of day and the costs follow the ether price.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendStandIn.Reply;

final class GasRoutes {

    private GasRoutes() {
    }

    static void register(BackendStandIn s) throws IOException {
        JsonObject gas;
        try (InputStreamReader r = new InputStreamReader(GasRoutes.class.getResourceAsStream("data/gas.json"), StandardCharsets.UTF_8)) {
            gas = JsonParser.parseReader(r).getAsJsonObject();
        }
        s.route("/api/gas-fees", r -> gasFees(s, gas));
    }

    static String usd(double amount) {
        return String.format(Locale.ROOT, "%.4f", amount);
    }

    static Reply gasFees(BackendStandIn s, JsonObject gas) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject eth = s.coin("ethereum");
        double ethUsd = s.usdAt(eth, now);
        double drift = 1 + 0.25 * Math.sin(now / 5400.0);
        List<Double> gwei = new ArrayList<>();
        List<Object> prices = new ArrayList<>();
        for (JsonElement e : gas.getAsJsonArray("speeds")) {
            JsonObject speed = e.getAsJsonObject();
            double g = Math.round(speed.get("gwei").getAsDouble() * drift * 10) / 10.0;
            gwei.add(g);
            prices.add(BackendStandIn.map("gwei", g, "usdCost", usd(g * 1e-9 * 21000 * ethUsd),
                    "waitSeconds", speed.get("wait_seconds").getAsDouble()));
        }
        List<Object> items = new ArrayList<>();
        for (JsonElement e : gas.getAsJsonArray("actions")) {
            JsonObject a = e.getAsJsonObject();
            double units = a.get("gas").getAsDouble();
            items.add(BackendStandIn.map("action", a.get("action").getAsString(),
                    "low", usd(gwei.get(0) * 1e-9 * units * ethUsd),
                    "average", usd(gwei.get(1) * 1e-9 * units * ethUsd),
                    "high", usd(gwei.get(gwei.size() - 1) * 1e-9 * units * ethUsd)));
        }
        return Reply.ok(BackendStandIn.map("data", BackendStandIn.map("gasPrices", prices, "items", items)));
    }
}
