/*
 * The bottom sheet in which the alert form picks the exchange pair of an alert: the coin's average
 * ("AVG") in the alert's currency and in USD, then each exchange that lists the coin with its quote
 * currencies (from the stored exchanges, CoinMarket), favourites first, with a search field. The
 * chosen pair goes to the listener; the current value of the alert is shown on the chosen row.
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
import com.oblabex.cryptocyrrency.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

public class ExchangeNavigator extends BottomSheetDialogFragment {

    public interface ExchangeNavigatorListener {
        void onPairSelected(String exchange, String symbol, String slug, String currency);
    }

    private String exchange;
    private String symbol;
    private String slug;
    private String currency;
    private CharSequence currentValue;
    private ExchangeNavigatorListener listener;
    private ExchangePairsAdapter adapter;

    public ExchangeNavigator() {
    }

    /** The pair is kept in the arguments, so a sheet that the system recreates shows it again. */
    public ExchangeNavigator(String exchange, String symbol, String slug, String currency, CharSequence currentValue) {
        Bundle args = new Bundle();
        args.putString("exchange", exchange);
        args.putString("symbol", symbol);
        args.putString("slug", slug);
        args.putString("currency", currency);
        args.putCharSequence("currentValue", currentValue);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        exchange = args.getString("exchange");
        symbol = args.getString("symbol");
        slug = args.getString("slug");
        currency = args.getString("currency");
        currentValue = args.getCharSequence("currentValue");
    }

    public void setOnPairSelectedListener(ExchangeNavigatorListener listener) {
        this.listener = listener;
    }

    public void close() {
        dismiss();
    }

    public void updateCurrentValue(String value) {
        if (adapter != null) {
            adapter.setHighlightText(value);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_exchange_pairs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ExchangePairsAdapter(requireContext(), requireActivity(), buildItems(),
                (ex, sym, coinSlug, cur) -> {
                    if (listener != null) {
                        listener.onPairSelected(ex, sym, coinSlug, cur);
                    }
                }, this);
        adapter.setHighlightText(currentValue == null ? "" : currentValue.toString());
        RecyclerView list = view.findViewById(R.id.rvExchangePairs);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // The first filter pass groups the rows: averages, then favourites, then each exchange.
        adapter.getFilter().filter("");

        EditText search = view.findViewById(R.id.etSearchExchangePair);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private List<ExchangeItem> buildItems() {
        String base = CurrencyUtils.normalizeSymbol(symbol);
        List<ExchangeItem> items = new ArrayList<>();
        Set<String> averageQuotes = new LinkedHashSet<>();
        averageQuotes.add(currency);
        averageQuotes.add("USD");
        for (String quote : averageQuotes) {
            items.add(mark(ExchangeItem.createPair("AVG", symbol, slug, quote)));
            // The upgrade card takes the second row for users without the pro plan.
            if (items.size() == 1 && BillingUtils.shouldShowProInvite()) {
                items.add(new ExchangeItem(2, "UPGRADE_TO_PRO_VIEW", "", null, null, null, null, null));
            }
        }

        Realm realm = Realm.getDefaultInstance();
        for (CoinMarket market : realm.where(CoinMarket.class).findAll()) {
            for (ExchangeMarket exchangeMarket : market.getPairs().where().equalTo("base", base).findAll()) {
                items.add(ExchangeItem.createHeader(market.getExchangeName()));
                for (PairTicker pair : exchangeMarket.getPairs()) {
                    ExchangeItem item = mark(ExchangeItem.createPair(market.getExchangeName(), symbol, slug, pair.getQuoteCurrency()));
                    item.setFavorite(realm.where(FavoritePair.class)
                            .equalTo("exchangeName", market.getExchangeName())
                            .equalTo("baseCurrency", base)
                            .equalTo("quoteCurrency", pair.getQuoteCurrency())
                            .findFirst() != null);
                    items.add(item);
                }
            }
        }
        realm.close();
        return items;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    /** The pair the alert has now is the chosen row. */
    private ExchangeItem mark(ExchangeItem item) {
        item.setSelected(item.getExchange().equalsIgnoreCase(exchange) && item.getQuoteSymbol().equalsIgnoreCase(currency));
        return item;
    }
}
