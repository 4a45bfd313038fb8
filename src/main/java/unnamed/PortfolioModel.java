/*
 * Keeps a stored portfolio of manual coins, wallets and exchange connections, each holding
 * CoinEntity balances, and derives its totals from them. refreshAll runs the wallet sync, then the
 * exchange sync inside its callback, then recalculate, and hands the collected error texts to the
 * caller. Both syncs pick entries whose lastSync is older than an interval from remote config, zip
 * the API calls on the io scheduler and apply the results on the main thread inside a write
 * transaction. recalculate prices every coin and writes totals and weighted changes back to the
 * fields. Mutators that open no transaction need the caller's write transaction when the object is
 * managed.
 */
package unnamed;

import com.oblabex.cryptocyrrency.app.App;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortfolioModel extends RealmObject {

    private String name;
    /**
     * Set by recalculate to the summed current value of every priced coin whose slug is not in
     * selected.
     */
    private double invested;
    /**
     * recalculate stores the value-weighted 1h change here, not a money amount; change receives
     * the 24h and profit the 7d weighting.
     */
    private double value;
    private double change;
    private double profit;
    private boolean visible;
    private boolean favorite;
    private RealmList<Wallet> wallets;
    private RealmList<Connection> exchanges;
    private RealmList<CoinEntity> coins;
    /**
     * Slugs kept out of totals and weights in recalculate, though their coins still get a value;
     * toggled by toggleSelectedSlug.
     */
    private RealmList<String> selected;

    /**
     * Fills every list with an empty unmanaged RealmList so a new object's getters return empty
     * lists rather than null.
     */
    public PortfolioModel() {
        setName("");
        setInvested(0.0);
        setValue(0.0);
        setChange(0.0);
        setProfit(0.0);
        setVisible(false);
        setFavorite(false);
        setWallets(new RealmList<>());
        setExchanges(new RealmList<>());
        setCoins(new RealmList<>());
        setSelected(new RealmList<>());
    }
    /**
     * Runs the default constructor first so the lists exist before the name is set.
     */
    public PortfolioModel(String name) {
        this();
        setName(name);
    }

    /**
     * Receives the messages from failed syncs in refreshAll; the list is empty when both syncs
     * reported success.
     */
    public interface ListCallback {
        void onList(List<String> errors);
    }

    /**
     * Receives a sync outcome: a success flag plus error text, empty on success and concatenated
     * across failed entries otherwise.
     */
    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisibleFlag(boolean isVisible) {
        setVisible(isVisible);
    }

    public double getProfit() {
        return this.profit;
    }

    public void setFavorite(boolean value) {
        this.favorite = value;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setInvested(double value) {
        this.invested = value;
    }

    public double getInvested() {
        return this.invested;
    }

    public void setFavoriteFlag(boolean value) {
        setFavorite(value);
    }

    public String getDisplayName() {
        return getName();
    }

    public double getCurrentInvested() {
        return getInvested();
    }

    public void setInvestedFromTotals(double invested) {
        setInvested(invested);
    }

    /**
     * A multichain address is stored as one Wallet per chain, so distinct("address") keeps one of
     * them; an address on two chains appears once, after all single-chain wallets. The result is a
     * fresh list, so adding to it changes nothing stored.
     */
    public RealmList<Wallet> getWalletsSorted() {
        RealmResults<Wallet> obtainedWallets = getWallets().where().equalTo("isMultichain", false).findAll();
        RealmResults<Wallet> obtainedMultichains = getWallets().where().equalTo("isMultichain", true).distinct("address").findAll();
        RealmList<Wallet> totalWallets = new RealmList<>();
        totalWallets.addAll(obtainedWallets);
        totalWallets.addAll(obtainedMultichains);
        return totalWallets;
    }

    public double getCurrentValue() {
        return getValue();
    }

    public double getCurrentChange() {
        return getChange();
    }

    public double getCurrentProfit() {
        return getProfit();
    }

    public RealmList<Connection> getExchangeList() {
        return getExchanges();
    }

    public RealmList<CoinEntity> getCoinList() {
        return getCoins();
    }

    public RealmList<Wallet> getWalletList() {
        return getWallets();
    }

    public RealmList<String> getSelectedSlugs() {
        return getSelected();
    }

    /**
     * Only the three lists are checked; selected is ignored, and a wallet or connection without
     * coins still makes the portfolio non-empty.
     */
    public boolean isEmpty() {
        return getWallets().isEmpty() && getExchanges().isEmpty() && getCoins().isEmpty();
    }

    public boolean isFavoriteFlag() {
        return isFavorite();
    }

    public String getName() {
        return this.name;
    }

    public double getValue() {
        return this.value;
    }

    public double getChange() {
        return this.change;
    }

    public RealmList<CoinEntity> getCoins() {
        return this.coins;
    }



    public boolean isShown() {
        return isVisible();
    }

    public RealmList<Wallet> getWallets() {
        return this.wallets;
    }

    public RealmList<Connection> getExchanges() {
        return this.exchanges;
    }

    public RealmList<String> getSelected() {
        return this.selected;
    }




    /**
     * Adds nothing when a connection with the same type and exchangeID exists, so repeated calls
     * don't create duplicates.
     */
    public void addExchange(int type, String exchangeId, String value1, String value2, String value3, String value4,
            String value5, String value6, String value7, String value8, String value9) {
        if (getExchanges().where().equalTo("type", type).equalTo("exchangeID", exchangeId).findFirst() == null) {
            getExchanges().add(new Connection(type, exchangeId, value1, value2, value3, value4, value5, value6, value7, value8, value9));
        }
    }

    /**
     * Coins are deleted and the connection unlinked before it is deleted, because a deleted Realm
     * object can no longer be read, which would leave its coin list unreachable.
     */
    public void removeExchange(int type, String exchangeId) {
        Connection connection = getExchanges().where().equalTo("type", type).equalTo("exchangeID", exchangeId).findFirst();
        if (connection != null) {
            connection.getCoins().deleteAllFromRealm();
            getExchanges().remove(connection);
            connection.deleteFromRealm();
        }
    }

    /**
     * Only touches the manual coin list; a coin with the same slug inside a wallet or connection
     * is left alone.
     */
    public void removeCoin(String slug) {
        CoinEntity coinEntity = getCoins().where().equalTo("coinSlug", slug).findFirst();
        if (coinEntity != null) {
            getCoins().remove(coinEntity);
            coinEntity.deleteFromRealm();
        }
    }

    /**
     * Opens its own write transaction, so it must not be called from inside one.
     */
    public void toggleSelectedSlug(String nomicsSlug) {
        getRealm().executeTransaction((Realm r) -> {
            if (getSelected().contains(nomicsSlug)) {
                removeSlug(nomicsSlug);
            }
            else {
                getSelected().add(nomicsSlug);
            }
        });
    }

    /**
     * Opens no transaction; toggleSelectedSlug calls it within its own, and other callers must
     * supply one.
     */
    public void removeSlug(String nomicsSlug) {
        getSelected().remove(nomicsSlug);
    }






    /**
     * Builds totals in two passes inside one transaction: the first sets each coin's value and
     * sums values per slug, the second weights each slug's changes by its share of the total.
     */
    public void recalculate() {
        // Skips the work on a deleted or otherwise invalid object.
        if (isValid()) {
            String currencySymbol = Prefs.getCurrency();
            // A one-element array so the transaction lambda can add to the total.
            double[] totalInvested = {0d};
            Map<String, Double> valuePerCoin = new HashMap<>();
            Map<String, Double> change1hPerCoin = new HashMap<>();
            Map<String, Double> change24hPerCoin = new HashMap<>();
            Map<String, Double> change7dPerCoin = new HashMap<>();
            getRealm().copyFromRealm(getAllCoins());
            getRealm().executeTransaction((Realm r) -> {
                for (CoinEntity coinEntity : getAllCoins()) {
                    // A coin whose slug is in selected is still priced, but kept out of every
                    // total and weight.
                    boolean removed = getSelected().contains(coinEntity.getCoinSlug());
                    CoinInfo coinInfo = r.where(CoinInfo.class).equalTo("slug", coinEntity.getCoinSlug()).findFirst();
                    if (coinInfo != null) {
                        // Price in the chosen currency times the held amount.
                        double currentPrice = coinInfo.getPrice(ChainUiUtils.toSupportedCurrency(currencySymbol), currencySymbol) * coinEntity.getAmount();
                        coinEntity.setValue(currentPrice);
                        if (!removed) {
                            totalInvested[0] = totalInvested[0] + currentPrice;
                            // Coins of one slug from several sources are summed: 1 unit in a
                            // wallet and 2 on an exchange at price 10 give 30 for that slug.
                            double totalPrice = valuePerCoin.containsKey(coinEntity.getCoinSlug()) ? valuePerCoin.get(coinEntity.getCoinSlug()) : 0;
                            valuePerCoin.put(coinEntity.getCoinSlug(), totalPrice + currentPrice);
                            // Only the first coin seen per slug sets the change entries; all coins
                            // of a slug read the same CoinInfo row.
                            if (!change1hPerCoin.containsKey(coinEntity.getCoinSlug())) {
                                change1hPerCoin.put(coinEntity.getCoinSlug(), (double) coinInfo.getChange1h());
                            }
                            if (!change24hPerCoin.containsKey(coinEntity.getCoinSlug())) {
                                change24hPerCoin.put(coinEntity.getCoinSlug(), (double) coinInfo.getChange24h());
                            }
                            if (!change7dPerCoin.containsKey(coinEntity.getCoinSlug())) {
                                change7dPerCoin.put(coinEntity.getCoinSlug(), (double) coinInfo.getChange7d());
                            }
                        }
                    }
                    else if (CurrencyRate.existsCrypto(coinEntity.getCoinSlug(), false)) {
                        double currentPrice = ((coinEntity.getAmount()/ CurrencyRate.getRateFor(coinEntity.getCoinSlug())) * CurrencyRate.getRateFor(currencySymbol));
                        coinEntity.setValue(currentPrice);
                        if (!removed) {
                            totalInvested[0] = totalInvested[0] + coinEntity.getValue();
                        }
                    }
                }
                // Must be set before the weighting loop, which reads it back through
                // getCurrentInvested.
                setInvestedFromTotals(totalInvested[0]);

                double weightedChange1h = 0;
                double weightedChange24h = 0;
                double weightedChange7d = 0;

                // Each key in valuePerCoin was added together with its three change entries, so
                // the map lookups below find a value.
                for (Map.Entry<String, Double> entry : valuePerCoin.entrySet()) {
                    // A zero total gives weight 0 instead of dividing by zero. Example: slugs
                    // worth 30 and 70 with 24h changes 10 and -5 give 0.3 * 10 + 0.7 * -5 = -0.5.
                    double investmentPercentage = getCurrentInvested() == 0 ? 0 : (valuePerCoin.get(entry.getKey()) / getCurrentInvested());
                    weightedChange1h = weightedChange1h + (change1hPerCoin.get(entry.getKey()) * investmentPercentage);
                    weightedChange24h = weightedChange24h + (change24hPerCoin.get(entry.getKey()) * investmentPercentage);
                    weightedChange7d = weightedChange7d + (change7dPerCoin.get(entry.getKey()) * investmentPercentage);
                }

                // The 1h, 24h and 7d weighted changes go into value, change and profit
                // respectively.
                setValueFromTotals(weightedChange1h);
                setChangeFromTotals(weightedChange24h);
                setProfitFromTotals(weightedChange7d);

            });

        }
    }

    public void setValueFromTotals(double currentValue) {
        setValue(currentValue);
    }
    public void setChangeFromTotals(double currentChange) {
        setChange(currentChange);
    }

    public void setProfitFromTotals(double currentProfit) {
        setProfit(currentProfit);
    }

    public void setNameFrom(String name) { setName(name); }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setChange(double value) {
        this.change = value;
    }

    public void setProfit(double value) {
        this.profit = value;
    }

    public void setWallets(RealmList<Wallet> value) {
        this.wallets = value;
    }

    public void setExchanges(RealmList<Connection> value) {
        this.exchanges = value;
    }

    public void setCoins(RealmList<CoinEntity> value) {
        this.coins = value;
    }

    public void setSelected(RealmList<String> value) {
        this.selected = value;
    }

    /**
     * Deletes the objects in all three lists and then this portfolio; needs a write transaction,
     * and the object is invalid afterwards.
     */
    public void clearAll() {
        getWallets().deleteAllFromRealm();
        getExchanges().deleteAllFromRealm();
        getCoins().deleteAllFromRealm();
        deleteFromRealm();
    }

    /**
     * The exchange sync starts only inside the wallet sync's callback, so recalculate and the
     * listener run after both have finished, whatever their outcome.
     */
    public void refreshAll(PortfolioModel.ListCallback listener) {
        List<String> errors = new ArrayList<>();
        // An empty wallet name and a null request make the wallet sync pick its own stale wallets.
        this.refreshWalletsRemote("", null, ((isSyncSuccess, errorMessage) -> {
            if (!isSyncSuccess) {
                errors.add(errorMessage);
            }
            this.refreshWallets(null, (isSyncSuccess2, errorMessage2) -> {
                if (!isSyncSuccess2) {
                    errors.add(errorMessage2);
                }
                recalculate();
                listener.onList(errors);
            });
        }));
    }

    /**
     * With a null request, builds one sync call per stale connection; otherwise sends only the
     * given request. When there is nothing to send, the listener gets success at once.
     */
    public void refreshWallets(Observable<Response<SyncResult>> exchangeRequest, PortfolioModel.ResultCallback listener) {
        List<Observable<Response<SyncResult>>> exchangesRequests = new ArrayList<>();

        if (isValid()) {
            if (exchangeRequest == null) {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                long syncTimeMs = remoteConfig.getLong("portfolio_exchanges_update_rate_ms");
                // where() queries need a managed list, hence the isManaged check.
                if (getExchanges().isManaged() && !getExchanges().isEmpty()) {
                    // Stale means lastSync before now minus the interval: with an interval of
                    // 60000 and now at 1000000, connections last synced before 940000 are chosen.
                    RealmResults<Connection> exchangesImportedIndividually = getExchanges().where().lessThan("lastSync", System.currentTimeMillis() - syncTimeMs).findAll();

                    if (!exchangesImportedIndividually.isEmpty()) {
                        // A transaction is needed because setLastSync writes to each connection.
                        getRealm().executeTransaction((Realm r) -> {
                            for (Connection connection : exchangesImportedIndividually) {
                                List<String> arguments = new ArrayList<>();
                                arguments.add(connection.getCredential1());
                                arguments.add(connection.getCredential2());
                                arguments.add(connection.getCredential3());
                                arguments.add(connection.getCredential4());
                                arguments.add(connection.getCredential5());
                                arguments.add(connection.getCredential6());
                                arguments.add(connection.getCredential7());
                                // The seven entries are read back by position after
                                // prepareArguments, so the list must still hold them in order.
                                SyncHelper.prepareArguments(App.getAppContext(), arguments);
                                exchangesRequests.add(App.appRoot.getApi().syncExchange(remoteConfig.getString("apikey"), connection.getExchangeId(), connection.getType(), arguments.get(0), arguments.get(1), arguments.get(2), arguments.get(3), arguments.get(4), arguments.get(5), arguments.get(6)));
                                // lastSync is stamped when the request is built, so a failed call
                                // also waits a full interval before it is retried.
                                connection.setLastSync(System.currentTimeMillis());
                            }
                        });
                    }
                }
            }
            else {
                exchangesRequests.add(exchangeRequest);
            }
        }
        if (!exchangesRequests.isEmpty()) {
            DisposableObserver<List<SyncResult>> syncResultsObserver = new DisposableObserver<List<SyncResult>>() {
                @Override
                public void onNext(List<SyncResult> syncResults) {
                    boolean[] isSyncSuccess = new boolean[]{false};
                    String[] errorMessage = new String[]{""};

                    // An empty result list, or a portfolio deleted meanwhile, is reported as
                    // failure with an empty message.
                    if (!syncResults.isEmpty() && isValid()) {
                        isSyncSuccess[0] = true;
                        // applyExchangeInputs skips errored results itself; the loop after it only
                        // builds the outcome, with an empty error string meaning success.
                        applyExchangeInputs(syncResults);
                        for (SyncResult syncResult : syncResults) {
                            if (!syncResult.error.equals("")) {
                                isSyncSuccess[0] = false;
                                // Failures are appended without a separator, each as exchange id,
                                // a space and the error.
                                errorMessage[0] = errorMessage[0] + syncResult.exchangeId + " " + syncResult.error;
                            }
                        }
                    }

                    listener.onResult(isSyncSuccess[0], errorMessage[0]);
                    // Disposed after the first result, since zip emits once for the whole batch.
                    dispose();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    listener.onResult(false, e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            };
            // zip waits for every request and hands all responses over at once; responses without
            // a body, such as unsuccessful HTTP replies in Retrofit, are dropped without adding an
            // error.
            Observable.zip(exchangesRequests, responses -> {
                List<SyncResult> syncResults = new ArrayList<>();
                for (Object item : responses) {
                    Response<SyncResult> response = (Response<SyncResult>) item;
                    if (response != null && response.body() != null) {
                        syncResults.add(response.body());
                    }
                }
                return syncResults;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(syncResultsObserver);
            return;
        }
        else {
            listener.onResult(true, "");
        }

    }

    /**
     * For each result without error, replaces the matching connection's coins with its balances. A
     * key is kept if it matches a CoinInfo slug or is among CoinRegistry's symbols; other keys are
     * dropped.
     */
    public void applyExchangeInputs(List<SyncResult> syncList) {
        getRealm().executeTransaction((Realm r) -> {
            for (SyncResult syncResult : syncList) {
                if (syncResult.error.equals("")) {
                    Connection connection = getExchanges().where().equalTo("type", syncResult.type).equalTo("exchangeID", syncResult.exchangeId).findFirst();
                    if (connection != null) {
                        connection.getCoins().deleteAllFromRealm();
                        for (Map.Entry<String, Double> entry : syncResult.balances.entrySet()) {
                            CoinInfo coinInfo = r.where(CoinInfo.class).equalTo("slug", entry.getKey()).findFirst();
                            if (coinInfo != null) {
                                // The second argument is 2 for exchange coins, 1 for wallet coins
                                // in updateWalletCoin and 0 for manual coins in updateCoinBalance.
                                connection.getCoins().add(new CoinEntity(coinInfo.getSlug(), 2, connection.getExchangeId(), connection.getName(), entry.getValue()));
                            } else if (CoinRegistry.getAllSymbols().contains(entry.getKey())) {
                                connection.getCoins().add(new CoinEntity(entry.getKey(), 2, connection.getExchangeId(), connection.getName(), entry.getValue()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the amount of the first manual coin with this slug, or adds one with source "manual";
     * needs the caller's write transaction.
     */
    public void updateCoinBalance(String slug, double value) {
        CoinEntity coinEntity = getCoins().where().equalTo("coinSlug", slug).findFirst();
        if (coinEntity != null) {
            coinEntity.setAmount(value);
        }
        else {
            getCoins().add(new CoinEntity(slug, 0, "manual", "", value));
        }
    }

    /**
     * Works like refreshWallets but for wallets; walletName becomes the label of coins created
     * from the results.
     */
    public void refreshWalletsRemote(String walletName, Observable<Response<WalletSyncResult>> walletRequest, PortfolioModel.ResultCallback listener) {
        List<Observable<Response<WalletSyncResult>>> walletsRequests = new ArrayList<>();

        if (isValid()) {
            if (walletRequest == null) {
                if (!getWallets().isEmpty()) {
                    // The transaction runs on a separate default Realm instance, closed by
                    // try-with-resources, so it only covers these wallet writes when the portfolio
                    // belongs to the default Realm on this thread.
                    try (Realm r = Realm.getDefaultInstance()) {
                        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                        long syncTimeMs = remoteConfig.getLong("portfolio_wallets_update_rate_ms");
                        r.executeTransaction((Realm r2) -> {
                            // Each stale single-chain wallet gets its own request for its
                            // coinSlug.
                            RealmResults<Wallet> managedWallets = getWallets().where().equalTo("isMultichain", false).lessThan("lastSync", System.currentTimeMillis() - syncTimeMs).findAll();
                            for (Wallet wallet : managedWallets) {
                                walletsRequests.add(App.appRoot.getApi().syncWallet(remoteConfig.getString("apikey"), wallet.getCoinSlug(), wallet.getAddress()));
                                wallet.setLastSync(System.currentTimeMillis());
                            }
                            // distinct keeps one row per multichain address, so one "multichain"
                            // request covers all chains of that address and only that row's
                            // lastSync is stamped.
                            RealmResults<Wallet> managedMultichainWallets = getWallets().where().equalTo("isMultichain", true).distinct("address").lessThan("lastSync", System.currentTimeMillis() - syncTimeMs).findAll();
                            for (Wallet wallet : managedMultichainWallets) {
                                walletsRequests.add(App.appRoot.getApi().syncWallet(remoteConfig.getString("apikey"), "multichain", wallet.getAddress()));
                                wallet.setLastSync(System.currentTimeMillis());
                            }
                        });
                    }
                }
            }
            else {
                walletsRequests.add(walletRequest);
            }
        }
        if (!walletsRequests.isEmpty()) {

            DisposableObserver<List<WalletSyncResult>> syncResultsObserver = new DisposableObserver<List<WalletSyncResult>>() {
                @Override
                public void onNext(List<WalletSyncResult> syncResults) {
                    boolean[] isSyncSuccess = new boolean[]{false};
                    String[] errorMessage = new String[]{""};

                    if (!syncResults.isEmpty() && isValid()) {
                        isSyncSuccess[0] = true;
                        getRealm().executeTransaction((Realm r) -> {
                            // Collects, per address, the slugs that addWalletCoin gave a balance.
                            HashMap<String, Set<String>> walletsCoinsMap = new HashMap<>();
                            for (WalletSyncResult syncResult : syncResults) {

                                if (syncResult.error.equals("")) {
                                    // Chains of this address missing from the reply lose their
                                    // wallet and coins before the remaining chains are rebuilt.
                                    if (syncResult.blockchain.equals("multichain")) {
                                        for (Wallet wallet : getWalletList().where().equalTo("isMultichain", true).equalTo("address", syncResult.address).findAll()) {
                                            if (!syncResult.chains.containsKey(wallet.getBlockchain())) {
                                                removeWallets(wallet.getBlockchain(), wallet.getAddress(), true, false);
                                            }
                                        }
                                        // Each chain maps coin slugs to amounts; the entry keyed
                                        // by the chain itself is its native balance and is taken
                                        // out so only tokens remain. Example: chainA with {chainA:
                                        // 1.5, t1: 20} gives value 1.5 and tokens {t1: 20};
                                        // without that key the native balance is 0.
                                        for (Map.Entry<String, Map<String, Double>> entry : syncResult.chains.entrySet()) {
                                            Double value = 0D;
                                            if (entry.getValue().containsKey(entry.getKey())) {
                                                value = entry.getValue().get(entry.getKey());
                                                entry.getValue().remove(entry.getKey());
                                            }
                                            addWalletCoin(entry.getKey(), syncResult.address, walletName, value, entry.getValue(), true, walletsCoinsMap, r);
                                        }
                                    } else {
                                        addWalletCoin(syncResult.blockchain, syncResult.address, walletName, syncResult.balance, syncResult.tokens, false, walletsCoinsMap, r);
                                    }
                                }
                                else {
                                    isSyncSuccess[0] = false;
                                    // The address is cut to at most 8 characters: blockchain b,
                                    // address abcdefghijk and error e give "b:abcdefgh.. e".
                                    errorMessage[0] = errorMessage[0] + syncResult.blockchain + ":" + syncResult.address.substring(0, Math.min(syncResult.address.length(), 8)) + ".. " + syncResult.error;
                                }
                            }
                        });

                    }
                    listener.onResult(isSyncSuccess[0], errorMessage[0]);
                    dispose();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    listener.onResult(false, e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            };
            Observable.zip(walletsRequests, responses -> {
                List<WalletSyncResult> syncResults = new ArrayList<>();
                for (Object item : responses) {
                    Response<WalletSyncResult> response = (Response<WalletSyncResult>) item;
                    if (response != null && response.body() != null) {
                        syncResults.add(response.body());
                    }
                }
                return syncResults;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(syncResultsObserver);
            return;
        }
        else {
            listener.onResult(true, "");
        }

    }

    /**
     * Finds or creates the wallet for this chain and address, wipes its coins and rebuilds them.
     * value is unboxed, so it must be non-null.
     */
    public void addWalletCoin(String nomicsSlug, String walletAddress, String walletName, Double value, Map<String, Double> coinsMap, boolean isMultichain, Map<String, Set<String>> walletsCoinsMap, Realm realm) {
        // Looked up by coinSlug, while clearWalletCoins and updateWalletCoin match the blockchain
        // field against the same nomicsSlug.
        Wallet wallet = this.getWallets().where().equalTo("coinSlug", nomicsSlug).equalTo("isMultichain", isMultichain).equalTo("address", walletAddress).findFirst();
        if (wallet == null) {
            getWallets().add(new Wallet(walletAddress, walletName, nomicsSlug, nomicsSlug, isMultichain));
        }
        clearWalletCoins(nomicsSlug, walletAddress, isMultichain);
        if(!walletsCoinsMap.containsKey(walletAddress)) {
            walletsCoinsMap.put(walletAddress, new HashSet<>());
        }
        // A native balance of zero or less adds no coin, though the wallet itself is kept.
        if(value > 0) {
            walletsCoinsMap.get(walletAddress).add(nomicsSlug);
            updateWalletCoin(walletAddress, walletName, nomicsSlug, nomicsSlug, isMultichain, value);
        }
        if (coinsMap != null && !coinsMap.isEmpty()) {
            for (Map.Entry<String, Double> entry : coinsMap.entrySet()) {
                // Tokens with no CoinInfo row are skipped.
                CoinInfo coinInfo = realm.where(CoinInfo.class).equalTo("slug", entry.getKey()).findFirst();
                if (coinInfo != null) {
                    walletsCoinsMap.get(walletAddress).add(entry.getKey());
                    updateWalletCoin(walletAddress, walletName, nomicsSlug, entry.getKey(), isMultichain, entry.getValue());
                }
            }
        }
    }

    /**
     * Deletes the coin objects of the first matching wallet; the wallet itself stays.
     */
    public void clearWalletCoins(String walletBlockchain, String address, boolean isMultichain) {

        final Wallet wallet = this.getWallets().where().equalTo("blockchain", walletBlockchain).equalTo("isMultichain", isMultichain).equalTo("address", address).findFirst();
        if (wallet != null)
            wallet.getCoins().deleteAllFromRealm();
    }

    /**
     * Does nothing when no wallet matches. New coins get 1 as second argument, the address as
     * source and walletName, or the wallet's label when the name is empty.
     */
    public void updateWalletCoin(String address, String walletName, String blockchainSlug, String coinSlug, boolean isMultichain, double value) {
        final Wallet wallet = this.getWalletList().where()
                .equalTo("address", address)
                .equalTo("isMultichain", isMultichain)
                .equalTo("blockchain", blockchainSlug)
                .findFirst();

        if (wallet != null) {
            final CoinEntity coinEntity = wallet.getCoins().where()
                    .equalTo("coinSlug", coinSlug)
                    .findFirst();

            if (coinEntity != null) {
                coinEntity.setAmount(value);
            } else {
                wallet.getCoins().add(new CoinEntity(coinSlug, 1, wallet.getAddress(), walletName.isEmpty() ? wallet.getLabel() : walletName, value));
            }
        }

    }

    /**
     * Returns a new list of the stored coin objects from the manual list, every wallet and every
     * connection; changing a coin through it, as recalculate does, changes the stored coin. One
     * slug may appear several times.
     */
    public RealmList<CoinEntity> getAllCoins() {
        RealmList<CoinEntity> totalCoins = new RealmList<>();
        totalCoins.addAll(getCoins());
        getWallets().stream().map(el -> el.getCoins()).forEach(totalCoins::addAll);
        getExchanges().stream().map(el -> el.getCoins()).forEach(totalCoins::addAll);
        return totalCoins;
    }

    /**
     * Rows must match isMultichain == multichainOnly and the address; the blockchain filter is
     * added unless both flags are true. So (true, true) removes every chain of a multichain
     * address, (true, false) one chain, and false removes the single-chain wallet for coinSlug.
     */
    public void removeWallets(String coinSlug, String walletAddress, boolean multichainOnly, boolean addressOnly) {
        RealmQuery<Wallet> walletQuery = getWallets().where()
                .equalTo("isMultichain", multichainOnly)
                .equalTo("address", walletAddress);

        if (!multichainOnly || !addressOnly) {
            walletQuery.equalTo("blockchain", coinSlug);
        }

        RealmResults<Wallet> currentWallets = walletQuery.findAll();

        for (Wallet wallet : currentWallets) {
            if (wallet != null) {
                // Coins are deleted and the wallet unlinked before the wallet itself is deleted,
                // as in removeExchange.
                wallet.getCoins().deleteAllFromRealm();
                getWallets().remove(wallet);
                wallet.deleteFromRealm();
            }
        }

    }

}
