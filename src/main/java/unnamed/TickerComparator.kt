/*
 * Orders the exchange rows of a coin (TickerInfo) by one column, ascending or descending; a
 * missing figure counts as 0 and a missing name as empty.
 */
package unnamed

abstract class TickerComparator(private val order: SortOrder) : Comparator<TickerInfo> {

    protected abstract fun compareAscending(a: TickerInfo, b: TickerInfo): Int

    override fun compare(a: TickerInfo, b: TickerInfo): Int =
        if (order == SortOrder.ASCENDING) compareAscending(a, b) else compareAscending(b, a)
}

/** By exchange name, ignoring case. */
class ExchangeComparator(order: SortOrder) : TickerComparator(order) {
    override fun compareAscending(a: TickerInfo, b: TickerInfo) =
        (a.market ?: "").compareTo(b.market ?: "", ignoreCase = true)
}

/** By quote currency. */
class PairComparator(order: SortOrder) : TickerComparator(order) {
    override fun compareAscending(a: TickerInfo, b: TickerInfo) = (a.toSymbol ?: "").compareTo(b.toSymbol ?: "")
}

/** By exchange name, then by quote currency. */
class ExchangePairComparator(order: SortOrder) : TickerComparator(order) {
    private val exchange = ExchangeComparator(SortOrder.ASCENDING)
    private val pair = PairComparator(SortOrder.ASCENDING)
    override fun compareAscending(a: TickerInfo, b: TickerInfo) =
        exchange.compare(a, b).takeIf { it != 0 } ?: pair.compare(a, b)
}

/** By 24-hour volume in the quote currency. */
class VolumeComparator(order: SortOrder) : TickerComparator(order) {
    override fun compareAscending(a: TickerInfo, b: TickerInfo) =
        (a.volume24HourTo ?: 0.0).compareTo(b.volume24HourTo ?: 0.0)
}

/** By 24-hour change in percent. */
class ChangeComparator(order: SortOrder) : TickerComparator(order) {
    override fun compareAscending(a: TickerInfo, b: TickerInfo) =
        (a.changePct24Hour ?: 0.0).compareTo(b.changePct24Hour ?: 0.0)
}

/** By price in the quote currency. */
class PriceComparator(order: SortOrder) : TickerComparator(order) {
    override fun compareAscending(a: TickerInfo, b: TickerInfo) = (a.price ?: 0.0).compareTo(b.price ?: 0.0)
}
