/*
 * The alert form's picker of the exchange pair an alert watches: the coin's pairs averaged over all
 * exchanges ("AVG") and on each exchange that lists them, as the market-data server gives them (the
 * quotes the coin trades in, most listed first). The alert's pair is ticked and shows the current
 * value; favourite pairs come first; typing filters exchanges and pairs. Picking a pair tells the
 * listener (exchange, coin symbol, coin slug, quote currency) and closes the sheet.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeNavigator extends BottomSheetDialogFragment {

    private final String exchange;
    private final String symbol;
    private final String slug;
    private final String currency;
    private CharSequence currentValue;
    private ExchangeNavigatorListener listener;
    private ExchangePairsAdapter adapter;
    private RecyclerView list;

    public ExchangeNavigator() {
        this("AVG", "", "", "", "");
    }

    public ExchangeNavigator(String exchange, String symbol, String slug, String currency, CharSequence currentValue) {
        this.exchange = exchange;
        this.symbol = symbol;
        this.slug = slug;
        this.currency = currency;
        this.currentValue = currentValue;
    }

    public void setOnPairSelectedListener(ExchangeNavigatorListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_exchange_pairs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.exchange_pairs_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ((EditText) view.findViewById(R.id.exchange_pairs_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) adapter.getFilter().filter(s.toString());
            }
        });

        App.appRoot.getTickerApi().getSymbolPairs(CurrencyUtils.normalizeSymbol(symbol), 10).enqueue(new Callback<PairListResponse>() {
            @Override
            public void onResponse(@NonNull Call<PairListResponse> call, @NonNull Response<PairListResponse> response) {
                if (isAdded() && response.isSuccessful() && response.body() != null && response.body().data != null) {
                    showPairs(response.body().data);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PairListResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showPairs(List<JsonElement> quotes) {
        List<ExchangeItem> items = new ArrayList<>();
        Map<String, List<String>> quotesByExchange = new LinkedHashMap<>();
        for (JsonElement element : quotes) {
            JsonObject quote = element.getAsJsonObject();
            String toSymbol = quote.get("toSymbol").getAsString();
            items.add(pair("AVG", toSymbol));
            for (JsonElement listed : quote.getAsJsonArray("exchanges")) {
                quotesByExchange.computeIfAbsent(listed.getAsString(), k -> new ArrayList<>()).add(toSymbol);
            }
        }
        for (Map.Entry<String, List<String>> entry : quotesByExchange.entrySet()) {
            items.add(ExchangeItem.createHeader(entry.getKey()));
            for (String toSymbol : entry.getValue()) items.add(pair(entry.getKey(), toSymbol));
        }
        adapter = new ExchangePairsAdapter(requireContext(), requireActivity(), items, listener, this);
        adapter.setHighlightText(currentValue.toString());
        list.setAdapter(adapter);
        // Filtering with no text groups the rows: the average first, then favourites, then exchanges.
        adapter.getFilter().filter("");
    }

    private ExchangeItem pair(String onExchange, String quote) {
        ExchangeItem item = ExchangeItem.createPair(onExchange, symbol, quote, slug);
        item.setSelected(onExchange.equals(exchange.replace("\u2605", "").trim()) && quote.equals(currency));
        try (Realm realm = Realm.getDefaultInstance()) {
            item.setFavorite(realm.where(FavoritePair.class).equalTo("exchangeName", onExchange)
                    .equalTo("baseCurrency", symbol).equalTo("quoteCurrency", quote).count() > 0);
        }
        return item;
    }

    /** Shows the alert's current value on its ticked pair. */
    public void updateCurrentValue(String value) {
        currentValue = value;
        if (adapter != null) adapter.setHighlightText(value);
    }

    public void close() {
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public interface ExchangeNavigatorListener {
        void onPairSelected(String exchange, String symbol, String slug, String currency);
    }
}
