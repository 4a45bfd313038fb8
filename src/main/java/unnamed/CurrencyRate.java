/*
 * Stores exchange rates in Realm, one row per symbol, and refreshes them from two network
 * services. fetchCryptoRatesFor stores each coin's rate as the reciprocal of its USD price.
 * fetchFiatRates stores each value in the response body exactly as given. Each fetch is throttled
 * by its own timestamp in Prefs: 10 minutes for crypto and 4 hours for fiat. getRateFor reads the
 * stored rows back, and USD, stablecoins and unknown symbols all resolve to 1.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.oblabex.cryptocyrrency.app.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.realm.annotations.PrimaryKey;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrencyRate extends io.realm.RealmObject {

    /**
     * Symbol is the primary key, so copyToRealmOrUpdate overwrites an existing row with the same
     * symbol instead of adding a duplicate.
     */
    @PrimaryKey
    private String symbol;
    /**
     * For crypto rows this is coins per one USD, for example 0.00002 for a coin priced at 50000
     * USD.
     */
    private double rate;
    private boolean isCrypto;

    /**
     * Realm needs a public no-argument constructor; the defaults are an empty symbol, rate 1 and
     * not crypto.
     */
    public CurrencyRate() {
        setSymbol("");
        setRate(1);
        setCrypto(false);
    }

    public CurrencyRate(String symbol, double rate, boolean isCrypto) {
        setSymbol(symbol);
        setRate(rate);
        setCrypto(isCrypto);
    }
    public CurrencyRate(String symbol, double rate) {
        setSymbol(symbol);
        setRate(rate);
        setCrypto(false);
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setCrypto(boolean crypto) {
        isCrypto = crypto;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isCrypto() {
        return isCrypto;
    }

    public double getRateValue(){
        return getRate();
    }

    /**
     * Opens and closes the default Realm on every call, so the caller needs no open instance.
     */
    public static boolean exists(String symbol) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        boolean exists = realm.where(CurrencyRate.class).equalTo("symbol",
                symbol).count() > 0L;
        realm.close();
        return exists;
    }

    /**
     * Both fields must match, so a symbol stored with the other isCrypto flag gives false.
     */
    public static boolean existsCrypto(String symbol, boolean isCrypto) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        boolean exists = realm.where(CurrencyRate.class).equalTo("symbol",
                symbol).equalTo("isCrypto", isCrypto).count() > 0L;
        realm.close();
        return exists;
    }

    /**
     * USD and stablecoins return without touching Realm, and a symbol with no stored row also
     * gives 1, so a missing rate looks the same as parity.
     */
    public static double getRateFor(String symbol) {
        if (symbol.equals("USD")){
            return 1;
        } else if (ChainUiUtils.isStablecoin(symbol)){
            return 1;
        } else {
            io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
            CurrencyRate currencyRate = realm.where(CurrencyRate.class).equalTo("symbol", symbol).findFirst();
            // The value is read before close because a managed Realm object can't be read after
            // its Realm closes.
            double rateVal = (currencyRate != null) ? currencyRate.getRateValue() : 1D;
            realm.close();
            return rateVal;
        }
    }

    public static void fetchCryptoRates(ChainUiUtils.Callback callback){
        // Passes forced as false, so this call obeys the 10 minute throttle.
        fetchCryptoRatesFor(false, new String[]{"bitcoin", "ethereum"}, new String[]{"BTC", "ETH"}, callback);
    }

    public static void fetchCryptoRatesFor(final boolean forced, final String[] cryptoIds, final String[] cryptoSymbols, final ChainUiUtils.Callback callback){
        long lastUpdate = Prefs.getLong("fxCryptoLastUpdate", 0);
        long now = System.currentTimeMillis();

        // The callback still runs when the throttle skips the fetch; with lastUpdate 0 the check
        // always passes and the fetch runs.
        if (!forced && now -lastUpdate < TimeUnit.MINUTES.toMillis(10)){
            if (callback!= null)  callback.onComplete();
            return;
        }

        if (NetworkStatus.isConnected()) {
            // The ids are joined with commas, for example "bitcoin,ethereum", and prices are
            // requested against "usd".
            App.appRoot.getCryptoPriceService().getPrices(TextUtils.join(",", cryptoIds), "usd").enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                    if (response.isSuccessful() && response.body() != null) {

                        List<CurrencyRate> cryptoRates = new ArrayList<>();

                        // cryptoIds and cryptoSymbols are paired by index, so cryptoSymbols must
                        // be at least as long. An id missing from the body, or one without a "usd"
                        // field, is skipped.
                        for (int i = 0; i < cryptoIds.length; i++) {
                            if (response.body().has(cryptoIds[i])) {
                                JsonObject idObj = response.body().getAsJsonObject(cryptoIds[i]);
                                if (idObj != null && idObj.has("usd")) {
                                    // A price of 2000 USD is stored as 1 / 2000 = 0.0005.
                                    cryptoRates.add(new CurrencyRate(cryptoSymbols[i], 1 / idObj.get("usd").getAsDouble(), true));
                                }
                            }
                        }

                        final io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                        realm.executeTransaction(r -> r.copyToRealmOrUpdate(cryptoRates));
                        realm.close();
                        // The timestamp is written only after a successful response with a body,
                        // so a failed request is retried on the next call.
                        Prefs.putLong("fxCryptoLastUpdate", System.currentTimeMillis());
                    }

                    // This runs whether or not rates were stored, so the caller always gets a
                    // completion.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public static void fetchFiatRates(final ChainUiUtils.Callback callback){
        long lastUpdate = Prefs.getLong("fxLastUpdate", 0);
        final long now = System.currentTimeMillis();
        // The callback is called here without a null check, so callback must be non-null for this
        // method.
        if ( now -lastUpdate < TimeUnit.HOURS.toMillis(4)){
            callback.onComplete();
            return;
        }

        if (NetworkStatus.isConnected()) {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // The API key is whatever remote config value is active; no remote config fetch
            // happens here.
            App.appRoot.getFiatRateService().getFxRates(remoteConfig.getString("data_v2_api_key"))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // An empty or missing body stores nothing and, as after a failure,
                            // calls the callback only if some earlier fetch had succeeded.
                            if (response.body() != null && response.body().size() > 0) {

                                List<CurrencyRate> rates = new ArrayList<CurrencyRate>();

                                // Each key becomes a non-crypto symbol, and getAsDouble throws if
                                // a value isn't a single number.
                                for(Map.Entry<String, JsonElement> entry : response.body().entrySet()) {
                                    rates.add(new CurrencyRate(entry.getKey(), entry.getValue().getAsDouble()));
                                }

                                io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                                realm.executeTransaction(r -> r.copyToRealmOrUpdate(rates));
                                realm.close();

                                // The saved time is now, captured before the request, not the time
                                // the response arrived.
                                Prefs.putLong("fxLastUpdate", now);
                                callback.onComplete();
                            } else if (Prefs.getLong("fxLastUpdate", 0) > 0) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            t.printStackTrace();
                            if (Prefs.getLong("fxLastUpdate", 0) > 0) {
                                callback.onComplete();
                            }
                        }
                    });
        } else {
            // Offline, the callback completes at once even if no rates were ever stored, unlike
            // the failure path.
            callback.onComplete();
        }
    }
}
