/*
 * Shows the dialog that links a wallet address to a named portfolio, or an upgrade snackbar once
 * the wallet count has reached the plan limit. A coin picker fills its list from remote config and
 * the local Realm on an IO thread, and a QR scanner can fill in the address. The Done handler
 * checks the address against the portfolio's existing wallets and, for multichain, against regex
 * patterns from remote config. A valid address goes to the sync API through the portfolio model,
 * and on success the dialog closes, the caller's callback runs and the wallet may be subscribed to
 * transaction alerts. The chosen coin slug lives in a one-element array that the picker writes and
 * the Done handler reads.
 */
package unnamed;

import android.app.Activity;
import com.bumptech.glide.signature.ObjectKey;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.Realm;

public class ConnectWalletDialog {
    /**
     * Opens a Realm only to count wallets and closes it on both branches; the Done handler later
     * opens its own instance.
     */
    public static void showConnectWalletDialog(String portfolioName, Activity activity, FragmentManager supportFragmentManager, View view, PortfolioSettingsFragment.Callback callback) {
        AlertDialog.Builder builder;
        Realm realm = Realm.getDefaultInstance();
        // Multichain wallets count once per distinct address and the rest once per row: 3
        // single-chain rows plus 4 multichain rows over 2 addresses make 5, and with a limit of 5
        // the dialog is refused.
        if (realm.where(Wallet.class).equalTo("isMultichain", false).count() + realm.where(Wallet.class).equalTo("isMultichain", true).distinct("address").count() < PlanLimits.getMaxWallets()) {
            if (!realm.isClosed()) {
                realm.close();
            }
            builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_portfolio_connect_wallet, null);
            builder.setView(dialogView);
            View coinPicker = dialogView.findViewById(R.id.btn_crypto);
            final ImageView coinIcon = (ImageView) coinPicker.findViewById(R.id.iw_icon);
            final TextView coinName = (TextView) coinPicker.findViewById(R.id.tv_crypto);
            final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.pb);
            Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
            final Button doneButton = (Button) dialogView.findViewById(R.id.button_done);
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            boolean hideMultichain = remoteConfig.getBoolean("hide_multichain_portfolio_option");
            // A one-element array so the lambdas below can change the selection; it starts as
            // multichain unless remote config hides that option, in which case it starts as
            // bitcoin with the bundled logo.
            final String[] selectedSlug = {"multichain"};
            if (hideMultichain) {
                selectedSlug[0] = "bitcoin";
                coinIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.logo_btc));
            } else {
                // The ObjectKey changes only when the current time divided by 2.592E08 ms passes a
                // whole number, so Glide reuses its cached logo until then and fetches it again
                // afterwards.
                Glide.with(activity).load(ApiHosts.url("https://media.coinlogos.example/coin-logos/multichain.png"))
                        .signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 2.592E08))).placeholder(MyGlideModule.createDefaultShimmer(activity)).into(coinIcon);
            }
            final CompositeDisposable disposables = new CompositeDisposable();
            // Cold source, so every subscription, one per tap on the picker, rebuilds the list:
            // the multichain entry first, then the comma-separated slugs from remote config in
            // their given order, skipping any slug with no CoinInfo row.
            final Observable<List<CoinRegistry>> currencySource = Observable.create(new ObservableOnSubscribe<List<CoinRegistry>>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<List<CoinRegistry>> emitter) throws Exception {
                    List<CoinRegistry> currencies = new ArrayList<>();
                    currencies.add(new CoinRegistry("multichain", activity.getString(R.string.multichain), activity.getString(R.string.scan_all_blockchains), 0, ApiHosts.url("https://media.coinlogos.example/coin-logos/multichain.png")));
                    // A separate Realm instance, because this runs on the IO thread chosen by
                    // subscribeOn and a Realm instance is confined to the thread that opened it.
                    Realm coinRealm = Realm.getDefaultInstance();
                    for (String slug : remoteConfig.getString("supported_portfolio_wallets").split(",")) {
                        CoinInfo coinInfo = coinRealm.where(CoinInfo.class).equalTo("slug", slug).findFirst();
                        if (coinInfo != null) {
                            String subtitle = coinInfo.getSymbol();
                            if (coinInfo.getSlug().equals("ethereum")) {
                                subtitle = subtitle + "";
                            } else if (coinInfo.getSlug().equals("binancecoin")) {
                                subtitle = subtitle + "";
                            }
                            // The icon URL is the logo endpoint with the slug appended as its
                            // coinslug query value.
                            currencies.add(new CoinRegistry(coinInfo.getSlug(), coinInfo.getName(), subtitle, 0, ApiHosts.url("https://data.coinlogos.example/api/coin-logo?coinslug=") + coinInfo.getSlug()));
                        }
                    }
                    if (!coinRealm.isClosed()) {
                        coinRealm.close();
                    }
                    emitter.onNext(currencies);
                    emitter.onComplete();
                }
            });
            final TextInputEditText addressInput = (TextInputEditText) dialogView.findViewById(R.id.textFieldWalletAddress);
            final TextInputEditText nameInput = (TextInputEditText) dialogView.findViewById(R.id.textFieldWalletName);
            ImageView scanQrButton = (ImageView) dialogView.findViewById(R.id.iw_scan_qr);
            final View.OnClickListener onClickListener = clickedView -> {
                // The picker opens with an empty list and receives its items through setItems once
                // the source emits on the main thread.
                ArrayList<CoinRegistry> items = new ArrayList<>();
                CurrencyPicker searchablePickerDialog = new CurrencyPicker(items, (currencyInfo, position) -> {
                    // Stores the picked id as the slug the Done handler uses and reloads the icon;
                    // an item with an empty symbol shows only its name and gets the
                    // public_address_ens hint, while the others show 'SYMBOL - Name' and the plain
                    // hint.
                    selectedSlug[0] = currencyInfo.getId();
                    Glide.with(activity).load(currencyInfo.getIconUrl()).signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 2.592E08))).placeholder(MyGlideModule.createDefaultShimmer(activity)).into(coinIcon);
                    coinName.setText((currencyInfo.getSymbol().isEmpty() ? "" : currencyInfo.getSymbol() + " - ") + currencyInfo.getName());
                    if (currencyInfo.getSymbol().equals("")) {
                        addressInput.setHint(R.string.public_address_ens);
                        return;
                    }
                    addressInput.setHint(R.string.public_address);
                });
                // Kept in disposables so that Cancel or a successful sync can stop a load that is
                // still running.
                disposables.add(currencySource.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(searchablePickerDialog::setItems));
                searchablePickerDialog.show(supportFragmentManager, "SEARCHABLE_PICKER");
            };
            coinPicker.setOnClickListener(onClickListener);
            // Debug builds prefill the address field with a test wallet.
            if (DebugFlags.isDebug()) {
                addressInput.setText(CredentialStore.getTestWalletAddress());
            }
            scanQrButton.setOnClickListener(clickedView -> {
                final QrScannerFragment qrScannerFragment = new QrScannerFragment();
                qrScannerFragment.setOnScanListener(map -> {
                    // A null result leaves the field as it was; the scanner is dismissed either
                    // way.
                    if (map != null) {
                        addressInput.setText(map.get("walletAddress"));
                    }
                    qrScannerFragment.dismiss();
                });
                qrScannerFragment.show(supportFragmentManager, "QR_SCANNER");
            });
            final AlertDialog dialog = builder.create();
            cancelButton.setOnClickListener(clickedView -> {
                dialog.dismiss();
                // Disposing stops any picker load still in flight; a set that is already disposed
                // is left alone.
                if (disposables.isDisposed()) {
                    return;
                }
                disposables.dispose();
            });
            // The Done listener is set once the dialog is showing; a click with a blank or
            // whitespace-only address does nothing.
            dialog.setOnShowListener(dialogInterface -> doneButton.setOnClickListener(clickedView -> {
                if (addressInput.getText().toString().trim().isEmpty()) {
                    return;
                }
                nameInput.clearFocus();
                addressInput.clearFocus();
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                final String address = addressInput.getText().toString().trim();
                // With no name typed, the wallet is named after its address.
                final String walletName = nameInput.getText().toString().isEmpty() ? address : nameInput.getText().toString().trim();
                // Stays open until the sync callback because portfolioModel, a live Realm object,
                // is used there; each early return below closes it first.
                final Realm portfolioRealm = Realm.getDefaultInstance();
                final PortfolioModel portfolioModel = portfolioRealm.where(PortfolioModel.class).equalTo("name", portfolioName).findFirst();
                if (portfolioModel == null) {
                    if (!portfolioRealm.isClosed()) {
                        portfolioRealm.close();
                        return;
                    }
                    return;
                }
                // A multichain wallet clashes with any multichain wallet of this portfolio that
                // has the same address, ignoring case; other coins clash only when both the
                // address and the coin slug match.
                if (selectedSlug[0].equals("multichain")) {
                    if (portfolioModel.getWallets().where().equalTo("isMultichain", true).equalTo("address", address, Case.INSENSITIVE).findFirst() != null) {
                        addressInput.requestFocus();
                        addressInput.setError(activity.getString(R.string.wallet_already_exists));
                        if (!portfolioRealm.isClosed()) {
                            portfolioRealm.close();
                            return;
                        }
                        return;
                    }
                    // The remote value is a JSON array of regex strings, and the whole address
                    // must match at least one of them; an empty value skips the check, and a value
                    // that fails to parse or parses to null is ignored, so the address is
                    // accepted.
                    String addressPatterns = new RemoteAdConfig().getMultichainAddressPatterns();
                    if (!addressPatterns.isEmpty()) {
                        try {
                            if (!((List<String>) new Gson().fromJson(addressPatterns, new StringListTypeToken().getType())).stream()
                                    .anyMatch(pattern -> Pattern.compile(pattern).matcher(address).matches())) {
                                addressInput.requestFocus();
                                addressInput.setError(activity.getString(R.string.this_wallet_address_format_is_not_yet_supported_for_multichain_portfolio));
                                if (!portfolioRealm.isClosed()) {
                                    portfolioRealm.close();
                                    return;
                                }
                                return;
                            }
                        } catch (JsonSyntaxException | NullPointerException ignored) {
                        }
                    }
                } else if (portfolioModel.getWallets().where().equalTo("address", address, Case.INSENSITIVE).equalTo("coinSlug", selectedSlug[0]).findFirst() != null) {
                    addressInput.requestFocus();
                    addressInput.setError(activity.getString(R.string.wallet_already_exists));
                    if (!portfolioRealm.isClosed()) {
                        portfolioRealm.close();
                        return;
                    }
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Sends the coin slug and address to the sync API with the API key from remote
                // config; the callback hides the progress bar and then either reports success or
                // shows the error on the address field.
                portfolioModel.refreshWalletsRemote(walletName, App.appRoot.getApi().syncWallet(remoteConfig.getString("apikey"), selectedSlug[0], address), (success, error) -> {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        // An address longer than 12 characters becomes its first five characters,
                        // '...', and its last five, so 'abcdefghijklmn' (14 characters) becomes
                        // 'abcde...jklmn'; a 12-character address is kept whole.
                        String shortAddress = address.length() > 12 ? address.substring(0, 5) + "..." + address.substring(address.length() - 5) : address;
                        Toast.makeText(activity, activity.getString(R.string.successfully_connected, !nameInput.getText().toString().isEmpty() ? nameInput.getText().toString() : shortAddress), Toast.LENGTH_LONG).show();
                        callback.onDone();
                        dialog.dismiss();
                        // Only for a portfolio that is shown: the remote list holds objects with a
                        // coinslug field, and the first entry matching the slug, or the first
                        // entry at all for multichain, triggers a single subscription.
                        if (portfolioModel.isShown()) {
                            String alertChains = ApiKeys.getWalletAlertChains();
                            if (!alertChains.isEmpty()) {
                                // Subscribe the new wallet to transaction alerts once, if its chain supports them
                                for (JsonElement chain : JsonParser.parseString(alertChains).getAsJsonArray()) {
                                    if (selectedSlug[0].equals(chain.getAsJsonObject().get("coinslug").getAsString()) || selectedSlug[0].equals("multichain")) {
                                        ArrayList<SelectedItem> selectedItems = new ArrayList<>();
                                        selectedItems.add(new SelectedItem(selectedSlug[0], address));
                                        KoinUtils.get(WalletTransactionAlertsVM.class).subscribeToWalletTransactionAlerts(new AlertRequest(selectedItems), result -> null);
                                        break;
                                    }
                                }
                            }
                        }
                        if (!disposables.isDisposed()) {
                            disposables.dispose();
                        }
                    } else {
                        addressInput.requestFocus();
                        addressInput.setError(error);
                    }
                    // Closed after either outcome, ending the instance opened when Done was
                    // pressed.
                    if (!portfolioRealm.isClosed()) {
                        portfolioRealm.close();
                    }
                });
                // Logged once the sync call has been made, whether or not it later succeeds.
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.putEvent(AnalyticsParam.FirebaseScreenName, ScreenName.PortfolioSetting);
                analyticsEvent.putString(AnalyticsParam.CoinSlug, selectedSlug[0]);
                Analytics.logEvent(AnalyticsEvent2.AddConnectionWalletOK, analyticsEvent);
            }));
            dialog.show();
            return;
        }
        // Limit reached: shows the upgrade snackbar, closes the counting Realm and logs the limit
        // event, and no dialog is opened.
        ChainUiUtils.showSnackbar(activity, view, activity.getString(R.string.upgrade_to_connect_more_wallets), activity.getString(R.string.upgrade_now), -1);
        if (!realm.isClosed()) {
            realm.close();
        }
        Analytics.logEvent(AnalyticsEvent2.AddConnectionWalletLimit);
    }
}
