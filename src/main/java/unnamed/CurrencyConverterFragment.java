/*
 * Runs a converter with two fields and a list of extra target currencies, all priced from the
 * amount and currency on the left. Typing on either side parses the number, recomputes the other
 * side through convert, and redraws every list row, which runs convert again for each row. Focus
 * checks on the right field keep the two text watchers from triggering each other. Rates come from
 * live sources (CurrencyRate and Realm coin prices, refreshed by RefreshTask on the handler) or
 * from historical rates that the adapter fetches for a picked date; an empty rates map selects
 * live mode. Currencies, amounts and the pair list are kept in Prefs, so onCreate and the adapter
 * constructor restore them.
 */
package unnamed;

import android.app.DatePickerDialog;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.gson.JsonObject;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrencyConverterFragment extends BaseFragment {

    /**
     * Badge inside the history menu item's action view; it is shown while a past date is selected
     * and hidden in live mode. It stays null until onCreateOptionsMenu has run.
     */
    TextView badgeView;

    /**
     * Currency and amount of the left field. Every list row and the right field are computed from
     * this pair.
     */
    private String baseCurrency;
    private double baseValue;

    /**
     * Currency of the right field. rightValue holds the amount last typed there, and only the
     * right field's watcher changes it.
     */
    private String rightCurrency;
    private double rightValue;

    /**
     * Date the converter shows. Its time in seconds is sent with historical price requests, and it
     * is compared with today to choose live or historical mode.
     */
    private Calendar calendar;

    /**
     * Locale number format with grouping turned off, so that formatted values such as 1234.5
     * contain no separators and parse back to the same number.
     */
    private NumberFormat numberFormat;
    private TextView baseValueView;
    private TextView selectedDateView;

    private EditText leftEditText;
    private EditText rightEditText;

    private ListView listView;
    private ConverterAdapter adapter;

    private LinearLayout leftCurrencyLayout;
    private ImageView leftLogo;
    private ImageView leftLogo2;
    private TextView leftSymbolView;

    private LinearLayout rightCurrencyLayout;
    private ImageView rightLogo;
    private ImageView rightLogo2;
    private TextView rightSymbolView;

    /**
     * Schedules refreshTask on the thread that created the fragment. onDestroy clears it.
     */
    private Handler handler;
    private Runnable refreshTask;

    /**
     * Opened lazily by getRealmInstance and closed in onDestroy.
     */
    private Realm realm;

    /**
     * Chain of asynchronous steps: fiat rates first, then crypto rates, then the coin price list.
     * Each step starts the next by passing a method reference as the callback.
     */
    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            // No reschedule happens on this early return. onScreenShown starts the chain again
            // later.
            if (getContext() == null || !NetworkStatus.isConnected())
                return;

            CurrencyRate.fetchFiatRates(this::postLoadCoins);
        }

        private void loadCoins() {
            // The response is handled by CoinListCallback, which stores the coins in Realm and
            // posts the next run after 30 seconds.
            App.appRoot.getCoinsApi().getPriceList(ApiKeys.getApiKey(), ChainUiUtils.getDisplayCurrency()).enqueue(new CoinListCallback(this));
        }

        private void postLoadCoins() {
            CurrencyRate.fetchCryptoRates(this::loadCoins);
        }
    }

    /**
     * Runs when the right field is edited. It converts rightValue back into the base currency and
     * writes the result into the left field. That setText fires the left watcher, which sets
     * baseValue from the new text and calls updateRightValue, which then stops because the right
     * field still has focus.
     */
    private void updateLeftValue() {
        Log.d("debug", "Calculating left value on converter..");
        double value = convert(rightValue, rightCurrency, baseCurrency);
        leftEditText.setText(ChainUiUtils.formatDecimal(numberFormat, value));
        // The tag keeps the unformatted double next to the formatted text.
        leftEditText.setTag(value);
        baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");
    }

    private void updateRightValue() {
        // While the user is typing on the right, overwriting that field would replace their input,
        // so the update is skipped. The right watcher also ignores changes made while the field is
        // unfocused, so the setText below cannot start another round.
        if (rightEditText.isFocused())
            return;
        Log.d("debug", "Calculating right value on converter..");
        double value = convert(baseValue, baseCurrency, rightCurrency);
        rightEditText.setText(ChainUiUtils.formatDecimal(numberFormat, value));
        rightEditText.setTag(value);
    }

    /**
     * Clearing focus on both fields first means a later updateRightValue is not blocked by the
     * focus check.
     */
    private void hideKeyboard() {
        if (getView() == null) return;

        leftEditText.clearFocus();
        rightEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Returns the amount of quoteCurrency worth baseValue units of metaCurrency. The baseValue
     * parameter hides the field of the same name, and the getView rows and both field updates all
     * call this method.
     */
    private double convert(double baseValue, String metaCurrency, String quoteCurrency){
        double metaCurrencyValueInCoinrankingRate = 0;

        // An empty rates map means live mode; once historical rates are stored, conversions go
        // through the map. In live mode the amount is first taken into the common unit of
        // CurrencyRate and then out again. Example: 9 units of a fiat with rate 0.9 give 10, and a
        // quote fiat with rate 0.8 turns that into 8. Coins use getRateIn instead, and an unknown
        // symbol on either side yields 0. The historical branch takes the amount into baseCurrency
        // units and out again. A stored rate counts quote units per one unit of baseCurrency, and
        // a symbol missing from the map makes the conversion use live rates.
        Map<String, Double> rates = adapter.getRates();
        // The fragment's own base currency needs no map entry, because historical rates are
        // expressed against it.
        boolean metaKnown = metaCurrency.equals(this.baseCurrency) || rates.containsKey(metaCurrency);
        boolean quoteKnown = quoteCurrency.equals(this.baseCurrency) || rates.containsKey(quoteCurrency);
        if (rates.isEmpty() || !metaKnown || !quoteKnown) {
            if (CurrencyRate.exists(metaCurrency))
                metaCurrencyValueInCoinrankingRate = baseValue * 1.0 / CurrencyRate.getRateFor(metaCurrency);
            else {
                // Not a fiat in CurrencyRate, so the symbol is looked up among the coins stored in
                // Realm, and the first match supplies its price.
                CoinInfo metaCoin = getRealmInstance().where(CoinInfo.class).equalTo("symbol", metaCurrency).findFirst();
                if (metaCoin != null) {
                    metaCurrencyValueInCoinrankingRate = baseValue * metaCoin.getPrice(ChainUiUtils.getDisplayCurrency(), "USD");
                }
            }

            // The quote side uses the same order as the meta side: a fiat rate if CurrencyRate
            // knows the symbol, otherwise a coin price from Realm.
            if (CurrencyRate.exists(quoteCurrency))
                return metaCurrencyValueInCoinrankingRate * CurrencyRate.getRateFor(quoteCurrency);
            else {
                CoinInfo quoteCoin = getRealmInstance().where(CoinInfo.class).equalTo("symbol", quoteCurrency).findFirst();
                if (quoteCoin != null) {
                    return metaCurrencyValueInCoinrankingRate / quoteCoin.getPrice(ChainUiUtils.getDisplayCurrency(), "USD");
                }
            }

            // Reached when the quote symbol is neither a known fiat nor a stored coin.
            return 0;
        }
        else {
            // historical rates are applied to the amount in baseCurrency units
            double amountInBase = metaCurrency.equals(this.baseCurrency) ? baseValue : baseValue / rates.get(metaCurrency);
            // Example with base BTC and rates {USD: 30000, EUR: 27000}: 60000 USD gives 60000 /
            // 30000 = 2 BTC, and converting that to EUR gives 27000 × 2 = 54000.
            if (quoteCurrency.equals(this.baseCurrency))
                return amountInBase;
            return rates.get(quoteCurrency) * amountInBase;
        }
    }

    /**
     * Reopens the default Realm if it was never opened or has been closed, so callers always get
     * an open instance.
     */
    private Realm getRealmInstance() {
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
        return realm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the calendar, handler and currency fields across
        // configuration changes.
        setRetainInstance(true);
        setScreenName(ScreenName.Convertor);

        calendar = Calendar.getInstance();

        // Defaults on first launch are 1 BTC on the left and 1 unit of the user's preferred
        // currency on the right.
        baseCurrency = Prefs.getString("converter_base_cur", "BTC");
        baseValue = Prefs.getDouble("converter_base_val", 1);

        rightCurrency = Prefs.getString("converter_right_cur", Prefs.getCurrency());
        rightValue = Prefs.getDouble("converter_right_val", 1);

        // A Handler created without a Looper binds to the current thread's Looper, here the main
        // thread, so RefreshTask and its callbacks touch views on that thread.
        handler = new Handler();
        refreshTask = new RefreshTask();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so that repeated calls do not add duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_converterfragment, menu);

        MenuItem menuItem = menu.findItem(R.id.action_history);
        View actionView = menuItem.getActionView();
        badgeView = actionView.findViewById(R.id.tvBadge);

        // A menu item with a custom action view does not get item clicks by itself, so the view
        // forwards its clicks to onOptionsItemSelected.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_converter, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones other than history, so no selection reaches
        // the superclass.
        if (item.getItemId() == R.id.action_history) {
            // open a date picker and set historical rates in the converter
            final DatePickerDialog dialog = new DatePickerDialog(
                    getContext(),
                    R.style.DatePickerDialogStyle,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Picking the date already shown changes nothing. DatePicker months
                            // are zero-based, like Calendar.MONTH, so they compare directly.
                            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth)
                                return;

                            // Only the date fields change; the time of day from when the calendar
                            // was created stays. That time goes into the request timestamp.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            Calendar today = Calendar.getInstance();

                            DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM);
                            selectedDateView.setText(dateInstance.format(calendar.getTime()));

                            // Today counts as live mode: clearing the rates makes convert use live
                            // rates again. Any other day fetches historical rates, and the adapter
                            // redraws once they arrive.
                            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                                badgeView.setVisibility(View.GONE);
                                adapter.clearRates();
                                adapter.notifyDataSetChanged();

                                updateRightValue();
                            }
                            else {
                                badgeView.setVisibility(View.VISIBLE);
                                adapter.fetchRates();
                            }
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            // The picker allows dates from 1095 days back up to the present moment.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1095));
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            // Buttons are only available after the dialog is shown, so their styling waits for the
            // show listener.
            dialog.setOnShowListener((dialogInterface) -> styleDatePickerButtons(dialog, dialogInterface));

            dialog.show();
            trackEvent(ConverterEvent.ConvertorHistory);
        }

        return true;
    }

    /**
     * Sets the same text colour on the negative, positive and neutral buttons.
     */
    private void styleDatePickerButtons(final DatePickerDialog dialog, DialogInterface dialogInterface) {
        Button negativeButton = dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ColorUtils.getColor(requireActivity(), R.color.colorText));

        Button positiveButton = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ColorUtils.getColor(requireActivity(), R.color.colorText));

        Button neutralButton = dialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
        neutralButton.setTextColor(ColorUtils.getColor(requireActivity(), R.color.colorText));
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so no refresh runs against a
        // destroyed fragment. The Realm is then closed, and getRealmInstance would open a new one
        // if it is called again.
        handler.removeCallbacksAndMessages(null);
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(false);

        listView = root.findViewById(R.id.converter_list);

        // The adapter is created before any field is filled in, because the text watchers and
        // convert read it.
        adapter = new ConverterAdapter(getContext());
        listView.setAdapter(adapter);

        // A long press on a row opens the delete menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Tapping a row makes that row's currency the new base; see onPairMoved.
        listView.setOnItemClickListener((parent, view, position, id) -> onPairMoved(parent, view, position, id));

        // The footer holds the add button, so it sits below the last row.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.add_button_no_border, null, false);
        listView.addFooterView(footerView);

        Button addButton = footerView.findViewById(R.id.button_add);
        addButton.setOnClickListener(view -> onAddButtonClicked(root, view));

        leftEditText = root.findViewById(R.id.editTextConverterLeft);
        // The left field is filled before its watcher is attached, so restoring the saved amount
        // does not write it back to Prefs.
        leftEditText.setText(ChainUiUtils.formatDecimal(numberFormat, baseValue));
        leftEditText.setTag(baseValue);

        selectedDateView = root.findViewById(R.id.tv_selected_date);
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM);
        selectedDateView.setText(dateInstance.format(calendar.getTime()));

        baseValueView = root.findViewById(R.id.tv_current_base_value);
        baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");

        rightEditText = root.findViewById(R.id.editTextConverterRight);

        // The swap and reset buttons each play a click animation and hide the keyboard before they
        // change any state.
        ImageView swapButton = root.findViewById(R.id.iw_converter_swap);
        swapButton.setOnClickListener(view -> onSwapClicked(view));

        ImageView resetButton = root.findViewById(R.id.iw_converter_reset);
        resetButton.setOnClickListener(view -> onResetClicked(dateInstance, view));

        leftLogo = root.findViewById(R.id.iw_converter_left_logo);
        leftLogo2 = root.findViewById(R.id.iw_converter_left_logo2);
        updateFlagImages(leftLogo, leftLogo2, baseCurrency);
        leftSymbolView = root.findViewById(R.id.tv_converter_left);
        leftSymbolView.setText(baseCurrency);
        baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");

        leftCurrencyLayout = root.findViewById(R.id.layout_left_currency);
        leftCurrencyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a currency here replaces the base and updates the left logo, symbol and
                // all computed values through setBaseCurrencyCode.
                CurrencyPicker.showDefaultPicker(getChildFragmentManager(), new CurrencyPicker.ItemSelectionListener() {

                    @Override
                    public void onItemSelected(CoinRegistry item, int position) {
                        setBaseCurrencyCode(item.getSymbol());
                    }
                });
                trackEvent(ConverterEvent.CoinSymbolLeft);
            }
        });

        // Both watchers replace '.' and ',' with the locale's separator before parsing, so either
        // key works. Example: in a locale that uses ',', typing "1.5" becomes "1,5" and parses to
        // 1.5.
        final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        leftEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Text that does not start with a number, including an empty field, throws
                    // ParseException, and the amount becomes 0.
                    baseValue = numberFormat.parse(s.toString().replace('.', decimalSeparator).replace(',', decimalSeparator)).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                    baseValue = 0;
                }
                baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");
                // Every row depends on baseValue, so the whole list is redrawn on each keystroke.
                adapter.notifyDataSetChanged();
                updateRightValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The amount is saved after each change, so the next onCreate restores it.
                Prefs.putDouble("converter_base_val", baseValue);
            }

        });

        leftEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    leftEditText.clearFocus();
                }
                // Returning false lets the default Done handling, such as closing the keyboard,
                // still run.
                return false;
            }
        });

        rightEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rightEditText.clearFocus();
                }
                return false;
            }
        });

        rightLogo = root.findViewById(R.id.iw_converter_right_logo);
        rightLogo2 = root.findViewById(R.id.iw_converter_right_logo2);
        updateFlagImages(rightLogo, rightLogo2, rightCurrency);
        rightSymbolView = root.findViewById(R.id.tv_converter_right);
        rightSymbolView.setText(rightCurrency);

        rightCurrencyLayout = root.findViewById(R.id.layout_right_currency);
        rightCurrencyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CurrencyPicker.showDefaultPicker(getParentFragmentManager(), new CurrencyPicker.ItemSelectionListener() {

                    @Override
                    public void onItemSelected(CoinRegistry item, int position) {
                        setRightCurrencyCode(item.getSymbol());
                    }
                });
                trackEvent(ConverterEvent.CoinSymbolRight);
            }
        });

        rightEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic updates from updateRightValue happen while the field is unfocused
                // and are ignored here, so only user typing changes rightValue.
                if (!rightEditText.isFocused())
                    return;

                try {
                    rightValue = numberFormat.parse(s.toString().replace('.', decimalSeparator).replace(',', decimalSeparator)).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                    rightValue = 0;
                }
                adapter.notifyDataSetChanged();
                // The left field is rewritten from the right amount, and the list follows through
                // the left watcher.
                updateLeftValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Prefs.putDouble("converter_right_val", rightValue);
            }

        });

        // Computes the right field once the views are ready, from the restored base amount.
        updateRightValue();
    }

    @Override
    public void onScreenShown() {
        // Removing before posting keeps a single refresh chain, even when the screen is shown more
        // than once. The first refresh runs after 5 seconds.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 5000L);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The delete entry uses item id 0, which onContextItemSelected checks.
        if (v.getId() == R.id.converter_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Removes the pressed row and saves the shortened list. An emptied list is saved as "",
        // which the adapter constructor handles.
        if (item.getItemId() == 0) {
            adapter.remove(adapter.getItem(info.position));
            adapter.notifyDataSetChanged();
            Prefs.putString("converter_pairs", adapter.joinPairs());
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Swaps the tapped row with the base. Example: base BTC and rows [USD, EUR]; tapping EUR gives
     * rows [USD, BTC] and base EUR. Because the removal frees that position, the insert puts the
     * old base back in the same slot.
     */
    private void onPairMoved(AdapterView<?> parent, View view, int position, long id) {
        String pair = adapter.getItem(position);
        adapter.remove(pair);
        // The insert comes before setBaseCurrencyCode, so baseCurrency here is still the old base.
        adapter.insert(baseCurrency, position);
        setBaseCurrencyCode(pair);
        Prefs.putString("converter_pairs", adapter.joinPairs());
        trackCoinContainer();
    }

    private void onAddButtonClicked(View view, View v) {
        // The first parameter is the fragment's root view; it anchors the upgrade message.
        if (!NetworkStatus.isConnected()) {
            ToastUtils.show(R.string.no_internet_connection);
            return;
        }
        // Premium users at the limit only get a toast, while others get an upgrade prompt.
        if (adapter.getCount() >= PlanLimits.getMaxCoins()) {
            if (BillingUtils.isPremium())
                Toast.makeText(getContext(), R.string.limit_reached, Toast.LENGTH_SHORT).show();
            else
                ChainUiUtils.showUpgradeMessage(requireActivity(), view, getString(R.string.limit_reached));

            return;
        }

        CurrencyPicker.showDefaultPicker(getParentFragmentManager(), new CoinSelectionListener(this));
        trackEvent(ConverterEvent.AddCoin);
    }

    /**
     * Exchanges the left and right currencies and keeps baseValue. Example: 1 BTC = 30000 USD
     * becomes 1 USD = some amount of BTC. In historical mode, each of the two setters starts its
     * own rate fetch.
     */
    private void onSwapClicked(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click_anim));
        hideKeyboard();
        // The old base is saved first, because setBaseCurrencyCode overwrites baseCurrency.
        String metaCurrency = baseCurrency;
        setBaseCurrencyCode(rightCurrency);
        setRightCurrencyCode(metaCurrency);
        trackEvent(ConverterEvent.ConverterSwap);
    }

    /**
     * Goes back to today, an amount of 1 and live rates; the currencies stay as they are.
     */
    private void onResetClicked(final DateFormat dateInstance, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click_anim));
        hideKeyboard();
        calendar = Calendar.getInstance();

        // Setting the left text also fires its watcher, which parses the 1 back into baseValue and
        // saves it to Prefs.
        baseValue = 1;
        leftEditText.setText(ChainUiUtils.formatDecimal(numberFormat, baseValue));
        leftEditText.setTag(baseValue);
        baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");
        badgeView.setVisibility(View.GONE);

        selectedDateView.setText(dateInstance.format(calendar.getTime()));
        adapter.clearRates();
        adapter.notifyDataSetChanged();

        updateRightValue();
        trackEvent(ConverterEvent.ResetConverter);
    }

    private void trackCoinContainer() {
        trackEvent(ConverterEvent.CoinContainer);
    }

    /**
     * The keyboard is hidden even when the symbol is unchanged, so the right field always loses
     * focus.
     */
    private void setBaseCurrencyCode(String symbol) {
        hideKeyboard();
        if (baseCurrency.equals(symbol))
            return;
        baseCurrency = symbol;
        Prefs.putString("converter_base_cur", baseCurrency);
        updateFlagImages(leftLogo, leftLogo2, baseCurrency);
        leftSymbolView.setText(baseCurrency);
        baseValueView.setText(leftEditText.getText() + " " + baseCurrency + " =");
        // Historical rates are tied to the base currency's slug, so changing the base needs a new
        // fetch while in historical mode. fetchRates clears the map first, so until the response
        // arrives convert uses live rates.
        if (adapter.rates.isEmpty()) {
            adapter.notifyDataSetChanged();
            updateRightValue();
        }
        else {
            adapter.fetchRates();
        }
    }

    /**
     * The right currency is included in every historical request, so in historical mode changing
     * it also triggers a new fetch.
     */
    private void setRightCurrencyCode(String symbol) {
        hideKeyboard();
        if (rightCurrency.equals(symbol))
            return;
        rightCurrency = symbol;
        Prefs.putString("converter_right_cur", rightCurrency);
        updateFlagImages(rightLogo, rightLogo2, rightCurrency);
        rightSymbolView.setText(rightCurrency);
        if (adapter.rates.isEmpty()) {
            adapter.notifyDataSetChanged();
            updateRightValue();
        }
        else {
            adapter.fetchRates();
        }
    }

    /**
     * Sets the icon for a symbol in two steps. A bundled icon is used first: icons named "flag_"
     * go into logo, others into logo2, and only that view is made visible. Otherwise a coin stored
     * in Realm has its logo loaded from the web into logo2. If neither matches, both views are
     * cleared.
     */
    private void updateFlagImages(ImageView logo, ImageView logo2, String symbol) {
        if (getContext() == null)
            return;

        boolean found = false;
        // The first registry entry with a matching symbol wins.
        for (CoinRegistry coinInfo : CoinRegistry.getAllCoins()) {
            if (!coinInfo.getSymbol().equals(symbol))
                continue;

            logo.setImageResource(coinInfo.getIconRes());
            logo2.setImageResource(coinInfo.getIconRes());

            String resourceEntryName = getContext().getResources().getResourceEntryName(coinInfo.getIconRes());
            found = true;
            if (resourceEntryName.startsWith("flag_")) {
                logo2.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
            }
            else {
                logo2.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);
            }
            break;
        }

        // try downloading the logo
        if (!found) {
            // Only coins already stored in Realm by the refresh chain can have their logo
            // downloaded, because the request needs their slug.
            CoinInfo coinInfo = getRealmInstance().where(CoinInfo.class).equalTo("symbol", symbol).findFirst();
            if (coinInfo != null) {
                // The signature changes only when the current time divided by this constant,
                // rounded up, changes. Until then Glide serves the cached logo, and after that it
                // loads the image again.
                int duration = (int)Math.ceil(System.currentTimeMillis() / 259200000D);
                Glide.with(getContext())
                        .load(ApiHosts.url("https://logos.example/api/coin-logo?coinslug=") + coinInfo.getSlug())
                        .signature(new ObjectKey(duration))
                        .placeholder(MyGlideModule.createDefaultShimmer(getContext()))
                        .into(logo2);

                logo2.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);
                found = true;
            }
        }

        if (!found) {
            logo.setImageDrawable(null);
            // Clearing through Glide cancels any load still pending for a recycled list row, so a
            // stale logo cannot arrive later.
            Glide.with(getContext()).clear(logo2);
            logo2.setImageDrawable(null);
        }
    }

    /**
     * Adds a picked currency to the list unless it would duplicate a row or either side of the
     * converter, then saves the list.
     */
    private class CoinSelectionListener implements CurrencyPicker.ItemSelectionListener {

        final CurrencyConverterFragment screen;

        CoinSelectionListener(CurrencyConverterFragment screen) {
            this.screen = screen;
        }

        @Override
        public void onItemSelected(CoinRegistry item, int position) {
            // Example: with rows [USD, EUR] and sides BTC and RUB, picking EUR, BTC or RUB does
            // nothing.
            if (screen.adapter.getUniquePairs().contains(item.getSymbol()) || screen.baseCurrency.equals(item.getSymbol()) || screen.rightCurrency.equals(item.getSymbol()))
                return;

            screen.adapter.add(item.getSymbol());
            screen.adapter.notifyDataSetChanged();
            Prefs.putString("converter_pairs", screen.adapter.joinPairs());
        }
    }

    /**
     * Handles the coin price list at the end of RefreshTask's chain and schedules the next run.
     */
    private class CoinListCallback implements Callback<List<CoinInfo>> {

        final RefreshTask task;

        CoinListCallback(RefreshTask task) {
            this.task = task;
        }

        @Override
        public void onResponse(@NonNull Call<List<CoinInfo>> call, @NonNull Response<List<CoinInfo>> response) {
            // A null context means the fragment is no longer attached, so no UI work or reschedule
            // happens.
            if (getContext() == null)
                return;

            if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                ToastUtils.show(R.string.general_error);
            } else {
                // copyToRealmOrUpdate inserts new coins and overwrites existing ones by primary
                // key. After the async write succeeds, refreshAdapter redraws with the new prices.
                getRealmInstance().executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(response.body()), this::refreshAdapter);
            }
            // Unsuccessful or empty responses still schedule the next run, 30 seconds later.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 30000L);
        }

        @Override
        public void onFailure(@NonNull Call<List<CoinInfo>> call, @NonNull Throwable t) {
            // A failed request only logs; no further run is posted from here.
            t.printStackTrace();
        }

        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
            updateRightValue();
        }
    }

    /**
     * Holds the list of target symbols, plus the historical rates map that switches convert
     * between live and historical mode.
     */
    class ConverterAdapter extends ArrayAdapter<String> {

        /**
         * Symbol to historical rate against the current base. It is empty in live mode.
         */
        private Map<String, Double> rates = new HashMap<>();

        /**
         * Joins the rows with commas in list order. Example: [USD, EUR] gives "USD,EUR", and an
         * empty list gives "".
         */
        private String joinPairs() {
            String pairs = "";
            for (int i = 0; i < getCount(); i++) {
                pairs += getItem(i) + ",";
            }
            // The trailing comma is removed only when at least one item was appended.
            if (getCount() > 0)
                pairs = pairs.substring(0, pairs.length() - 1);
            return pairs;
        }

        /**
         * Keeps each symbol's first occurrence in list order.
         */
        private ArrayList<String> getUniquePairs() {
            ArrayList<String> pairs = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (pairs.contains(getItem(i)))
                    continue;
                pairs.add(getItem(i));
            }
            return pairs;
        }

        public void clearRates() {
            rates.clear();
        }

        public Map<String, Double> getRates() {
            return rates;
        }

        /**
         * Requests historical rates against baseCurrency for the selected date, in batches of up
         * to seven symbols. The second batch is requested only after the first succeeds, and the
         * list redraws only after the last response.
         */
        public void fetchRates() {
            // Cleared first, so convert uses live rates while the request is in flight.
            rates.clear();

            ArrayList<String> pairs = getUniquePairs();
            // The right field also needs a rate, even though it is not a list row.
            if (!pairs.contains(rightCurrency))
                pairs.add(rightCurrency);
            String symbols = "";
            // Example: nine symbols give a first request with symbols 0–6 and a second with
            // symbols 7–8.
            for (int i = 0; i < Math.min(pairs.size(), 7); i++) {
                symbols += pairs.get(i) + ",";
            }
            symbols = symbols.replaceAll(",$", "");

            // True only when there are more than seven symbols.
            boolean more = (Math.max(pairs.size(), 7) > 7);
            // The slug is captured here, so a response is always read under the base that was
            // current when the request started.
            String slug = CurrencyUtils.getSlug(baseCurrency);

            // The timestamp is the calendar time in seconds.
            App.appRoot.getCoinApi().getHistoricalPrices(slug, symbols, calendar.getTimeInMillis() / 1000).enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A detached fragment, an error status or an empty body ends the chain, and no
                    // redraw happens.
                    if (CurrencyConverterFragment.this.getContext() == null || !response.isSuccessful() || response.body() == null)
                        return;

                    // The body is expected to map the base slug to an object of symbol → rate. An
                    // empty object means no data for that date, and the user gets a toast.
                    if (response.body().has(slug)) {
                        JsonObject ratesBySymbol = response.body().getAsJsonObject(slug);
                        if (!ratesBySymbol.keySet().isEmpty()) {
                            for (String key : ratesBySymbol.keySet()) {
                                rates.put(key, ratesBySymbol.get(key).getAsDouble());
                            }
                        }
                        else
                            Toast.makeText(requireActivity(), R.string.data_not_available, Toast.LENGTH_SHORT).show();
                    }

                    // The next batch runs only once the first batch's rates are in the map.
                    if (more) {
                        // fetch the next batch of symbols
                        String symbols2 = "";
                        // The second request takes positions 7 to 13.
                        for (int i = 7; i < Math.min(pairs.size(), 14); i++) {
                            symbols2 += pairs.get(i) + ",";
                        }
                        symbols2 = symbols2.replaceAll(",$", "");

                        App.appRoot.getCoinApi().getHistoricalPrices(slug, symbols2, calendar.getTimeInMillis() / 1000).enqueue(new Callback<JsonObject>() {

                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (CurrencyConverterFragment.this.getContext() == null || !response.isSuccessful() || response.body() == null)
                                    return;

                                if (response.body().has(slug)) {
                                    JsonObject ratesBySymbol = response.body().getAsJsonObject(slug);
                                    if (!ratesBySymbol.keySet().isEmpty()) {
                                        for (String key : ratesBySymbol.keySet()) {
                                            rates.put(key, ratesBySymbol.get(key).getAsDouble());
                                        }
                                    }
                                    else
                                        Toast.makeText(requireActivity(), R.string.data_not_available, Toast.LENGTH_SHORT).show();
                                }

                                // Redraws only after both batches, so rows do not switch between
                                // live and historical values partway through.
                                notifyDataSetChanged();
                                updateRightValue();
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    }
                    else {
                        // With seven symbols or fewer, this single response completes the fetch.
                        notifyDataSetChanged();
                        updateRightValue();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        /**
         * Recycles row views through a ViewHolder and recomputes each row's amount from baseValue,
         * so any notifyDataSetChanged shows up-to-date values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_converter, null);
                ViewHolder holder = new ViewHolder();
                holder.container = (CardView) convertView.findViewById(R.id.container_view);
                holder.valueView = (TickerView) convertView.findViewById(R.id.tw_value_converter_item);
                // The ticker animates between characters from this number list when the value
                // changes.
                holder.valueView.setCharacterLists(TickerUtils.provideNumberList());
                holder.pairView = (TextView) convertView.findViewById(R.id.tw_pair_converter_item);
                holder.logo = convertView.findViewById(R.id.iw_logo_converter_item);
                holder.logo2 = convertView.findViewById(R.id.iw_logo_converter_item2);
                convertView.setTag(holder);
            }
            ViewHolder h = (ViewHolder) convertView.getTag();

            String quoteCurrency = getItem(position);
            // Each row shows what baseValue of the base currency is worth in that row's currency.
            double value = convert(baseValue, baseCurrency, quoteCurrency);
            h.valueView.setText(ChainUiUtils.formatDecimal(numberFormat, value), true);
            h.valueView.setTag(value);
            h.pairView.setText(quoteCurrency);

            // Any tint is removed before the icon is set, so recycled rows show icons in their own
            // colours.
            ImageViewCompat.setImageTintList(h.logo, null);
            updateFlagImages(h.logo, h.logo2, quoteCurrency);

            return convertView;
        }

        /**
         * Without a saved list, the defaults are USD, EUR, RUB, ETH and XRP, leaving out the
         * user's preferred currency. Example: with EUR preferred, the string is
         * "USD,RUB,ETH,XRP,". String.split drops the trailing empty entry, which leaves four rows.
         * The list is wrapped in a new ArrayList, because add and remove need a list that can
         * change size.
         */
        private ConverterAdapter(Context context) {
            super(context, R.layout.item_converter, new ArrayList<>(Arrays.asList(Prefs.getString("converter_pairs",
                                                                                                  (Prefs.getCurrency().equals("USD")? "" : "USD,") +
                                                                                                  (Prefs.getCurrency().equals("EUR")? "" : "EUR,") +
                                                                                                  (Prefs.getCurrency().equals("RUB")? "" : "RUB,") +
                                                                                                  (Prefs.getCurrency().equals("ETH")? "" : "ETH,") +
                                                                                                  (Prefs.getCurrency().equals("XRP")? "" : "XRP,")).split(","))));
            // add, remove and insert do not redraw by themselves; callers call
            // notifyDataSetChanged after changing the list.
            setNotifyOnChange(false);
            // A list emptied by deletes is stored as "", which splits into one empty entry.
            remove("");
        }

        /**
         * Caches a row's child views so getView does not look them up again on recycled rows.
         */
        private class ViewHolder {
            private CardView container;
            private TickerView valueView;
            private TextView pairView;
            private ImageView logo;
            private ImageView logo2;
        }
    }
}
