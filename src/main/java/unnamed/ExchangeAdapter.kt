/*
 * Feeds a RecyclerView with one row per market ticker for a coin, showing the exchange name, pair,
 * 24-hour volume, 24-hour change and price converted into the display currency. onCreateViewHolder
 * connects row clicks to selectItem and long presses to the long-press callback. onBindViewHolder
 * then settles selection, plan-based visibility and theme icons before handing the numeric columns
 * to the bind helpers. Selection lives in selectedExchange and selectedPosition and is matched by
 * market and quote symbol, so it follows an entry when the list is re-sorted. Price moves pushed
 * in through updateChangedItems make the price text flash on rows bound within two seconds of the
 * change.
 */
package unnamed

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.oblabex.cryptocyrrency.R

import java.util.Collections
import java.util.Locale

/**
 * Callbacks receive the TickerInfo at the tapped row; the long-click callback also receives the
 * row position.
 */
class ExchangeAdapter(
    private val activity: FragmentActivity,
    private val coinSym: String,
    private val subscriptionPlan: PlanTier,
    private val onItemSelectedListener: (TickerInfo) -> Unit,
    val onItemLongClickListener: (TickerInfo, Int) -> Unit,
    private val onAdvancedChartClickListener: (TickerInfo) -> Unit,
    private val onTradeViewClickListener: (TickerInfo) -> Unit
) :  androidx.recyclerview.widget.RecyclerView.Adapter<ExchangeAdapter.ExchangeViewHolder>() {

    // Keep colors cached, to avoid having to look them up continuously
    private val baseCurrency: String
    /**
     * Read once at construction, so a later change to these resources or to the display-currency
     * preference only takes effect in a new adapter.
     */
    private val textGrayColor : Int
    private val lossColor : Int
    private val gainColor : Int
    private val textColor : Int
    private val chartColor : Int
    /**
     * Matched against rows by market and toSymbol in onBindViewHolder, not by identity, so a
     * replaced or re-sorted object with the same key still draws as selected.
     */
    private var selectedExchange: TickerInfo?
    private var longPressedExchange : TickerInfo? = null
    /**
     * AlertFilter is only built on the first TradingView lookup, which happens only when a
     * selected row binds on a plan other than Basic.
     */
    private val helpLazy = lazy { AlertFilter() }
    private val helper: AlertFilter get() = helpLazy.value
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Cleared the first time an average row is bound, so later binds never override the user's
     * selection with the average entry.
     */
    private var firstBind = true

    // Cache for changed items in data used for displaying color-coded feedback
    private val changedItems = HashMap<String, ChangedItem>()

    /**
     * Public and mutable; code that changes it directly must also call a notify method itself,
     * because only setExchanges and sortBy refresh the list.
     */
    val exchanges = ArrayList<TickerInfo>()

    init {
        selectedExchange = null

        baseCurrency = Prefs.getCurrency()

        textGrayColor = ColorUtils.getColor(activity, R.color.text_gull_gray)
        lossColor = ColorUtils.getColor(activity, R.color.percentage_loss)
        gainColor = ColorUtils.getColor(activity, R.color.percentage_gain)
        textColor = ColorUtils.getColor(activity, R.color.colorText)
        chartColor = ColorUtils.getColor(activity, R.color.chart_color_8)
    }

    /**
     * Converts the quote-currency volume with volume24 * fxRateToUSD * fxRate. As traced through
     * onBindViewHolder, that equals volume24 * rate(base) / rate(quote). For example, a volume of
     * 1000 with a base rate of 2 and a quote rate of 4 shows 500 in baseCurrency.
     */
    private fun formatVolumeLabel(exchange: TickerInfo, volume24: Double, fxRate: Double, fxRateToUSD: Double): String {
        val hasPrice = exchange.price > 0.0

        val baseLabel = ChainUiUtils.formatCurrencyValue(volume24 * fxRateToUSD * fxRate, baseCurrency, true, false, true, hasPrice)

        // When the pair is quoted in another currency, a second line shows the raw quote-currency
        // volume. The converted first line is dropped only when the quote is a stablecoin and the
        // display currency is USD, which leaves just the stablecoin figure.
        return if (hasPrice && baseCurrency != exchange.toSymbol) {
            val prefix = if (!ChainUiUtils.isStablecoin(exchange.toSymbol) || baseCurrency != "USD") "$baseLabel\n" else ""

            "$prefix${ChainUiUtils.formatCurrencyValue(volume24, exchange.toSymbol, true, false, true, true)}"
        } else {
            baseLabel
        }
    }

    private fun onAdvancedChartClicked(exchange: TickerInfo, view: View) {
        onAdvancedChartClickListener(exchange)
    }

    private fun onTradeViewClicked(exchange: TickerInfo, view: View) {
        onTradeViewClickListener(exchange)
    }

    /**
     * Every tap reaches the selection callback. On a paid plan the method returns before any
     * selection state changes, so only other plans move the highlight.
     */
    private fun selectItem(position: Int) {
        onItemSelectedListener(exchanges[position])

        if (subscriptionPlan.isPaid())
            return

        val previousPosition = selectedPosition
        selectedExchange = exchanges[position]
        selectedPosition = position
        // The old row is refreshed as well as the new one, so the old row loses its expanded panel
        // and bold text.
        notifyItemChanged(previousPosition)
        notifyItemChanged(selectedPosition)
    }

    private fun bindPercent24(tvPercent24: TextView, exchange: TickerInfo, isActive: Boolean, isSelected: Boolean) {
        tvPercent24.text = exchange.high24Hour.toString()

        // The text stays "---" whenever the price is zero, even if a change percentage exists. The
        // colour logic below still runs in that case.
        var formattedValue = "---"
        val pct = exchange.changePct24Hour

        if (isActive && pct != null) {
            if (exchange.price > 0.0) {
                // Only positive values get an explicit sign. For example, 3.456 becomes "+3.46%",
                // -1.2 becomes "-1.20%" and 0.0 becomes "0.00%".
                formattedValue = String.format(Locale.getDefault(), if (pct > 0.0) "+%.2f%%" else "%.2f%%", pct)
            }

            val spanBuilder = SpannableStringBuilder(formattedValue)

            if (isSelected) {
                spanBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, formattedValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            tvPercent24.text = spanBuilder
            val adaptiveColors = Prefs.getBoolean(SettingKey.AdaptivePercentageColors.key, true)

            if (adaptiveColors) {
                // With adaptive colours, the text is blended from the normal text colour toward
                // gain or loss by a factor derived from the size of pct, so small moves stay close
                // to neutral.
                val scale = ChainUiUtils.getScaleFactor(pct)
                val targetColor = if (pct >= 0.0) gainColor else lossColor

                tvPercent24.setTextColor(
                    ColorBlender.blend(textColor, targetColor, scale)
                )
            } else {
                // Zero counts as a gain in both colour paths.
                tvPercent24.setTextColor(if (pct >= 0.0) gainColor else lossColor)
            }
        } else {
            tvPercent24.text = "---"
            tvPercent24.setTextColor(textGrayColor)
        }
    }

    private fun bindPriceDollar(
        tvPriceDollar: TextView,
        exchange: TickerInfo,
        isActive: Boolean,
        isSelected: Boolean,
        fxRate: Double,
        fxRateToUSD: Double
    ) {
        if (isActive) {
            // The price uses the same base-currency conversion as formatVolumeLabel, and the same
            // two-line layout when the quote currency differs.
            var priceLabel = ChainUiUtils.formatCurrencyValue(exchange.price * fxRateToUSD * fxRate, baseCurrency, false, false, true, false)

            if (baseCurrency != exchange.toSymbol) {
                val prefix = if (!ChainUiUtils.isStablecoin(exchange.toSymbol) || baseCurrency != "USD") "$priceLabel\n" else ""
                priceLabel = "$prefix${ChainUiUtils.formatCurrencyValue(exchange.price, exchange.toSymbol, false, false, true, false)}"
            }

            val spanBuilder = SpannableStringBuilder(priceLabel)

            if (isSelected) {
                spanBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, priceLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            tvPriceDollar.text = spanBuilder

            // This key must match the keys callers use in the map passed to updateChangedItems, or
            // no flash is shown.
            val key = "${exchange.market}_${exchange.toSymbol}"

            if (changedItems.isNotEmpty() && changedItems.containsKey(key)) {
                val changedItem = changedItems[key]

                // Entries are never expired here; only their timestamp limits them. An entry older
                // than 2000 ms is ignored, and it stays in the map until clearChangedItems runs.
                if (changedItem != null && System.currentTimeMillis() - changedItem.timestamp < 2000L) {
                    val startColor = if (changedItem.up) gainColor else lossColor
                    val endColor = textColor

                    // The animation runs for 2.5 s and ends on textColor. It starts after
                    // applyTextStyle in onBindViewHolder, so it replaces the gray or chart colour
                    // that method set on the price view.
                    ObjectAnimator.ofObject(tvPriceDollar, "textColor", ArgbEvaluator(), startColor, endColor)
                        .setDuration(2500L)
                        .start()
                }
            }
        } else {
            tvPriceDollar.text = "---"
        }
    }

    private fun applyTextStyle(holder: ExchangeViewHolder, isSelected: Boolean) {
        // Screens at 240 dpi or lower get 11 and all others 12; TextView.textSize is set in scaled
        // pixels.
        val dpi = AppContext.get().resources.displayMetrics.densityDpi
        val textSizeValue = if (dpi <= 240) 11f else 12f

        holder.exchangeNameView.textSize = textSizeValue
        holder.pairView.textSize = textSizeValue
        holder.priceDollarView.textSize = textSizeValue
        holder.volumeView.textSize = textSizeValue
        holder.percent24View.textSize = textSizeValue

        // Only the name, volume and price are recoloured here. The percentage colour is set in
        // bindPercent24.
        holder.exchangeNameView.setTextColor(if (isSelected) chartColor else textColor)
        holder.volumeView.setTextColor(if (isSelected) chartColor else textGrayColor)
        holder.priceDollarView.setTextColor(if (isSelected) chartColor else textGrayColor)
    }

    fun sortByExchangeAndPair(order: SortOrder) {
        sortBy(ExchangePairComparator(order))
    }

    fun sortByExchange(order: SortOrder) {
        sortBy(ExchangeComparator(order))
    }

    /**
     * New entries overwrite existing ones with the same key. The map is merged without a refresh
     * unless notifyDataSetChanged is true; otherwise it affects rows only when they are next
     * bound.
     */
    fun updateChangedItems(changedItems: HashMap<String, ChangedItem>, exchange: TickerInfo, notifyDataSetChanged: Boolean) {
        this.changedItems.putAll(changedItems)

        if (notifyDataSetChanged) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return exchanges.size
    }

    /**
     * Appends to whatever the list already holds and does not clear it first, then redraws every
     * row.
     */
    fun setExchanges(data: List<TickerInfo>) {
        exchanges.addAll(data)
        notifyDataSetChanged()
    }

    fun isEmpty(): Boolean {
        return exchanges.isEmpty()
    }

    /**
     * Stops further flashes on later binds; animations already running keep going.
     */
    fun clearChangedItems() {
        changedItems.clear()
    }

    override fun onBindViewHolder(holder: ExchangeViewHolder, position: Int) {
        val exchange = exchanges[position]
        val currentMode = ThemeMode.fromActivity(activity)

        // Select the average entry on the first bind
        if (firstBind && exchange.isAverage) {
            selectedExchange = exchange
            // Records position 0 whatever the average row's actual index is; selectItem uses this
            // value as the previous position to refresh.
            selectedPosition = 0
            firstBind = false
        }

        // A row counts as active if it has either a price or a quote volume; inactive rows show
        // "---" in every numeric column.
        val hasMarketData = exchange.price > 0.0 || exchange.volume24HourTo > 0.0
        val isSelected: Boolean = hasMarketData && selectedExchange?.market == exchange.market && selectedExchange?.toSymbol == exchange.toSymbol
        // Rates are only looked up for active rows; the zero placeholders are never shown because
        // inactive rows skip the formatting.
        val fxRate = if (hasMarketData) CurrencyRate.getRateFor(baseCurrency) else 0.0
        val fxRateToUSD = if (hasMarketData) 1.0 / CurrencyRate.getRateFor(exchange.toSymbol) else 0.0

        // On the Basic plan, every row except the average one hides its figures and shows only a
        // forward arrow.
        if (subscriptionPlan == PlanTier.Basic && !exchange.isAverage) {
            holder.arrowIcon.visibility = View.VISIBLE
            holder.volumeLayout.visibility = View.GONE
            holder.percentLayout.visibility = View.GONE
            holder.priceLayout.visibility = View.GONE
        } else {
            holder.arrowIcon.visibility = View.GONE
            holder.volumeLayout.visibility = View.VISIBLE
            holder.percentLayout.visibility = View.VISIBLE
            holder.priceLayout.visibility = View.VISIBLE
        }

        when (currentMode) {
            ThemeMode.Night -> {
                holder.arrowIcon.setImageResource(R.drawable.arrow_right_white)
                holder.advancedChartArrow.setImageResource(R.drawable.arrow_right_gray)
                holder.tradingViewArrow.setImageResource(R.drawable.arrow_right_gray)
            }

            ThemeMode.Light -> {
                holder.arrowIcon.setImageResource(R.drawable.arrow_right_black)
                holder.advancedChartArrow.setImageResource(R.drawable.arrow_right_gray_light_mode)
                holder.tradingViewArrow.setImageResource(R.drawable.arrow_right_gray_light_mode)
            }
        }

        holder.separatorView.visibility = if (subscriptionPlan.isPaid()) View.VISIBLE else View.GONE

        // The expanded panel with chart links appears only for the selected row, and only on a
        // plan other than Basic.
        if (isSelected && subscriptionPlan != PlanTier.Basic) {
            holder.chartsLayout.visibility = View.VISIBLE
            val isTradable = helper.isTradableTicker(exchange)
            // The card bound to tradeViewCard appears only when TradingView carries the entry.
            holder.tradeViewCard.visibility = if (isTradable) View.VISIBLE else View.GONE

            if (exchange.isAverage) {
                holder.advancedChartCard.visibility = View.GONE
            } else {
                holder.advancedChartCard.visibility = View.VISIBLE
            }

            val favouriteIconRes = when (currentMode) {
                ThemeMode.Night -> R.drawable.favorite
                ThemeMode.Light -> R.drawable.favourite_light
            }

            holder.favouriteIcon.setImageResource(favouriteIconRes)
            holder.mainCard.radius = 20f

            var cardColor = ColorUtils.getColor(activity, R.color.bg_card_gray)

            holder.mainCard.setCardBackgroundColor(cardColor)
            // Listeners are set again on each bind so a recycled view always reports the entry it
            // currently shows.
            holder.tradeViewCard.setOnClickListener { onTradeViewClicked(exchange, it) }
            holder.advancedChartCard.setOnClickListener { onAdvancedChartClicked(exchange, it) }
        } else {
            holder.chartsLayout.visibility = View.GONE
            holder.mainCard.radius = 0f
            // Elevation is cleared only in this branch; the selected branch leaves it unchanged.
            holder.mainCard.elevation = 0f

            var cardColor = ColorUtils.getColor(activity, R.color.colorPrimary)

            holder.mainCard.setCardBackgroundColor(cardColor)
        }

        applyTextStyle(holder, isSelected)

        // Entries flagged isLoaded get a star in front of the market name.
        var exchangeName = if (exchange.isLoaded) "★ ${exchange.market}" else exchange.market

        holder.exchangeNameView.text = exchangeName

        if (exchange.isAverage) {
            // Changes the model object stored in exchanges itself, not only the text shown.
            exchange.fromSymbol = coinSym
        }

        holder.pairView.text = "${exchange.fromSymbol}/${exchange.toSymbol}"
        holder.pairView.visibility = View.VISIBLE

        // set formatted 24hr volume
        holder.volumeView.text = exchange.price.toString()

        if (!hasMarketData) {
            holder.volumeView.text = "---"
        } else {
            holder.volumeView.text = formatVolumeLabel(exchange, exchange.volume24HourTo, fxRate, fxRateToUSD)
        }

        // set formatted 24-hour change-percent
        bindPercent24(holder.percent24View, exchange, hasMarketData, isSelected)

        // set formatted price
        holder.priceDollarView.text = exchange.price.toString()
        bindPriceDollar(holder.priceDollarView, exchange, hasMarketData, isSelected, fxRate, fxRateToUSD)
    }

    /**
     * Receives positions instead of items, so the adapter resolves the entry from exchanges at the
     * moment of the click.
     */
    class ExchangeViewHolder(itemView: View, onItemSelectedListener: (Int) -> Unit, onItemLongClickListener: (Int) -> Unit) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        // references to views, looked up once per row view
        val arrowIcon: ImageView = itemView.findViewById(R.id.ivArrow)
        val exchangeNameView: TextView = itemView.findViewById(R.id.tvExchangeName)
        val pairView: TextView = itemView.findViewById(R.id.tvPair)
        val volumeView: TextView = itemView.findViewById(R.id.tvVOLDollar)
        val percent24View: TextView = itemView.findViewById(R.id.tvPercent24)
        val priceDollarView: TextView = itemView.findViewById(R.id.tvPriceDollar)
        val chartsLayout: LinearLayout = itemView.findViewById(R.id.layCharts)
        val tradeViewCard: CardView = itemView.findViewById(R.id.layTradeView)
        val advancedChartCard: CardView = itemView.findViewById(R.id.layAdvancedChart)
        val favouriteIcon: ImageView = itemView.findViewById(R.id.ivFavourite)
        private val externalLinkIcon: ImageView = itemView.findViewById(R.id.ivExternalLink)

        val volumeLayout: LinearLayout = itemView.findViewById(R.id.layVol24)
        val percentLayout: LinearLayout = itemView.findViewById(R.id.layPercent24)
        val priceLayout: LinearLayout = itemView.findViewById(R.id.layPriceDollar)
        val separatorView: View = itemView.findViewById(R.id.viewSeparator)
        val advancedChartArrow: ImageView = itemView.findViewById(R.id.ivAdvancedChartArrow)
        val tradingViewArrow: ImageView = itemView.findViewById(R.id.ivTradingViewChartArrow)
        val mainCard: CardView = itemView.findViewById(R.id.mainCard)

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition gives the row's current index in this adapter, which
                // stays correct after sorts without rebinding the listener.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemSelectedListener(position)
                }
            }

            itemView.setOnLongClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemLongClickListener(position)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return@setOnLongClickListener true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.exchange_row, parent, false)

        return ExchangeViewHolder(itemView, { position ->
            selectItem(position)
        }, { position ->
            longPressedExchange = exchanges[position]
            // The entry is stored before the callback runs, so it already holds the pressed item
            // during the callback.
            onItemLongClickListener(longPressedExchange!!, position)
        })
    }

    fun sortByVolume(order: SortOrder) {
        sortBy(VolumeComparator(order))
    }

    fun sortByPair(order: SortOrder) {
        sortBy(PairComparator(order))
    }

    fun sortByChange(order: SortOrder) {
        sortBy(ChangeComparator(order))
    }

    fun sortByPrice(order: SortOrder) {
        sortBy(PriceComparator(order))
    }

    /**
     * Collections.sort is stable, so entries the comparator rates equal keep their previous order.
     * Every row is redrawn afterwards; highlighting follows the entry because selection is matched
     * by market and symbol.
     */
    fun sortBy(comparator: TickerComparator) {
        Collections.sort(exchanges, comparator)

        notifyDataSetChanged()
    }
}
