/*
 * Binds a list of CoinInfo items to RecyclerView rows that show name, symbol, price, 1h/24h/7d
 * change, market cap, volume, an alert icon, a logo and sparkline images loaded through Glide.
 * Each row uses either a compact or an extended layout, chosen once at construction. Data enters
 * through updateCoins, which re-reads favorites and hands the list to ListAdapter's differ, keyed
 * by slug through DIFF_CALLBACK and getItemId. loadSettings must run before rows are meaningful,
 * because it fills the colors, timescale and toggles that onBindViewHolder reads, and every color
 * field is 0 until then. Favorite exchange pairs come from a lazily opened Realm instance that
 * closeRealm releases, and row clicks reach OnCoinActionListener through CoinViewHolder.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.signature.ObjectKey;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity;
import com.oblabex.cryptocyrrency.util.SVG.MyGlideModule;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.facebook.shimmer.ShimmerDrawable;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Adapter that shows coin tickers in a list.
 * Can be configured to display the extended sparkline panel for each coin.
 * Animates price and percentage values and shows the user's favorite exchange pairs.
 */
public class TickerAdapter extends ListAdapter<CoinInfo, TickerAdapter.CoinViewHolder> {

    /**
     * Drives ListAdapter's background diff: rows are matched by slug and counted as changed only
     * when the price differs.
     */
    private static final DiffUtil.ItemCallback<CoinInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<CoinInfo>() {
        // Same content when the price did not change
        @Override
        public boolean areContentsTheSame(@NonNull CoinInfo oldItem, @NonNull CoinInfo newItem) {
            // Only the price is compared, so an update that changes percentages, market cap or
            // volume but keeps exactly the same price counts as unchanged and that row is not
            // rebound.
            return Double.compare(oldItem.getPrice(), newItem.getPrice()) == 0;
        }

        // Same item when the slug matches
        @Override
        public boolean areItemsTheSame(@NonNull CoinInfo oldItem, @NonNull CoinInfo newItem) {
            // Slug is the row identity, the same key getItemId hashes, so a coin whose slug
            // changes is treated as a removal plus an insertion.
            return oldItem.getSlug().equals(newItem.getSlug());
        }

        // Payload is the price difference
        @Override
        public Object getChangePayload(@NonNull CoinInfo oldItem, @NonNull CoinInfo newItem) {
            // The payload is the signed price delta boxed as a Double, e.g. old 100.0 and new
            // 101.5 give 1.5, and a drop from 100.0 to 98.0 gives -2.0.
            return newItem.getPrice() - oldItem.getPrice();
        }
    };

    private OnCoinActionListener listener;

    private boolean volumeEnabled;
    private boolean adaptivePercentageColors;
    private boolean adaptiveSparklineColors;
    private boolean showFavorites;

    /**
     * Used for inflation, resources, Glide requests and starting activities, and also read
     * directly by CoinViewHolder's constructor to load the price font.
     */
    private Context context;
    /**
     * Fixed at construction because nothing resets it; it selects both the inflated layout and
     * which sparkline views CoinViewHolder looks up, so the two must agree.
     */
    private boolean extended;

    private int colorText;
    private int percentageBaseColor;
    private int percentageGainColor;
    private int percentageLossColor;

    private int sparklineColor;
    private int sparklineExtendedBaseColor;
    /**
     * Read from preferences in loadSettings; in the compact layout 0 hides the sparkline, 1 shows
     * 1h, 2 shows 1 day, 4 shows 30 days, and 3, 5 or any other value shows 7 days.
     */
    private int sparklineTimescale;

    private String currency;

    /**
     * Slugs of coins marked as favorite; starts empty and is replaced whole by refreshFavorites,
     * so bind only ever reads a complete list.
     */
    private List<String> favoriteSlugs;

    /**
     * Opened lazily by getRealm on the first bind that needs favorite pairs and kept open until
     * closeRealm.
     */
    private Realm realm;

    /**
     * Time of the last refreshing update; onBindViewHolder animates the price only while fewer
     * than 1000 ms have passed since it, and the value 0 disables the animation.
     */
    private long lastRefreshTime = 0;


//////////////////////////////////////////////////////////////////////

    public TickerAdapter(Context context, OnCoinActionListener listener, boolean extended, boolean volumeEnabled){

        // ListAdapter runs the diff with DIFF_CALLBACK whenever submitList receives a new list.
        super(DIFF_CALLBACK);

        // Stable ids require getItemId to return the same value for the same coin across updates,
        // which holds because it is derived only from the slug.
        setHasStableIds(true);

        // The currency is captured once here and changes only through refreshCurrency.
        currency = Prefs.getCurrency();
        this.listener = listener;
        this.context = context;
        this.extended = extended;
        this.volumeEnabled = volumeEnabled;

        // Starts empty so onBindViewHolder can call contains before the first refreshFavorites.
        favoriteSlugs = new ArrayList<>();

    }


//////////////////////////////////////////////////////////////////////

    //Change currency
    public void refreshCurrency(){
        // Nothing is notified here, so visible rows keep the old currency until they are rebound,
        // for example by the next updateCoins or loadSettings.
        currency = Prefs.getCurrency();
    }

    public void refreshFavorites(){
        // Replaces the whole list with the stored favorites; called before each update and in
        // loadSettings so favorite icons follow preference changes.
        favoriteSlugs = Prefs.getFavorites();
    }

    public void setVolumeEnabled(boolean volumeEnabled){
        this.volumeEnabled = volumeEnabled;
    }

    /**
     * Colors and formats one percentage TickerView: gains and losses get a color and an arrow, and
     * zero gets the base color and no arrow.
     */
    private void bindChangeText(TickerView tickerView, double change, Context context, boolean doAnimate){

        // The scale factor is the blend weight toward the gain or loss color when adaptive
        // coloring is on; with it off the full gain or loss color is used.
        float colorFade = ChainUiUtils.getScaleFactor(change);

        //If greater than 0.0
        if (change > 0.0){

            //Don't color if disabled in the settings
            int fromColorValue = adaptivePercentageColors ? ColorBlender.blend(percentageBaseColor, percentageGainColor, colorFade) : percentageGainColor;

            tickerView.setTextColor(fromColorValue);

            // With the default locale, a change of 3.456 renders as "+3.46% ↑"; the plus sign is
            // added by hand because %.2f prints none for positive values.
            tickerView.setText(String.format(Locale.getDefault(), "+%.2f%% ↑", change), doAnimate);

        }
        else if (change < 0.0){

            //Don't color if disabled in the settings
            int fromColorValue = adaptivePercentageColors ? ColorBlender.blend(percentageBaseColor, percentageLossColor, colorFade) : percentageLossColor;

            tickerView.setTextColor(fromColorValue);

            // No sign is added here because the negative value already carries its minus, e.g.
            // -1.2 renders as "-1.20% ↓".
            tickerView.setText(String.format(Locale.getDefault(), "%.2f%% ↓", change), doAnimate);

        }
        else {

            // Reached for exactly 0.0 and also for NaN, since both comparisons above are false for
            // NaN; the result is "0.00%" or "NaN%" in the base color.
            tickerView.setTextColor(percentageBaseColor);

            tickerView.setText(String.format(Locale.getDefault(), "%.2f%%", change), doAnimate);

        }

    }

    /**
     * A null list is ignored apart from the favorites refresh, so the previous rows stay on
     * screen.
     */
    public void updateCoins(List<CoinInfo> newCoinList, boolean changeRefreshTime) {
        refreshFavorites();


        if (newCoinList != null) {
            // Animation is enabled only for a refreshing update onto a non-empty list; the first
            // load, when the adapter has no items, leaves the time at 0 so the prices appear
            // without a ticker roll.
            this.lastRefreshTime = (changeRefreshTime && getItemCount() > 0) ? System.currentTimeMillis() : 0;
            // Submitting null first empties the list, so a non-refreshing update rebuilds every
            // row instead of diffing against the old items.
            if (!changeRefreshTime) submitList(null);
            submitList(newCoinList);
        }
    }

    @Override
    public long getItemId(int position) {
        // Hashes the slug bytes (default charset) into a name-based UUID and keeps its upper 64
        // bits, giving the same id for a slug on every call; two slugs colliding would share an
        // id.
        return UUID.nameUUIDFromBytes(getItem(position).getSlug().getBytes()).getMostSignificantBits();
    }

    ////////////////////
///////////////////

    @Override
    public void onBindViewHolder(@NonNull CoinViewHolder holder, final int listPosition) {
        // Example: an update submitted with changeRefreshTime at t=10,000 ms animates a row bound
        // at 10,600 ms (600 < 1000) but not one bound at 11,200 ms.
        boolean showTickerAnimation = (System.currentTimeMillis() - lastRefreshTime) < 1000;
        CoinInfo model = getItem(holder.getAdapterPosition());


        //favorite icon
        if (favoriteSlugs.contains(model.getSlug())) {
            // The favorite icon may be null because the view lookup can find nothing in a layout,
            // so both branches check it before touching visibility.
            if (holder.getFavoriteIcon() != null)
            {
                holder.getFavoriteIcon().setVisibility(View.VISIBLE);
            }
        }
        else {
            if (holder.getFavoriteIcon() != null)
            {
                holder.getFavoriteIcon().setVisibility(View.GONE);
            }
        }

        //fullCoinName
        holder.getNameView().setText(model.getName());
        // Forwarding to itemView.performClick makes the name behave like the row, so
        // CoinViewHolder.onClick reports the coin, and then the tap is logged.
        holder.getNameView().setOnClickListener(v -> {
            holder.itemView.performClick();
            Analytics.logEvent(AnalyticsScreenEvent.ListCoinName);
        });

        //coinSymbol
        holder.getSymbolView().setText(model.getSymbol());
        holder.getSymbolView().setOnClickListener(v -> {
            holder.itemView.performClick();
            Analytics.logEvent(AnalyticsScreenEvent.ListCoinName);
        });

        //coinChange1h
        bindChangeText(holder.getLast1hView(), model.getChange1h(), holder.itemView.getContext(), false);

        //coinChange24h
        bindChangeText(holder.getLast24hView(), model.getChange24h(), holder.itemView.getContext(), false);

        //coinChange7d
        bindChangeText(holder.getLast7dView(), model.getChange7d(), holder.itemView.getContext(), false);


        //coinPriceExchange rate
        String priceText = ChainUiUtils.formatCurrencyValue(
                model.getPrice(ChainUiUtils.getDisplayCurrency(), currency),
                currency, false, false, false, true);

        // Only the price rolls as a ticker; the percentage views above are always set without
        // animation.
        holder.getPriceView().setText(priceText, showTickerAnimation);

        holder.getPriceView().setOnClickListener(v -> {
            holder.itemView.performClick();
            Analytics.logEvent(AnalyticsScreenEvent.ListCoinPrice);
        });

        // The price color follows the change over the selected sparkline timescale.
        switch (sparklineTimescale)
        {
            case 0:
                // The test is strictly greater than zero, so an unchanged price over the window is
                // shown in the loss color.
                holder.getPriceView().setTextColor(model.getChange7d() > 0f ? percentageGainColor : percentageLossColor);
                break;

            case 1:
                holder.getPriceView().setTextColor(model.getChange1h() > 0f ? percentageGainColor : percentageLossColor);
                break;

            case 2:
                holder.getPriceView().setTextColor(model.getChange24h() > 0f ? percentageGainColor : percentageLossColor);
                break;

            // The default sits in the middle of the switch, but Java still matches cases 4 and 5
            // below by value, so only values outside 0 to 5 reach it besides 3.
            case 3:
            default:
                holder.getPriceView().setTextColor(model.getChange7d() > 0f ? percentageGainColor : percentageLossColor);
                break;

            // The 30-day timescale and value 5 have no matching percentage in the model, so the
            // price uses the neutral text color.
            case 4:
            case 5:
                holder.getPriceView().setTextColor(colorText);
                break;

        }

        // Recycled holders still hold pair views from their previous coin, so the container is
        // cleared before rebuilding.
        holder.getExchangesContainer().removeAllViews();

        // Show favorite exchange pairs if enabled
        if (!BillingUtils.isFeatureLocked() && showFavorites && context != null) {

            // Tracks the child index of the pair view just added; because the container was
            // cleared, it equals the child count minus one.
            int index = 0;

            // Runs a Realm query on every bind for the pairs whose base currency equals this
            // coin's symbol, so pairs follow the symbol, not the slug.
            for (FavoritePair item : getRealm().where(FavoritePair.class).equalTo("baseCurrency", model.getSymbol()).findAll()) {

                if (item == null) continue;

                // Pairs that cannot be resolved are skipped, so a favorite with no price data
                // shows no row.
                ExchangePair2 pair = ExchangePair2.find(item.getExchangeName(), item.getBaseCurrency(), item.getQuoteCurrency(), 20);
                if (pair == null) continue;

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater == null) continue;

                // Inflated with a null parent, the view has no layout params until addView creates
                // them, which is why the params are fetched only after adding.
                View pairView = inflater.inflate(R.layout.item_ticker_favorite_exchange_pair, null);

                ((TextView) pairView.findViewById(R.id.nameExchange)).setText("★ " + item.getExchangeName() + " (" + item.getQuoteCurrency() + ")");

                TickerView priceView = pairView.findViewById(R.id.priceExchange);
                priceView.setCharacterLists(TickerUtils.provideNumberList());
                priceView.setText(ChainUiUtils.formatCurrencyValue(pair.getPrice(), item.getQuoteCurrency(), false, false, false, false), false);

                // The lambdas capture this bind's model and pair, so each pair row opens or edits
                // exactly the pair it shows.
                pairView.setOnClickListener(v -> openExchangePair(model, pair, v));

                pairView.setOnLongClickListener(v -> showExchangeMenu(pair, model, v));

                holder.getExchangesContainer().addView(pairView);

                // Full width plus a grow factor makes each pair take its own row in the flex
                // container.
                FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams)holder.getExchangesContainer().getChildAt(index).getLayoutParams();
                lp.setWidth(FlexboxLayout.LayoutParams.MATCH_PARENT);

                lp.setFlexGrow(2f);

                index++;

            }

        }

        // The container is shown only if at least one pair row was added, so a locked feature,
        // disabled setting or empty query leaves it hidden.
        if (holder.getExchangesContainer().getFlexItemCount() > 0) {
            holder.getExchangesContainer().setVisibility(View.VISIBLE);
        }
        else {
            holder.getExchangesContainer().setVisibility(View.GONE);
        }

        String mktCapText = ChainUiUtils.formatCurrencyValue(model.getMarketCap(ChainUiUtils.getDisplayCurrency(), currency), currency, true, false, true, false);
        String volumeText = ChainUiUtils.formatCurrencyValue(model.getVolume(ChainUiUtils.getDisplayCurrency(), currency), currency, true, false, true, true);

        holder.getMarketCapView().setText(mktCapText);
        holder.getMarketCapView().setSelected(true);

        holder.getVolumeView().setText(volumeText);
        holder.getVolumeView().setSelected(true);

        // The placeholder shimmers while the logo loads; the extended layout uses the stronger
        // highlight transparency.
        ShimmerDrawable placeholder =
                MyGlideModule.createShimmer(
                        1800,
                        ColorUtils.getColor(context, R.color.grey_200),
                        ResourcesCompat.getFloat(context.getResources(), R.dimen.shimmer_base_transparency),
                        ColorUtils.getColor(context, R.color.colorPrimary),
                        ResourcesCompat.getFloat(context.getResources(), extended ? R.dimen.shimmer_highlight_transparency_stronger : R.dimen.shimmer_highlight_transparency));

        // Logo cache key changes every 3 days
        int logoCacheKey = (int) Math.ceil(System.currentTimeMillis() / 2.592E08);

        // 2.592E08 ms is three days, so the Glide signature changes once per three-day window;
        // e.g. at 518,400,000 ms the key is ceil(2.0) = 2, and one ms later it is 3, forcing a
        // fresh logo fetch.
        Glide.with(context)
                .load(
                        ApiHosts.url("https://data.coin-api.example/api/coin-logo?coinslug=") + model.getSlug())
                .signature(new ObjectKey(logoCacheKey))
                .placeholder(placeholder)
                .into(
                        holder.getLogoView());

        // Same forwarding as the name and symbol, logged as a logo tap.
        holder.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.performClick();
                Analytics.logEvent(AnalyticsScreenEvent.ListCoinLogo);
            }
        });

        // States 0 and 1 both show the icon, untinted or tinted with the text color, and 2 hides
        // it; any other value leaves whatever the recycled view showed before.
        int alertStatus = ChainUiUtils.getCoinNotificationState(model.getSlug());

        switch (alertStatus)
        {
            case 0:
                holder.getAlertIconView().clearColorFilter();
                holder.getAlertIconView().setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.getAlertIconView().setColorFilter(ColorUtils.getColor(context, R.color.colorText));
                holder.getAlertIconView().setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.getAlertIconView().setVisibility(View.GONE);
                break;
        }


        // Reset to visible on every bind because compact timescale 0 hides it and the holder may
        // be reused afterwards.
        holder.getSparklineView().setVisibility(View.VISIBLE);

        // One timestamp feeds every cache key in this bind so the three timescales are computed
        // from the same moment.
        long timeMillis = System.currentTimeMillis();
        if (extended)
        {
            // Here zero counts as a gain (>=), unlike the price color, which needs a strictly
            // positive change.
            if (adaptiveSparklineColors)
            {
                holder.getSparklineView().setColorFilter(ColorBlender.blend(percentageBaseColor, model.getChange1h() >= 0f ? percentageGainColor : percentageLossColor, ChainUiUtils.getScaleFactor(model.getChange1h())));
                holder.getSparkline24hView().setColorFilter(ColorBlender.blend(percentageBaseColor, model.getChange24h() >= 0f ? percentageGainColor : percentageLossColor, ChainUiUtils.getScaleFactor(model.getChange24h())));
                holder.getSparkline7dView().setColorFilter(ColorBlender.blend(percentageBaseColor, model.getChange7d() >= 0f ? percentageGainColor : percentageLossColor, ChainUiUtils.getScaleFactor(model.getChange7d())));
            }
            else
            {
                holder.getSparklineView().setColorFilter(model.getChange1h() >= 0f ? percentageGainColor : percentageLossColor);
                holder.getSparkline24hView().setColorFilter(model.getChange24h() >= 0f ? percentageGainColor : percentageLossColor);
                holder.getSparkline7dView().setColorFilter(model.getChange7d() >= 0f ? percentageGainColor : percentageLossColor);
            }

            // A shimmer-colored background fills the view while loading and is removed in
            // onResourceReady once the image arrives.
            holder.getSparklineView().setBackground(ContextCompat.getDrawable(context, R.color.shimmer_background));

            // The 1h chart key changes every two minutes (120,000 ms): at 600,000 ms it is
            // ceil(5.0) = 5 and at 600,001 ms it becomes 6, so Glide refetches.
            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline") + "?timescale=1h" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug() + "&for=PNG")
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 2 * 1000.0))))
                    .transition(GenericTransitionOptions.with(R.anim.slide_up))
                    .placeholder(MyGlideModule.createDefaultShimmer(context))
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide handle the failure itself; the shimmer
                        // background stays because only success clears it.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false after clearing the background still lets Glide put
                            // the drawable into the view with the slide-up transition.
                            holder.getSparklineView().setBackground(null);

                            return false;
                        }
                    }).into(holder.getSparklineView());

            holder.getSparkline24hView().setBackground(ContextCompat.getDrawable(context, R.color.shimmer_background));

            // The 1-day chart key changes every five minutes (300,000 ms).
            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline") + "?timescale=1d" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug() + "&for=PNG")
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 5 * 1000.0))))
                    .transition(GenericTransitionOptions.with(R.anim.slide_up))
                    .placeholder(MyGlideModule.createDefaultShimmer(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            holder.getSparkline24hView().setBackground(null);

                            return false;
                        }
                    }).into(holder.getSparkline24hView());

            holder.getSparkline7dView().setBackground(ContextCompat.getDrawable(context, R.color.shimmer_background));

            // The 7-day chart key changes every thirty minutes (1,800,000 ms).
            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline") + "?timescale=7d" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug() + "&for=PNG")
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 30 * 1000.0))))
                    .transition(GenericTransitionOptions.with(R.anim.slide_up))
                    .placeholder(MyGlideModule.createDefaultShimmer(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            holder.getSparkline7dView().setBackground(null);

                            return false;
                        }
                    }).into(holder.getSparkline7dView());

            // Each chart tap opens the coin like a row tap and logs which timescale was tapped.
            holder.getSparklineView().setOnClickListener(v -> {
                holder.itemView.performClick();
                AnalyticsEvent event = new AnalyticsEvent();
                event.putString(AnalyticsParam.SparkLineTimeScale, TimeScale.H_1.getValue());
                Analytics.logEvent(AnalyticsScreenEvent.ListSparkline, event);
            });

            holder.getSparkline24hView().setOnClickListener(v -> {
                holder.itemView.performClick();
                AnalyticsEvent event = new AnalyticsEvent();
                event.putString(AnalyticsParam.SparkLineTimeScale, TimeScale.D_1.getValue());
                Analytics.logEvent(AnalyticsScreenEvent.ListSparkline, event);
            });

            holder.getSparkline7dView().setOnClickListener(v -> {
                holder.itemView.performClick();
                AnalyticsEvent event = new AnalyticsEvent();
                event.putString(AnalyticsParam.SparkLineTimeScale, TimeScale.D_7.getValue());
                Analytics.logEvent(AnalyticsScreenEvent.ListSparkline, event);
            });

            // One cross-fade factory is shared by the three volume loads below, which have no
            // placeholder and no listener.
            DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

            // Volume charts use the same per-timescale key periods as the price charts, so both
            // refresh together.
            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline-volume") + "?timescale=1h" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug())
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 2 * 1000.0))))
                    .transition(DrawableTransitionOptions.with(options))
                    .into(
                            holder.getSparkline1hVolView());

            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline-volume") + "?timescale=1d" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug())
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 5 * 1000.0))))
                    .transition(DrawableTransitionOptions.with(options))
                    .into(
                            holder.getSparkline24hVolView());

            Glide.with(context)
                    .load(
                            ApiHosts.url("https://data.coin-api.example/api/sparkline-volume") + "?timescale=7d" + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug())
                    .signature(new ObjectKey((int) Math.ceil(timeMillis / (60.0 * 30 * 1000.0))))
                    .transition(DrawableTransitionOptions.with(options))
                    .into(
                            holder.getSparkline7dVolView());
        }
        else
        {
            //Show only selected sparkline timescale

            int color;
            // Stays 0 only for timescale 0, where no request is made.
            int cacheKey = 0;
            String endpoint = null;

            // Shown again before the switch because a recycled holder may have been hidden by
            // timescale 0.
            holder.getTimescaleView().setVisibility(View.VISIBLE);

            switch (sparklineTimescale)
            {
                // Timescale 0 hides the label and chart and leaves the endpoint empty, which the
                // check below uses to skip loading.
                case 0:
                    holder.getTimescaleView().setVisibility(View.GONE);
                    holder.getSparklineView().setVisibility(View.GONE);
                    endpoint = "";
                    break;

                case 1:
                    holder.getTimescaleView().setText(context.getResources().getText(R.string._1_hour));
                    endpoint = "?timescale=1h";
                    cacheKey = (int) Math.ceil(timeMillis / (60.0 * 2 * 1000.0));
                    break;

                case 2:
                    holder.getTimescaleView().setText(context.getResources().getText(R.string._1_day));
                    endpoint = "?timescale=1d";
                    cacheKey = (int) Math.ceil(timeMillis / (60.0 * 5 * 1000.0));
                    break;

                // The 30-day view uses the "1m" endpoint and a key that changes every three hours
                // (10,800,000 ms).
                case 4:
                    holder.getTimescaleView().setText(context.getResources().getText(R.string._30_day));
                    endpoint = "?timescale=1m";
                    cacheKey = (int) Math.ceil(timeMillis / (60.0 * 180 * 1000.0));
                    break;

                case 5:
                case 3:
                default:
                    holder.getTimescaleView().setText(context.getResources().getText(R.string._7_day));
                    endpoint = "?timescale=7d";
                    cacheKey = (int) Math.ceil(timeMillis / (60.0 * 30 * 1000.0));
                    break;
            }

            // Both conditions hold for every timescale except 0, whose empty endpoint means no
            // request.
            if (sparklineTimescale != 0 && !endpoint.isEmpty())
            {
                // Starts from the plain sparkline color, which loadSettings sets to the text
                // color.
                color = sparklineColor;

                if (adaptiveSparklineColors)
                {
                    float maxPercentageChange = 5.0f;

                    float percentChange = 0f;

                    // Timescales 4, 5 and unknown values leave the change at 0, giving a blend
                    // weight of 0 toward green.
                    switch (sparklineTimescale)
                    {
                        case 1:
                            percentChange = model.getChange1h();
                            break;

                        case  2:
                            percentChange = model.getChange24h();
                            break;

                        case  3:
                            percentChange = model.getChange7d();
                            break;

                        default:
                            break;
                    }

                    // The change is capped at 5% and mapped linearly onto 0 to 1: e.g. -2.5 gives
                    // 0.5 toward red, and 8 is capped and gives 1.0 toward green.
                    float min = 0.0f;
                    float max = 1.0f;

                    //get the percentage change remapped to a range for the sparkline color params
                    float thresholdPercentage = (((Math.min(Math.abs(percentChange), maxPercentageChange) - 0.0f) * (max - min)) / (maxPercentageChange - 0.0f)) + min;

                    // The compact chart blends toward the platform's pure green and red, not the
                    // gain and loss colors used elsewhere.
                    int androidGreen = Color.GREEN;
                    int androidRed = Color.RED;

                    color = ColorBlender.blend(color,
                            percentChange >= 0f ? androidGreen : androidRed,
                            thresholdPercentage);
                }


                // One TintHolder is kept in the view tag and only its color is updated, so each
                // new request gets the same listener object carrying the current color.
                if (holder.getSparklineView().getTag() == null) holder.getSparklineView().setTag(new TintHolder(color));
                else ((TintHolder)holder.getSparklineView().getTag()).setColor(color);

                // The chart is requested as an SVG and decoded into a PictureDrawable; the
                // endpoint starts with "?", so the remaining parameters are appended with "&".
                Glide.with(context)
                        .as(PictureDrawable.class)
                        .signature(
                                new ObjectKey(cacheKey))
                        .transition(GenericTransitionOptions.with(R.anim.slide_up))
                        .listener(
                                (TintHolder)holder.getSparklineView().getTag()
                        )
                        .load(
                                Uri.parse(ApiHosts.url("https://data.coin-api.example/api/sparkline") + endpoint + "&currency=" + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + model.getSlug() + "&for=SVG"))
                        .into(
                                holder.getSparklineView());
            }
        }
    }

    /**
     * The menu item order must match the positions handled in onExchangeMenuClick: 0 unfavorite, 1
     * alert, 2 open the exchange. Returning true reports the long click as consumed.
     */
    private boolean showExchangeMenu(ExchangePair2 pair, CoinInfo model, View view) {
        // Built from the clicked view's context so the dialog attaches to the screen showing the
        // row.
        AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
        ad.setItems(new String[]{
                        view.getContext().getString(R.string.context_menu_unfavorite),
                        view.getContext().getString(R.string.alert),
                        view.getContext().getString(R.string.context_menu_exchange_open)},
                (dialog, which) -> onExchangeMenuClick(pair, view, model, dialog, which));
        ad.create().show();

        return true;
    }

    private void onExchangeMenuClick(
            ExchangePair2 pair,
            View view,
            CoinInfo model,
            DialogInterface dialog,
            int position) {

        switch (position) {
            case 0:
                // Every row is rebound so all pair lists are rebuilt from Realm without the
                // removed favorite.
                FavoritePair.removeFavorite(pair.getExchangeName(), pair.getBaseCurrency(), pair.getPair());
                notifyDataSetChanged();
                break;

            case 1:

                // Opens the alert flow for this coin and pair; the extras carry the coin slug,
                // symbol, exchange and pair along with the type value 3.
                Intent setAlert = new Intent(view.getContext(), FlowActivity.class);
                setAlert.putExtra("alertProcess", AlertProcess.Update.name());
                setAlert.putExtra("alertSlug", model.getSlug());
                setAlert.putExtra("alertSym", model.getSymbol());
                setAlert.putExtra("alertExchange", pair.getExchangeName());
                setAlert.putExtra("alertPair", pair.getPair());
                setAlert.putExtra("type", 3);
                view.getContext().startActivity(setAlert);

                break;

            case 2:
                // Opens the URL that ChainUiUtils returns for the exchange name.
                LinkOpener.INSTANCE.open(view.getContext(), ChainUiUtils.getAffiliateUrl(pair.getExchangeName()));
                break;

        }

    }

    /**
     * Launches FlowActivity for the tapped pair with its price as an extra, logging the exchange
     * and pair first.
     */
    private void openExchangePair(CoinInfo model, ExchangePair2 pair, View view) {
        Intent intent = new Intent(context, FlowActivity.class);

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("coinSlug", model.getSlug());
        intent.putExtra("exchangeName", pair.getExchangeName());
        intent.putExtra("exchangePair", pair.getPair());
        intent.putExtra("exchangePrice", pair.getPrice());

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.putString(AnalyticsParam.ExchangeName, pair.getExchangeName());
        analyticsEvent.putString(AnalyticsParam.ExchangePair, pair.getPair());
        Analytics.logEvent(AnalyticsScreenEvent.ListExchangePair, analyticsEvent);

        intent.putExtra("type", 4);

        context.startActivity(intent);
    }

    @Override
    @NonNull
    public CoinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout follows the extended flag, and attachToRoot is false because RecyclerView
        // adds the row itself.
        return new CoinViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(extended ? R.layout.item_ticker_extended : R.layout.item_ticker, parent, false), listener);
    }

    /**
     * Reopens the default instance when none exists or the last one was closed, so binding after
     * closeRealm still works.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /**
     * Releases the instance held for favorite pair queries; safe to call repeatedly because it
     * checks isClosed.
     */
    public void closeRealm() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    // Loads settings from the Prefs and colors from resources
    public void loadSettings() {

        // Favorite pairs default to what BillingUtils reports as enabled by default, and both
        // adaptive color options default to on.
        showFavorites = Prefs.getBoolean("favoriteExchangePairs", BillingUtils.isDefaultEnabled());
        adaptivePercentageColors = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.getKey(), true);
        adaptiveSparklineColors = Prefs.getBoolean("adaptiveSparklineColors", true);

        // Any stored value is accepted as is; values other than 0 to 5 fall to the 7-day defaults
        // in the bind switches.
        sparklineTimescale = Prefs.getInt("sparklineTimescale", 2); //Default to 24 hour timescale

        //Color values from resources
        colorText = ColorUtils.getColor(context, R.color.colorText);

        // The compact sparkline starts from the text color and is blended from there when adaptive
        // colors are on.
        sparklineColor = ColorUtils.getColor(context, R.color.colorText);
        sparklineExtendedBaseColor = ColorUtils.getColor(context, R.color.sparkline_extended_base_color);

        percentageBaseColor = ColorUtils.getColor(context, R.color.percentage_base);
        percentageGainColor = ColorUtils.getColor(context, R.color.percentage_gain);
        percentageLossColor = ColorUtils.getColor(context, R.color.percentage_loss);

        // Favorites are reloaded too so the rebind below shows current favorite icons.
        refreshFavorites();

        // Every row is rebound because the colors and timescale affect all of them.
        notifyDataSetChanged();
    }

    /**
     * Receives row taps and long presses with the coin at the holder's current adapter position.
     */
    public interface OnCoinActionListener {
        void onCoinClick(CoinInfo coinInfo);

        void onCoinLongClick(CoinInfo coinInfo, View view);
    }

    /**
     * Inner, not static, because it reads the adapter's context, extended flag and getItem.
     */
    class CoinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private OnCoinActionListener listener;

        private ImageView alertIconView;

        private ShapeableImageView logoView;

        private TextView nameView;
        private TextView symbolView;
        private TickerView priceView;

        private FlexboxLayout exchangesContainer;

        private TextView marketCapView;
        private TextView volumeView;
        private TextView timescaleView;

        private TickerView last1hView;
        private TickerView last24hView;
        private TickerView last7dView;

        private ImageView sparklineView;
        private ImageView sparkline24hView;
        private ImageView sparkline7dView;
        private ImageView sparkline1hVolView;
        private ImageView sparkline24hVolView;
        private ImageView sparkline7dVolView;
        private ImageView favoriteIconView;

        private TextView last1hTitleView;
        private TextView last24hTitleView;
        private TextView last7dTitleView;

        /**
         * The holder itself handles row clicks; child views in the bind forward their taps to
         * itemView so both paths reach onClick.
         */
        CoinViewHolder(View itemView, OnCoinActionListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            logoView = itemView.findViewById(R.id.logo);
            alertIconView = itemView.findViewById(R.id.alert_icon);


            nameView = itemView.findViewById(R.id.name);
            symbolView = itemView.findViewById(R.id.symbol);
            // Can come back null if the layout has no view with this id, which the bind checks
            // before use.
            favoriteIconView = itemView.findViewById(R.id.favortie_icon);

            priceView = itemView.findViewById(R.id.price);
            priceView.setCharacterLists(TickerUtils.provideNumberList());
            // Loaded from the adapter's context once per holder, not on every bind.
            priceView.setTypeface(ResourcesCompat.getFont(context, R.font.asap));

            exchangesContainer = itemView.findViewById(R.id.exchangePricesContainer);
            marketCapView = itemView.findViewById(R.id.infoMktCap);
            volumeView = itemView.findViewById(R.id.infoVol24);

            timescaleView = itemView.findViewById(R.id.tv_sparklineTimescale);


            last1hView = itemView.findViewById(R.id.last1h);
            last1hView.setCharacterLists(TickerUtils.provideNumberList());
            last24hView = itemView.findViewById(R.id.last24h);
            last24hView.setCharacterLists(TickerUtils.provideNumberList());
            last7dView = itemView.findViewById(R.id.last7d);
            last7dView.setCharacterLists(TickerUtils.provideNumberList());

            // In the compact layout, the extra sparkline, volume and title views stay null;
            // onBindViewHolder touches them only when extended is true.
            if (extended)
            {
                sparklineView = itemView.findViewById(R.id.sparkline1h);
                sparkline24hView = itemView.findViewById(R.id.sparkline24h);
                sparkline7dView = itemView.findViewById(R.id.sparkline7d);

                sparkline1hVolView = itemView.findViewById(R.id.sparkline1h_vol);
                sparkline24hVolView = itemView.findViewById(R.id.sparkline24h_vol);
                sparkline7dVolView = itemView.findViewById(R.id.sparkline7d_vol);

                last1hTitleView = itemView.findViewById(R.id.last1h_title);
                last24hTitleView = itemView.findViewById(R.id.last24h_title);
                last7dTitleView = itemView.findViewById(R.id.last7d_title);
            }
            else
            {
                // In the compact layout the single sparkline view fills the slot that holds the 1h
                // chart in the extended layout, so the bind code uses one getter for both.
                sparklineView = itemView.findViewById(R.id.sparkline);
            }
        }

        FlexboxLayout getExchangesContainer() {
            return exchangesContainer;
        }

        ImageView getFavoriteIcon() {
            return favoriteIconView;
        }

        ShapeableImageView getLogoView() {
            return logoView;
        }

        ImageView getAlertIconView() {
            return alertIconView;
        }

        TextView getMarketCapView() {
            return marketCapView;
        }

        TextView getVolumeView() {
            return volumeView;
        }

        TickerView getLast1hView() {
            return last1hView;
        }

        TickerView getLast24hView() {
            return last24hView;
        }

        TickerView getLast7dView() {
            return last7dView;
        }

        TextView getNameView() {
            return nameView;
        }

        TickerView getPriceView() {
            return priceView;
        }

        ImageView getSparklineView() {
            return sparklineView;
        }

        ImageView getSparkline24hView() {
            return sparkline24hView;
        }

        ImageView getSparkline24hVolView() {
            return sparkline24hVolView;
        }

        ImageView getSparkline7dView() {
            return sparkline7dView;
        }

        ImageView getSparkline7dVolView() {
            return sparkline7dVolView;
        }

        TextView getTimescaleView() {
            return timescaleView;
        }

        ImageView getSparkline1hVolView() {
            return sparkline1hVolView;
        }

        TextView getSymbolView() {
            return symbolView;
        }

        @Override
        public void onClick(View v) {
            CoinInfo model;
            // NO_POSITION occurs while the item is being removed or the layout is pending, so the
            // tap is dropped instead of reading a wrong item.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                model = getItem(position);
                listener.onCoinClick(model);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            CoinInfo model;
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                model = getItem(position);
                listener.onCoinLongClick(model, view);
            }
            // The long press is consumed even when no listener ran, so it never turns into a
            // regular click.
            return true;
        }
    }
}
