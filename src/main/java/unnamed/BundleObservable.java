/*
 * Keeps a shared Bundle of extras that callers merge into and copy out of, and notifies every
 * registered listener after each merge.
 */
package unnamed;

import android.os.Bundle;

import java.util.Set;

public final class BundleObservable extends ListenerCollection implements BundleListener {
    private final Bundle extras = new Bundle();

    BundleObservable(Set set) {
        super(set);
    }

    /**
     * Synchronized like mergeBundle, so a copy never sees a half-applied merge.
     */
    public final synchronized Bundle getBundleCopy() {
        return new Bundle(extras);
    }

    @Override
    public final synchronized void mergeBundle(final String key, final Bundle bundle) {
        // The key argument is not used; entries already present are overwritten by same-named
        // ones.
        extras.putAll(bundle);
        notifyEach(listener -> ((MetadataObserver) listener).onMetadataChanged());
    }
}
