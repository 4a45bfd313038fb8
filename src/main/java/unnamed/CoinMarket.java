/*
 * Realm-stored entry for one exchange, holding its names and a list of ExchangeMarket pairs, plus
 * static loaders that build display lists of strings. Each loader runs as a task submitted to
 * BackgroundExecutor through runInBackground, takes its Realm from Realm.getDefaultInstance, closes it and then
 * calls the callback from inside that task. Favorites get a star and are moved to the front of the
 * list.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblabex.cryptocyrrency.app.App;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinMarket extends RealmObject {

    private String exchangeName;
    private String displayName;
    private RealmList<ExchangeMarket> pairs;

    public CoinMarket() {
        // New objects start with blank names and an empty pairs list, so getPairs does not return
        // null unless setPairs is given null.
        this.setExchangeNameValue("");
        this.setDisplayNameValue("");
        this.setPairs(new RealmList<>());
    }

    public String getExchangeName() {
        return getExchangeNameValue();
    }

    public void setExchangeName(String exchangeName) {
        setExchangeNameValue(exchangeName);
    }

    public String getDisplayName() {
        return getDisplayNameValue();
    }

    public void setDisplayName(String displayName) {
        setDisplayNameValue(displayName);
    }

    public RealmList<ExchangeMarket> getPairs() {
        return getPairsList();
    }

    public void setPairs(RealmList realmList) {
        this.pairs = realmList;
    }

    public void sortPairs() {
        // Sorts the stored list in place, ascending by compareTo on each getBaseCurrency value.
        Collections.sort((List<ExchangeMarket>) this.getPairsList(), (o1, o2) -> o1.getBaseCurrency()
            .compareTo(o2.getBaseCurrency()));
    }

    public interface ResultCallback {
        void onResult(List<String> list);
    }

    public static void loadExchangeNames(ResultCallback callback) {
        runInBackground(() -> {
            List<String> displayStrings = new ArrayList<>();
            List<String> exchangeNames = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            List<CoinMarket> coinMarkets = realm.where(CoinMarket.class)
                .findAll();
            if (coinMarkets != null) {
                for (CoinMarket coinMarket : coinMarkets) {
                    exchangeNames.add(coinMarket.getExchangeName());
                }
            }
            // Names are sorted ignoring case before favorites are moved, e.g. c, A, b becomes A,
            // b, c.
            Collections.sort(exchangeNames, String::compareToIgnoreCase);
            for (String exchangeName : exchangeNames) {
                // A non-null result for this exchange in FavoritePair inserts the entry at index
                // 0, so favorites come first but in reverse order: with A and c favorited the list
                // ends as c, A, b. For non-subscribers a lock symbol is added to every entry.
                if (realm.where(FavoritePair.class)
                    .equalTo("exchangeName", exchangeName)
                    .findFirst() != null) {
                    displayStrings.add(0, (BillingUtils.isSubscribed() ? "★ " : "★ 🔒 ") + exchangeName);
                } else {
                    displayStrings.add((BillingUtils.isSubscribed() ? "" : "🔒 ") + exchangeName);
                }
            }
            // The Realm is closed before the callback runs, so the callback gets plain strings
            // only, never Realm objects.
            realm.close();
            callback.onResult(displayStrings);
        });
    }

    public static void loadPairsForExchange(String exchangeName, ResultCallback callback) {
        runInBackground(() -> {
            List<String> displayStrings = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            CoinMarket coinMarket = realm.where(CoinMarket.class)
                .equalTo("exchangeName", exchangeName)
                .findFirst();
            // An unknown exchange name yields an empty list; the callback still runs.
            if (coinMarket != null) {
                for (ExchangeMarket exchangeMarket : coinMarket.getPairs()) {
                    // Favorites are matched on both base currency and exchange name and go to the
                    // front with a star, again in reverse of their stored order.
                    if (realm.where(FavoritePair.class)
                        .equalTo("baseCurrency", exchangeMarket.getBaseCurrency())
                        .equalTo("exchangeName", exchangeName)
                        .findFirst() != null) {
                        displayStrings.add(0, "★ " + exchangeMarket.getBaseCurrency());
                    } else {
                        displayStrings.add(exchangeMarket.getBaseCurrency());
                    }
                }
            }
            realm.close();
            callback.onResult(displayStrings);
        });
    }

    public static void loadPairsForBase(String exchangeName, String selectedBase, ResultCallback callback) {
        runInBackground(() -> {
            List<String> displayStrings = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            List<PairTicker> pairTickers = realm.where(PairTicker.class)
                .equalTo("pair.base", selectedBase)
            .equalTo("pair.exchange.exchangeName", exchangeName)
            .findAll();
            // Each quote currency for the chosen base and exchange is listed; a favorite must
            // match exchange, base and quote together.
            for (PairTicker pairTicker : pairTickers) {
                if (realm.where(FavoritePair.class)
                    .equalTo("exchangeName", exchangeName)
                    .equalTo("baseCurrency", selectedBase)
                    .equalTo("quoteCurrency", pairTicker.getQuoteCurrency())
                    .findFirst() != null) {
                    displayStrings.add(0, "★ " + pairTicker.getQuoteCurrency());
                } else {
                    displayStrings.add(pairTicker.getQuoteCurrency());
                }
            }
            realm.close();
            callback.onResult(displayStrings);

        });
    }

    public static void runInBackground(ChainUiUtils.Callback callback) {
        BackgroundExecutor.getInstance().submit(() -> {
            // A null callback makes the task a no-op; the task returns null because it produces no
            // value.
            if (callback != null) {
                callback.onComplete();
            }
            return null;
        });
    }

    /**
     * Brings the stored exchanges up to date, then runs the callback on the background thread (a
     * null callback: nothing more). When none are stored, or they are a day old, the exchanges
     * server gives each exchange with its markets (base currencies) and their quote currencies;
     * these replace the stored ones. A failed request keeps what is stored.
     */
    public static void prepare(ChainUiUtils.Callback callback) {
        Realm realm = Realm.getDefaultInstance();
        boolean stored = realm.where(CoinMarket.class).count() > 0;
        realm.close();
        if (stored && System.currentTimeMillis() - AppPrefs.getInstance().getExchangesLastUpdate() < TimeUnit.DAYS.toMillis(1)) {
            runInBackground(callback);
            return;
        }
        App.appRoot.getExchangeApi().getExchanges(Prefs.getCurrency()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null && response.body().has("Data")) {
                    JsonObject data = response.body().getAsJsonObject("Data");
                    runInBackground(() -> {
                        store(data);
                        if (callback != null) callback.onComplete();
                    });
                } else {
                    runInBackground(callback);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                runInBackground(callback);
            }
        });
    }

    /** Runs the callback on the main thread once the stored exchanges are up to date. */
    public static void runOnLoad(ChainUiUtils.Callback callback) {
        prepare(() -> MainThread.post(callback::onComplete));
    }

    private static void store(JsonObject data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.delete(PairTicker.class);
            r.delete(ExchangeMarket.class);
            r.delete(CoinMarket.class);
            for (String name : data.keySet()) {
                CoinMarket exchange = new CoinMarket();
                exchange.setExchangeName(name);
                exchange.setDisplayName(data.getAsJsonObject(name).get("Name").getAsString());
                JsonObject pairs = data.getAsJsonObject(name).getAsJsonObject("Pairs");
                for (String base : pairs.keySet()) {
                    ExchangeMarket market = new ExchangeMarket(base, exchange);
                    for (JsonElement quote : pairs.getAsJsonArray(base)) {
                        market.getPairs().add(new PairTicker(market, quote.getAsString()));
                    }
                    exchange.getPairs().add(market);
                }
                r.copyToRealm(exchange);
            }
        });
        realm.close();
        AppPrefs.getInstance().setExchangesLastUpdate(System.currentTimeMillis());
    }

    public String getExchangeNameValue() {
        return exchangeName;
    }

    public void setExchangeNameValue(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public String getDisplayNameValue() {
        return displayName;
    }

    public void setDisplayNameValue(String displayName) {
        this.displayName = displayName;
    }

    public RealmList getPairsList() {
        return pairs;
    }
}
