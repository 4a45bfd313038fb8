/*
 * Shows a dialog that lists CoinRegistry items with a search box and reports the tapped item to a
 * listener. The static show methods each build a list (all coins plus two Realm-loaded coins,
 * exchanges from Realm, coins minus one symbol, or Realm coins only) and pass it to the
 * constructor, which copies it into the shared static list. onCreateView copies that list into
 * filteredItems, which the adapter displays. Typing reruns filter, which refills that same list in
 * ranked order and notifies the adapter. A tap hands the filtered item and its filtered position
 * to the listener, then dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.oblabex.cryptocyrrency.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Searchable list dialog for picking a CoinRegistry. allItems and listener are static, so creating
 * another picker replaces the items and listener any open picker uses.
 */
public class CurrencyPicker extends DialogFragment {
    private static List<CoinRegistry> allItems = new ArrayList<>();
    /**
     * The adapter holds this exact list, and filter changes it in place, so it must stay the same
     * instance until setItems hands the adapter a new one through updateItems.
     */
    private List<CoinRegistry> filteredItems = new ArrayList<>();

    private static ItemSelectionListener listener;
    private ProgressBar progressBar;

    private SearchablePickerAdapter adapter;

    public interface ItemSelectionListener {
        void onItemSelected(CoinRegistry selectedItem, int position);
    }

    public static void showDefaultPicker(FragmentManager fragmentManager,
                                         ItemSelectionListener listener) {
        // The two Realm-loaded coins are appended after the full registry list, so they show at
        // its end.
        List<CoinRegistry> coins = new ArrayList<>(CoinRegistry.getAllCoins());
        List<CoinRegistry> preferredCoins = CoinRegistry.loadFromRealm(Arrays.asList("BTC", "ETH"));
        coins.addAll(preferredCoins);
        CurrencyPicker currencyPicker = new CurrencyPicker(coins, listener);
        currencyPicker.show(fragmentManager, "SEARCHABLE_PICKER");
    }

    public static void showExchangePicker(FragmentManager fragmentManager,
                                          ItemSelectionListener listener) {
        final List<String> favoriteNames = new ArrayList<>();
        final List<String> listNames = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        List<CoinMarket> allMarkets = realm.where(CoinMarket.class).findAll();
        if (allMarkets != null) {
            for (CoinMarket cm : allMarkets) {
                listNames.add(cm.getExchangeName());
            }
        }

        // The sort ignores case, so "binance" sorts before "Bitfinex", where a case-sensitive sort
        // would put the capital B first.
        Collections.sort(listNames, String::compareToIgnoreCase);

        // Favorite exchanges are starred and moved to the top of the list.
        for (String name : listNames) {
            FavoritePair fp = realm.where(FavoritePair.class).equalTo("exchangeName", name).findFirst();
            if (fp != null) {
                // Inserting at index 0 puts each favorite ahead of everything added so far, so
                // favorites come first but in reverse of the sorted order: starred A then B gives
                // ★ B, ★ A.
                favoriteNames.add(0, "★ " + name);
            } else {
                favoriteNames.add(name);
            }
        }

        // Only plain strings are used after this point, because Realm results can't be read once
        // their instance is closed.
        realm.close();
        List<CoinRegistry> coins = new ArrayList<>();
        for (String name : favoriteNames) {
            String coinName = name;
            // The star is stripped for the coin name and the logo lookup, but the starred form is
            // kept as the display string passed third.
            if (name.startsWith("★ ")) {
                coinName = name.replace("★ ", "");
            }
            // The logo address is the ApiHosts base followed by the lowercase exchange name.
            CoinRegistry coin = new CoinRegistry(coinName, "", name, 0, ApiHosts.url("https://data-v2.cdn.example/api/exchange-logo?exchange=") + coinName.toLowerCase());
            coins.add(coin);
        }
        CurrencyPicker currencyPicker = new CurrencyPicker(coins, listener);
        currencyPicker.show(fragmentManager, "SEARCHABLE_PICKER");
    }

    public static void showCategoryPicker(FragmentManager fragmentManager,
                                          String excludedSymbol,
                                          ItemSelectionListener listener) {
        List<CoinRegistry> coins = CoinRegistry.getCoinsExcept(excludedSymbol);
        CurrencyPicker currencyPicker = new CurrencyPicker(coins, listener);
        currencyPicker.show(fragmentManager, "SEARCHABLE_PICKER");
    }


    public static void showCoinPicker(FragmentManager fragmentManager,
                                      ItemSelectionListener listener) {
        List<CoinRegistry> realmCoins = CoinRegistry.loadFromRealm(null);
        CurrencyPicker currencyPicker = new CurrencyPicker(realmCoins, listener);
        currencyPicker.show(fragmentManager, "SEARCHABLE_PICKER");
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; this one
     * leaves the static items and listener as they are.
     */
    public CurrencyPicker() {
    }

    public CurrencyPicker(List<CoinRegistry> items, ItemSelectionListener listener) {
        super();
        // The items are copied into the existing static list, so later changes to the caller's
        // list don't reach the picker.
        allItems.clear();
        allItems.addAll(items);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogStyle);
    }

    /**
     * For items that arrive after the dialog is open: it hides the spinner shown for an empty
     * list, replaces the static list, and gives the adapter a fresh copy. It must run only after
     * onCreateView, since progressBar and adapter are set there.
     */
    public void setItems(List<CoinRegistry> newItems) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        allItems = newItems;
        filteredItems = new ArrayList<>(allItems.size());
        filteredItems.addAll(allItems);
        adapter.updateItems(filteredItems);
    }

    // The size is set once the dialog has its content: setting the content lays a floating window
    // out to wrap it, which would undo a size set in onCreateView.
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            final int width = getResources().getDimensionPixelSize(R.dimen.cp_dialog_width);
            final int height = getResources().getDimensionPixelSize(R.dimen.cp_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchable_picker_layout, null);

        EditText searchInput = (EditText) view.findViewById(R.id.searchable_picker_search);
        ListView listView = (ListView) view.findViewById(R.id.searchable_picker_listview);
        TextView closeButton = (TextView) view.findViewById(R.id.searchable_picker_close);


        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        filteredItems = new ArrayList<>(allItems.size());
        filteredItems.addAll(allItems);

        adapter = new SearchablePickerAdapter(getActivity(), filteredItems);
        listView.setAdapter(adapter);
        // An empty list shows the spinner until setItems supplies items.
        if (allItems.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener((parent, view1, position, id) -> onItemClick(parent, view1, position, id));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        closeButton.setOnClickListener(v -> onCloseClicked(v));
        return view;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes filteredItems, so the listener gets the filtered position, not the
        // index in allItems; with no listener the dialog still closes.
        if (listener != null) {
            filteredItems.get(position).getName();
            listener.onItemSelected(filteredItems.get(position), position);
        }
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void filter(String query) {
        // The list is cleared and refilled in place so that the adapter, which holds this list,
        // sees the change.
        filteredItems.clear();
        if (query.isEmpty()) {
            filteredItems.addAll(allItems);
        } else {
            // Three buckets set the order: exact name match, then exact symbol match with rank
            // under 1500, then a substring of name or symbol. For query "btc", a coin with symbol
            // BTC and rank 1 lands in the second bucket. One with symbol BTC and rank 2000 fails
            // the rank test and falls to the substring bucket.
            List<CoinRegistry> exactNameMatches = new ArrayList<>();
            List<CoinRegistry> exactSymbolMatches = new ArrayList<>();
            List<CoinRegistry> partialMatches = new ArrayList<>();

            String lowerCaseQuery = query.toLowerCase();

            for (CoinRegistry item : allItems) {
                // The if/else chain puts each item in at most one bucket, so no item appears
                // twice.
                if (item.getName().equalsIgnoreCase(query)) {
                    exactNameMatches.add(item);
                } else if (item.getRank() < 1500 && item.getSymbol().equalsIgnoreCase(query)) {
                    exactSymbolMatches.add(item);
                } else {
                    String symbol = item.getSymbol().toLowerCase();
                    String name = item.getName().toLowerCase();
                    if (name.toLowerCase().contains(lowerCaseQuery) || symbol.toLowerCase().contains(lowerCaseQuery)) {
                        partialMatches.add(item);
                    }
                }
            }

            filteredItems.addAll(exactNameMatches);
            filteredItems.addAll(exactSymbolMatches);
            filteredItems.addAll(partialMatches);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // When getDialog() is null, the fragment is removed by popping the back stack instead of
        // closing a dialog.
        if (getDialog() != null) {
            super.dismiss();
        } else {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

}
