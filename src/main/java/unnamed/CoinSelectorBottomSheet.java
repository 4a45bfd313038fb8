/*
 * Second step of a new alert: the user picks the coin. The stored coins are listed by rank, each
 * with its value of the alert's metric (price, volume or market cap) in the display currency;
 * typing filters them by name or symbol. The picked coin's slug and symbol go to the listener and
 * the sheet closes.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oblabex.cryptocyrrency.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import io.realm.Sort;

/**
 * Lists the stored coins so that one can be picked, each with its value of the chosen metric. The
 * picked coin's slug and symbol go to the listener, and then the sheet closes.
 */
public class CoinSelectorBottomSheet extends BottomSheetDialogFragment {

    /**
     * Decides which figure valueOf shows next to each coin. It is fixed when the sheet is built.
     */
    private final CoinMetrics.Metric metric;
    /**
     * All coins, copied once from Realm in rank order. The filter reads from this list and never
     * changes it.
     */
    private final List<CoinInfo> coins = new ArrayList<>();
    /**
     * The coins that match the current query. The adapter reads only this list, so it must be
     * refilled through filter.
     */
    private final List<CoinInfo> shown = new ArrayList<>();
    private OnCoinSelectedListener listener;
    private CoinAdapter adapter;

    /**
     * The fragment framework re-creates fragments through the no-argument constructor, so a
     * re-created sheet shows prices.
     */
    public CoinSelectorBottomSheet() {
        this(CoinMetrics.Metric.PRICE);
    }

    public CoinSelectorBottomSheet(CoinMetrics.Metric metric) {
        this.metric = metric;
    }

    /**
     * Optional. Without a listener, tapping a coin only closes the sheet.
     */
    public void setOnCoinSelectedListener(OnCoinSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_coin_selector, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // copyFromRealm returns unmanaged copies, so the coins stay readable after
        // try-with-resources closes the Realm instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            coins.addAll(realm.copyFromRealm(realm.where(CoinInfo.class).sort("rank", Sort.ASCENDING).findAll()));
        }
        RecyclerView list = view.findViewById(R.id.coin_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter must exist before filter runs, since filter calls notifyDataSetChanged on
        // it.
        adapter = new CoinAdapter();
        list.setAdapter(adapter);
        // An empty query lists every coin.
        filter("");

        EditText search = view.findViewById(R.id.coin_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again from the full list, so deleting characters brings coins
                // back.
                filter(s.toString());
            }
        });
    }

    private void filter(String text) {
        // The query is trimmed and compared in lowercase with Locale.ROOT. For example, "bt"
        // matches the symbol "BTC" through "btc", but not the name "Bitcoin".
        String query = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (CoinInfo coin : coins) {
            if (query.isEmpty() || coin.getName().toLowerCase(Locale.ROOT).contains(query)
                    || coin.getSymbol().toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(coin);
            }
        }
        // The whole list is redrawn, since any number of rows may appear or vanish.
        adapter.notifyDataSetChanged();
    }

    /**
     * Volume and market cap are formatted differently from price: the fifth flag is true for them
     * and false for price.
     */
    private String valueOf(CoinInfo coin) {
        switch (metric) {
            case VOLUME:
                return ChainUiUtils.formatCurrencyValue(coin.getVolume(), ChainUiUtils.getDisplayCurrency(), false, false, true, false);
            case MARKET_CAP:
                return ChainUiUtils.formatCurrencyValue(coin.getMarketCap(), ChainUiUtils.getDisplayCurrency(), false, false, true, false);
            default:
                return ChainUiUtils.formatCurrencyValue(coin.getPrice(), ChainUiUtils.getDisplayCurrency(), false, false, false, false);
        }
    }

    private void select(CoinInfo coin) {
        if (listener != null) {
            listener.onCoinSelected(coin.getSlug(), coin.getSymbol());
        }
        // The sheet closes whether or not a listener is set.
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public interface OnCoinSelectedListener {
        void onCoinSelected(String slug, String symbol);
    }

    private class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.CoinHolder> {

        @NonNull
        @Override
        public CoinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CoinHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_selector, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CoinHolder holder, int position) {
            CoinInfo coin = shown.get(position);
            holder.name.setText(coin.getName());
            holder.symbol.setText(coin.getSymbol());
            holder.value.setText(valueOf(coin));
            // Each bind sets a new click handler for the coin now in this row, so a recycled row
            // never reports its earlier coin.
            holder.itemView.setOnClickListener(v -> select(coin));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        class CoinHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView symbol;
            final TextView value;

            /**
             * The three text views are looked up once per holder rather than on every bind.
             */
            CoinHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.coin_name);
                symbol = itemView.findViewById(R.id.coin_symbol);
                value = itemView.findViewById(R.id.coin_value);
            }
        }
    }
}
