/*
 * Bundles a prefetch cache and a prefetch store so both travel as one object; the final fields are
 * set only in the constructor.
 */
package unnamed;

public class PrefetchHolder {

    private final PrefetchCache<PrefetchKey, PrefetchEntry> cache;
    private final PrefetchStore<PrefetchKey> store;

    public PrefetchHolder(
            PrefetchCache<PrefetchKey, PrefetchEntry> cache,
            PrefetchStore<PrefetchKey> store) {
        this.cache = cache;
        this.store = store;
    }

    public PrefetchCache<PrefetchKey, PrefetchEntry> getCache() {
        return cache;
    }

    public PrefetchStore<PrefetchKey> getStore() {
        return store;
    }
}
