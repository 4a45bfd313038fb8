/*
 * Exposes a ViewGroup's children as lazy sequences and as a removable index-based iterator.
 * Descendant traversal feeds the child iterator to ViewTreeIterator with ChildViewsMapper so
 * nested groups are entered.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

@Suppress("NOTHING_TO_INLINE")
inline fun ViewGroup.getChildOrThrow(index: Int): View {
    return this.getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: ${this.childCount}")
}

public fun ViewGroup.childViews(): Sequence<View> {

    // Every iterator() call starts a new child iterator, so the sequence can be walked again.
    return object : Sequence<View> {
        override fun iterator(): Iterator<View> {
            return childIterator()
        }
    }
}

/** Sequence over the views below this group, descending into nested groups. */
public fun ViewGroup.descendantViews(): Sequence<View> {

    return object : Sequence<View> {

        override fun iterator(): Iterator<View> {
            return ViewTreeIterator(childViews().iterator(), ChildViewsMapper)
        }
    }
}

fun ViewGroup.childIterator(): Iterator<View> {
    return object :MutableIterator<View> {
        private var index = 0
        override fun next(): View {
            return getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }

        override fun hasNext(): Boolean {
            return index < childCount
        }

        /**
         * Removes the child last returned by next and steps the index back, so the sibling that
         * shifts into its slot is not skipped.
         */
        override fun remove() {
            removeViewAt(--index)
        }

    }
}
