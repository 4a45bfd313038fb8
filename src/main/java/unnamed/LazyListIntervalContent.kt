/*
 * Builds a list's interval collection by running a DSL block once at construction. Each addItems
 * or item call made by that block appends one ListInterval covering its item count, in call order.
 */
package unnamed

import androidx.compose.runtime.Composable

class LazyListIntervalContent(
    content: ListContentScope.() -> Unit
) : ListContentScope, IntervalContent<ListInterval>() {
    /**
     * This is declared above the init block so that it already exists when content() adds
     * intervals, because property initializers and init blocks run in source order.
     */
    private val intervals = IntervalCollection<ListInterval>()

    private var _headerIndexes: List<Int>? = null
    val headerIndexes: List<Int> get() = _headerIndexes ?: emptyList()

    override fun getIntervals(): IntervalCollection<ListInterval> = intervals

    init {
        content()
    }

    override fun addItems(
        count: Int,
        key: ((index: Int) -> Any)?,
        contentType: (index: Int) -> Any?,
        itemContent: @Composable ListItemScope.(index: Int) -> Unit
    ) {
        intervals.addInterval(count, ListInterval(key, contentType, itemContent))
    }

    override fun item(
        key: Any?,
        contentType: Any?,
        content: @Composable ListItemScope.() -> Unit
    ) {
        intervals.addInterval(
            1,
            ListInterval(
                key = key?.let { k -> { _: Int -> k } },
                type = { contentType },
                item = { content() }
            )
        )
    }
}
