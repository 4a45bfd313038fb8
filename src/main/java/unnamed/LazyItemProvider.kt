/*
 * Describes items for a lazy layout: a count, composable content per index, and overridable key,
 * index-for-key and content-type lookups.
 */
package unnamed

import androidx.compose.runtime.Composable

interface LazyItemProvider {

    val itemCount: Int

    @Composable
    fun ItemContent(index: Int, key: Any?)

    fun getKey(index: Int): Any = androidx.compose.foundation.lazy.layout.a.a(index)

    /**
     * Returns -1 for every key unless it is overridden.
     */
    fun getIndexForKey(key: Any): Int = -1

    fun getContentType(index: Int): Any? = null
}
