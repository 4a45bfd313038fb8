package unnamed;

import java.util.Arrays;

/**
 * Collects elements into a growable array and wraps them in a read-only list on {@link #build()}.
 * Adding after a build copies the array first, so built lists are not changed.
 */
public final class ImmutableListBuilder extends ArrayBuilderBase {
    public ImmutableListBuilder() {
        super(4);
    }

    public final ImmutableListBuilder add(Object element) {
        int newLen = this.size + 1;
        Object[] elements = this.contents;
        int oldCapacity = elements.length;
        // Growing already produces a fresh array, so no extra copy is needed after a build.
        if (oldCapacity < newLen) {
            elements = Arrays.copyOf(elements, CollectionBuilder.expandedCapacity(oldCapacity, newLen));
            this.contents = elements;
            this.forceCopy = false;
        } else if (this.forceCopy) {
            elements = (Object[]) elements.clone();
            this.contents = (Object[]) elements;
            this.forceCopy = false;
        }

        elements[this.size++] = element;
        return this;
    }

    public final FrozenList build() {
        // Set before sharing the array, so the next add copies it.
        this.forceCopy = true;
        return FrozenList.fromArray(contents, size);
    }
}
