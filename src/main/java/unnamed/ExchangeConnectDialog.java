/*
 * Shows the dialog that connects an exchange account to a named portfolio. It first checks the
 * stored connection count against the plan limit, then builds the exchange list from a
 * remote-config JSON object. Picking an exchange shows only the credential fields that exchange
 * lists, and a QR scan can fill them. Done stores the connection in Realm, starts a sync request
 * and, if the sync fails, removes the entry again.
 */
package unnamed;

import android.app.Activity;
import com.bumptech.glide.signature.ObjectKey;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.CustomSearchableSpinner;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.realm.Realm;
import retrofit2.Response;

public class ExchangeConnectDialog {
    /**
     * Returns without showing anything when the connection limit is reached or the remote-config
     * string is empty.
     */
    public static void showConnectExchangeDialog(String portfolioName, Activity activity, FragmentManager fragmentManager, View view, PortfolioSettingsFragment.Callback callback) {
        AlertDialog alertDialog;
        Realm realm = Realm.getDefaultInstance();
        // With a limit of 3 and 3 stored connections, the user gets an upgrade snackbar and a
        // limit analytics event instead of the dialog.
        if (realm.where(Connection.class).count() >= PlanLimits.getMaxConnections()) {
            ChainUiUtils.showSnackbar(activity, view, activity.getString(R.string.upgrade_to_connect_more_exchanges), activity.getString(R.string.upgrade_now), -1);
            realm.close();
            Analytics.logEvent(AnalyticsEventName.AddConnectionExchangeLimit);
            return;
        }
        // The Realm instance is closed on both paths before any UI is built; the Done handler
        // opens its own.
        realm.close();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_portfolio_connect_exchange, null);
        builderSingle.setView(dialogView);

        ShapeableImageView exchangeLogo = dialogView.findViewById(R.id.iw_icon);
        CustomSearchableSpinner exchangeNamesSpinner = dialogView.findViewById(R.id.spinner_exchange);
        exchangeNamesSpinner.setTitle("");
        View apiKeyTextFieldLayout = dialogView.findViewById(R.id.textFieldAPIKeyLayout);
        TextInputEditText apiKeyTextField = dialogView.findViewById(R.id.textFieldAPIKey);
        View secretTextFieldLayout = dialogView.findViewById(R.id.textFieldSecretLayout);
        TextInputEditText secretTextField = dialogView.findViewById(R.id.textFieldSecret);
        TextInputEditText exchangeNameTextField = dialogView.findViewById(R.id.textFieldExchangeName);

        // In debug builds the API key and secret fields are prefilled from the credential store.
        if (DebugFlags.isDebug()) {
            apiKeyTextField.setText(CredentialStore.getDebugApiKey());
            secretTextField.setText(CredentialStore.getDebugSecret());
        }

        View UIDTextFieldLayout = dialogView.findViewById(R.id.textFieldUIDLayout);
        TextInputEditText UIDTextField = dialogView.findViewById(R.id.textFieldUID);

        View passwordTextFieldLayout = dialogView.findViewById(R.id.textFieldPasswordLayout);
        TextInputEditText passwordTextField = dialogView.findViewById(R.id.textFieldPassword);

        View walletAddressTextFieldLayout = dialogView.findViewById(R.id.textFieldWalletAddressLayout);
        TextInputEditText walletAddressTextField = dialogView.findViewById(R.id.textFieldWalletAddress);

        View tokenTextFieldLayout = dialogView.findViewById(R.id.textFieldTokenLayout);
        TextInputEditText tokenTextField = dialogView.findViewById(R.id.textFieldToken);

        View privateKeyTextFieldLayout = dialogView.findViewById(R.id.textFieldPrivateKeyLayout);
        TextInputEditText privateKeyTextField = dialogView.findViewById(R.id.textFieldPrivateKey);

        ProgressBar progressBar = dialogView.findViewById(R.id.pb);
        Button cancelBtn = dialogView.findViewById(R.id.button_cancel);
        Button doneBtn = dialogView.findViewById(R.id.button_done);
        View containerHelp = dialogView.findViewById(R.id.container_help);
        List<String> exchangeNames = new ArrayList<>();
        List<String> exchangesKeys = new ArrayList<>();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String supportedExchanges = firebaseRemoteConfig.getString("supported_portfolio_exchanges");
        if (supportedExchanges.isEmpty())
            return;

        // The JSON maps each exchange key to an object with a "name", a "credentials" array and an
        // optional "help" link. Malformed JSON makes this method throw.
        JsonObject exchanges = JsonParser.parseString(supportedExchanges).getAsJsonObject();
        // exchangesKeys and exchangeNames are filled in the same order, so one spinner position
        // indexes both. The default is position 0 unless a "binance" key exists.
        int binanceIndex = 0;
        for (Map.Entry<String, JsonElement> exchange : exchanges.entrySet()) {
            exchangesKeys.add(exchange.getKey());
            exchangeNames.add(exchange.getValue().getAsJsonObject().get("name").getAsString());
            if (exchange.getKey().equals("binance")) {
                binanceIndex = exchangesKeys.size() - 1;
            }
        }

        exchangeNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // All seven credential layouts are hidden first, so fields left over from the
                // previous exchange disappear. Unknown credential names show nothing.
                apiKeyTextFieldLayout.setVisibility(View.GONE);
                secretTextFieldLayout.setVisibility(View.GONE);
                UIDTextFieldLayout.setVisibility(View.GONE);
                passwordTextFieldLayout.setVisibility(View.GONE);
                walletAddressTextFieldLayout.setVisibility(View.GONE);
                tokenTextFieldLayout.setVisibility(View.GONE);
                privateKeyTextFieldLayout.setVisibility(View.GONE);
                for (JsonElement credential : exchanges.getAsJsonObject(exchangesKeys.get(position)).getAsJsonArray("credentials")) {
                    switch (credential.getAsString()) {
                        case "apiKey":
                            apiKeyTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "secret":
                            secretTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "uid":
                            UIDTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "password":
                            passwordTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "walletAddress":
                            walletAddressTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "privateKey":
                            privateKeyTextFieldLayout.setVisibility(View.VISIBLE);
                            break;
                        case "token":
                            tokenTextFieldLayout.setVisibility(View.VISIBLE);
                            break;

                    }
                }
                String exchangeKey = exchangesKeys.get(position);
                // The signature changes every three days, so cached logos are refreshed.
                int threeDayPeriods = (int) Math.ceil(System.currentTimeMillis() / (1000 * 60
                        * 60 * 24 * 3.0));
                // The exchange key replaces %s in the template returned by ApiHosts.url.
                RequestBuilder<Drawable> iconRequest = Glide.with(activity)
                        .load(String.format(ApiHosts.url("https://logos.example/api/exchange-logo?exchange=%s"), exchangeKey))
                        .signature(new ObjectKey(threeDayPeriods));

                iconRequest
                        .placeholder(MyGlideModule.createDefaultShimmer(activity))
                        .into(exchangeLogo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_item, exchangeNames);

        exchangeNamesSpinner.setAdapter(dataAdapter);
        // The spinner starts on the binance entry, or on the first entry when there is none.
        exchangeNamesSpinner.setSelection(binanceIndex);

        ImageView QR = dialogView.findViewById(R.id.iw_scan_qr);
        QR.setOnClickListener(view1 -> {
            QrScannerFragment qrScannerFragment = new QrScannerFragment();
            // The scanner is told the currently selected exchange key.
            qrScannerFragment.setExchange(exchangesKeys.get(exchangeNamesSpinner.getSelectedItemPosition()));
            qrScannerFragment.setOnScanListener(map -> {
                // A null scan result leaves the fields as they are; the scanner is dismissed in
                // either case.
                if (map != null) {
                    apiKeyTextField.setText(map.get("apiKey"));
                    secretTextField.setText(map.get("secret"));
                    UIDTextField.setText(map.get("uid"));
                    passwordTextField.setText(map.get("password"));
                    walletAddressTextField.setText(map.get("walletAddress"));
                    tokenTextField.setText(map.get("token"));
                    privateKeyTextField.setText(map.get("privateKey"));
                }
                qrScannerFragment.dismiss();
            });
            qrScannerFragment.show(fragmentManager, "QR_SCANNER");
        });
        AlertDialog dialog = builderSingle.create();
        alertDialog = dialog;

        cancelBtn.setOnClickListener(view1 -> alertDialog.dismiss());
        // The help and Done handlers are attached once the dialog is showing.
        alertDialog.setOnShowListener(dialogInterface -> {
            containerHelp.setOnClickListener(view1 -> {
                String exchangeKey = exchangesKeys.get(exchangeNamesSpinner.getSelectedItemPosition());
                // Opens the selected exchange's "help" link when it has one; otherwise a short
                // toast says there are no instructions.
                if (exchanges.getAsJsonObject(exchangeKey).has("help"))
                    LinkOpener.INSTANCE.open(activity, Uri.parse(exchanges.getAsJsonObject(exchangeKey).get("help").getAsString()));
                else
                    Toast.makeText(activity, R.string.no_instructions_yet, Toast.LENGTH_SHORT).show();
            });

            doneBtn.setOnClickListener(view1 -> {
                // Focus is cleared and the keyboard hidden before the fields are read.
                apiKeyTextField.clearFocus();
                secretTextField.clearFocus();
                UIDTextField.clearFocus();
                passwordTextField.clearFocus();
                walletAddressTextField.clearFocus();
                tokenTextField.clearFocus();
                privateKeyTextField.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                // Order here is apiKey, secret, password, uid, privateKey, walletAddress, token,
                // not the on-screen order. Indexes 0 to 6 are passed by position to
                // syncExchange and addConnection, so this order must stay fixed. Hidden fields
                // are included too.
                List<String> credentials = new ArrayList<>();
                credentials.add(apiKeyTextField.getText().toString().trim());
                credentials.add(secretTextField.getText().toString().trim());
                credentials.add(passwordTextField.getText().toString().trim());
                credentials.add(UIDTextField.getText().toString().trim());
                credentials.add(privateKeyTextField.getText().toString().trim());
                credentials.add(walletAddressTextField.getText().toString().trim());
                credentials.add(tokenTextField.getText().toString().trim());
                // The loop acts as an "any field filled" check. The first non-empty value runs the
                // whole connect flow with all seven values and returns, so if only the token is
                // filled, the flow still runs. If every field is empty, nothing happens.
                for (String credential : credentials) {
                    if (!credential.isEmpty()) {
                        Realm realm1 = Realm.getDefaultInstance();
                        // If no portfolio has this name, the Realm is closed and the handler
                        // returns with no message to the user.
                        PortfolioModel portfolio = realm1.where(PortfolioModel.class).equalTo("name", portfolioName).findFirst();
                        if (portfolio != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            String provider = exchangesKeys.get(exchangeNamesSpinner.getSelectedItemPosition());
                            String exchangeName = exchangeNames.get(exchangeNamesSpinner.getSelectedItemPosition());
                            String customName = exchangeNameTextField.getText().toString();
                            // The id keeps only the low 32 bits of the UUID's most significant
                            // long, so it can be negative.
                            int userId = (int) UUID.randomUUID().getMostSignificantBits();
                            // The request is built with the remote-config "apikey" and the seven
                            // credentials in the fixed order above; it is handed to refreshWallets
                            // rather than subscribed to here.
                            Observable<Response<SyncResult>> connectRequest = App.appRoot.getApi().syncExchange(firebaseRemoteConfig.getString("apikey"), provider, userId, credentials.get(0), credentials.get(1), credentials.get(2), credentials.get(3), credentials.get(4), credentials.get(5), credentials.get(6));
                            // The credentials and the exchange entry are written before the sync
                            // result is known; the failure branch below removes the entry again.
                            realm1.executeTransaction(realm1x -> {
                                SyncHelper.storeCredentials(activity, credentials);
                                portfolio.addExchange(userId, provider, exchangeName, customName, credentials.get(0), credentials.get(1), credentials.get(2), credentials.get(3), credentials.get(4), credentials.get(5), credentials.get(6));
                            });
                            // realm1 stays open until this callback because portfolio is a managed
                            // object of it. The callback closes realm1 on both success and
                            // failure.
                            portfolio.refreshWallets(connectRequest, (isSuccess, message) -> {
                                progressBar.setVisibility(View.GONE);
                                if (isSuccess) {
                                    Toast.makeText(activity, activity.getString(R.string.successfully_connected, exchangeName), Toast.LENGTH_LONG).show();
                                    callback.onDone();
                                    alertDialog.dismiss();
                                } else {
                                    apiKeyTextField.requestFocus();
                                    // On failure the message is shown on the API key field and the
                                    // entry is removed by its id and provider.
                                    apiKeyTextField.setError(message);
                                    realm1.executeTransaction(realm1x -> portfolio.removeExchange(userId, provider));
                                }
                                realm1.close();
                            });
                            // The success analytics event is logged as soon as the request starts,
                            // before its result arrives.
                            AnalyticsEvent event = new AnalyticsEvent();
                            event.putEvent(AnalyticsParam.FirebaseScreenName, ScreenName.PortfolioSetting);
                            event.putString(AnalyticsParam.ExchangeName, exchangeName);
                            Analytics.logEvent(AnalyticsEventName.AddConnectionExchangeOK, event);
                            return;
                        }
                        realm1.close();
                        return;
                    }
                }
            });
        });
        alertDialog.show();
    }
}
