/*
 * Shows exchange headers (type 1) and trading pairs (type 2) in a RecyclerView, with an upgrade
 * card (view type 3) in the second row when BillingUtils says to show it. Filtering always starts
 * from a snapshot taken at construction, and publishResults regroups the matches into AVG entries,
 * then favorites, then each exchange header with its pairs, replacing the shown list. Tapping a
 * pair reports it to the listener and closes the navigator, and toggling a star stores the
 * favorite and reruns the filter with the last query. Without pro access, no click listeners are
 * set and rows after the first two are faded.
 */
package unnamed;

import android.app.Activity;
import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.presentation.ui.shared.UpgradeToProCard;
import com.google.android.material.imageview.ShapeableImageView;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExchangePairsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; at first this is the caller's own list, and each publishResults
     * replaces it with a newly built one.
     */
    private List<ExchangeItem> items;
    /**
     * Unfiltered snapshot that every filter pass reads from; an empty query shows this list
     * itself.
     */
    private final List<ExchangeItem> allItems;
    private final ExchangeNavigator.ExchangeNavigatorListener selectionListener;
    private final ExchangeNavigator navigator;
    private final Context context;
    private final Activity activity;
    /**
     * Last normalized query, saved by performFiltering and reused by toggleFavorite to rebuild the
     * list.
     */
    private String filterQuery = "";
    /**
     * First item flagged selected at construction; selectItem does not reassign it, so the value
     * ticker and selectedPosition keep following this item.
     */
    private ExchangeItem selectedItem;
    /**
     * Text shown in the value ticker of the row equal to selectedItem.
     */
    private String highlightText = "";
    /**
     * Index of selectedItem in items after the last filter pass; it is -1 when the item was
     * filtered out or no pass has run yet.
     */
    private int selectedPosition = -1;

    public ExchangePairsAdapter(Context context, Activity activity, List<ExchangeItem> items, ExchangeNavigator.ExchangeNavigatorListener listener, ExchangeNavigator navigator) {
        this.context = context;
        this.activity = activity;
        this.allItems = new ArrayList<>(items);
        this.items = items;
        this.selectionListener = listener;
        this.navigator = navigator;
        initSelection();
    }

    /**
     * Linear scan for a header (type 1) with this name, so a matching pair brings in its exchange
     * header at most once.
     */
    private boolean containsHeader(List<ExchangeItem> items, String name) {
        for (ExchangeItem item : items) {
            if (item.getType() == 1 && item.getName().equals(name))
                return true;
        }
        return false;
    }

    private void selectItem(ExchangeItem item, View v) {
        // Only the shown items are cleared; nothing is rebound here, and the navigator is closed
        // right after the listener call.
        for (ExchangeItem ei : items) ei.setSelected(false);
        item.setSelected(true);
        selectionListener.onPairSelected(item.getExchange(), item.getBaseSymbol(), item.getPairId(), item.getQuoteSymbol());
        navigator.close();
    }

    private void toggleFavorite(ExchangeItem item, View v) {
        item.setFavorite(!item.isFavorite());
        // AVG entries flip their flag in memory only; pairs of other exchanges are also added to
        // or removed from FavoritePair.
        if (!item.getExchange().equals("AVG")) {
            if (item.isFavorite()) {
                FavoritePair.addFavorite(item.getExchange(), item.getBaseSymbol(), item.getQuoteSymbol());
            } else {
                FavoritePair.removeFavorite(item.getExchange(), item.getBaseSymbol(), item.getQuoteSymbol());
            }
        }
        // Reruns the filter with the saved query, so publishResults moves the item between the
        // favorites block and its exchange group.
        getFilter().filter(filterQuery);
    }

    private void initSelection() {
        // Takes the first flagged item; if none is flagged, selectedItem stays null and no row
        // shows the ticker.
        for (ExchangeItem item : allItems) {
            if (item.isSelected()) {
                selectedItem = item;
                break;
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercases and trims the query, so "  BTC " matches a name containing "btc".
                String filterPattern = constraint.toString().toLowerCase().trim();
                filterQuery = filterPattern;
                List<ExchangeItem> filteredList = new ArrayList<>();
                if (TextUtils.isEmpty(filterQuery)) {
                    // Assigns allItems itself rather than a copy; publishResults only reads it and
                    // builds a new list.
                    filteredList = allItems;
                } else {
                    // Walks allItems in order and tracks the latest header. A header whose
                    // exchange matches opens a section whose pairs all pass, while a pair whose
                    // own name matches passes alone and brings its header in once. For example,
                    // query "btc" under a non-matching "Kraken" header adds a "Kraken" header and
                    // then "BTC/USDT".
                    String currentHeader = null;
                    boolean section = false;
                    for (ExchangeItem item : allItems) {
                        if (item.getType() == 1) {
                            if (item.getExchange().toLowerCase().contains(filterQuery)) {
                                filteredList.add(ExchangeItem.createHeader(item.getExchange()));
                                section = true;
                            } else {
                                section = false;
                            }
                            currentHeader = item.getName();
                        } else if (item.getType() == 2) {
                            if (item.getName().toLowerCase().contains(filterQuery)) {
                                if (currentHeader != null && !containsHeader(filteredList, currentHeader))
                                    filteredList.add(ExchangeItem.createHeader(currentHeader));
                                filteredList.add(item);
                            } else if (section) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only AVG or upgrade entries and type 2 pairs are kept, so the headers made by
                // performFiltering are dropped and rebuilt below from each pair's exchange.
                List<?> filteredList = (List<?>) results.values;
                List<ExchangeItem> AVG = new ArrayList<>();
                List<ExchangeItem> favorites = new ArrayList<>();
                // LinkedHashMap keeps exchanges in the order in which their first non-favorite
                // pair appears.
                Map<String, List<ExchangeItem>> groupedItems = new LinkedHashMap<>();
                for (Object obj : filteredList) {
                    ExchangeItem item = (ExchangeItem) obj;
                    if (item.getExchange().equals("AVG") || "UPGRADE_TO_PRO_VIEW".equals(item.getName())) {
                        AVG.add(item);
                    } else if (item.getType() == 2) {
                        if (item.isFavorite()) {
                            favorites.add(item);
                        } else {
                            String header = item.getExchange();
                            if (!groupedItems.containsKey(header)) {
                                groupedItems.put(header, new ArrayList<>());
                            }
                            groupedItems.get(header).add(item);
                        }
                    }
                }
                List<ExchangeItem> result = new ArrayList<>(AVG.size() + favorites.size() + filteredList.size());
                // Final order is AVG and upgrade entries, then favorites, then each exchange
                // header followed by its remaining pairs.
                result.addAll(AVG);
                result.addAll(favorites);
                for (Map.Entry<String, List<ExchangeItem>> entry : groupedItems.entrySet()) {
                    result.add(ExchangeItem.createHeader(entry.getKey()));
                    result.addAll(entry.getValue());
                }
                items = result;
                // Finds where selectedItem now sits so setHighlightText can refresh only that row;
                // it stays -1 if the item was filtered out.
                selectedPosition = -1;
                for (int i = 0; i < items.size(); i++) {
                    ExchangeItem item = items.get(i);
                    if (item.equals(selectedItem)) {
                        selectedPosition = i;
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The upgrade card takes the second row when it is shown
        if (position == 1 && BillingUtils.shouldShowProInvite()) {
            // Row 1 reports type 3 whatever item sits there, so onBindViewHolder binds none of
            // that item's data.
            return 3;
        }
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderGeneral, int position) {
        ExchangeItem item = items.get(position);
        // Read again on each bind; when false, the item and star get no click listeners.
        boolean clickable = BillingUtils.hasProAccess();
        if (holderGeneral instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) holderGeneral;
            holder.titleView.setText(item.getName());
            // The header hint is always hidden; only title and image vary.
            holder.hintView.setVisibility(View.GONE);
            holder.titleView.setText(item.getName());
            if (item.getImage() != null) {
                // The key changes every three days so the cached image gets refreshed
                ObjectKey periodKey = new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 2.592E8));
                com.bumptech.glide.Glide.with(context)
                        .load(item.getImage())
                        .signature(periodKey)
                        .into(holder.imageView);
            }
        } else if (holderGeneral instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) holderGeneral;
            holder.nameView.setText(item.getName());
            holder.favoriteIcon.setImageResource(item.isFavorite() ? R.drawable.ic_favorite_star : R.drawable.favourite_light);
            if (item.getExchange().equals("AVG")) {
                // INVISIBLE hides the star on AVG rows but keeps its space, unlike GONE.
                holder.favoriteIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }
            // The check mark follows each item's own selected flag, while the ticker follows
            // selectedItem, so after selectItem the two can mark different rows.
            holder.checkedIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            if (item.equals(selectedItem)) {
                holder.valueView.setVisibility(View.VISIBLE);
                // Passing false sets the ticker text without its change animation.
                holder.valueView.setText(highlightText, false);
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            // AVG rows show the fixed market-average hint, favorites show their own hint text, and
            // all other rows hide the hint.
            if (item.getExchange().equals("AVG")) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(R.string.market_average_avg);
            } else if (item.isFavorite()) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(item.getHintText());
            } else {
                holder.hintView.setVisibility(View.GONE);
            }
            if (clickable) {
                // The lambdas capture this item, so taps act on the item bound at this position.
                holder.itemView.setOnClickListener(view -> selectItem(item, view));
                holder.favoriteIcon.setOnClickListener(view -> toggleFavorite(item, view));
            }
        }
        // Without pro access, each row from index 2 on is faded to 30 percent; rows 0 and 1,
        // including the upgrade card, stay opaque.
        if (!clickable && position > 1) {
            holderGeneral.itemView.setAlpha(0.3f);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 3 inflates the upgrade card and type 1 a header; any other type, including 2, gets
        // a pair row.
        if (viewType == 3) {
            View cardView = LayoutInflater.from(context).inflate(R.layout.exchange_pairs_pro_view, parent, false);
            return new ProViewHolder(cardView, activity);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_exchange_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_exchange_pair, parent, false);
        return new ItemViewHolder(view);
    }

    public void setHighlightText(String highlight) {
        this.highlightText = highlight;
        // Until a filter pass has run, selectedPosition is -1, so the new text appears only when
        // that row is next bound.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView hintView;
        ShapeableImageView imageView;

        public HeaderViewHolder(@NonNull View v) {
            super(v);
            titleView = v.findViewById(R.id.headerTextView);
            hintView = v.findViewById(R.id.textViewHint);
            imageView = v.findViewById(R.id.headerImageView);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView hintView;
        ImageView favoriteIcon;
        ImageView checkedIcon;
        TickerView valueView;

        public ItemViewHolder(@NonNull View v) {
            super(v);
            favoriteIcon = v.findViewById(R.id.favoritedImageView);
            hintView = v.findViewById(R.id.textViewHint);
            nameView = v.findViewById(R.id.textView);
            valueView = v.findViewById(R.id.textViewValue);
            checkedIcon = v.findViewById(R.id.iwChecked);
        }
    }

    static class ProViewHolder extends RecyclerView.ViewHolder {
        CardView exploreMoreCard;

        /**
         * The card is wired once at creation. The explore card starts FlowActivity with the "type"
         * extra set to 8, and the activity must be a FragmentActivity for the upgrade card setup
         * cast.
         */
        public ProViewHolder(@NonNull View v, Activity a) {
            super(v);
            exploreMoreCard = v.findViewById(R.id.cardExploreMore);
            exploreMoreCard.setOnClickListener(vi -> {
                Intent intent = new Intent(a, FlowActivity.class);
                intent.putExtra("type", 8);
                a.startActivity(intent);
            });
            UpgradeToProCard upgradeToProCard = v.findViewById(R.id.upgradeProLay);
            upgradeToProCard.setup((androidx.fragment.app.FragmentActivity) a);
        }
    }
}
