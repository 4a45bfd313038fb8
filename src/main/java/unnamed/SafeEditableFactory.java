/*
 * Process-wide Editable factory that builds editables through WatcherSpannableBuilder with the
 * platform's DynamicLayout ChangeWatcher class when that class can be loaded. Otherwise it falls
 * back to the default Editable factory.
 */
package unnamed;

import android.text.Editable;

final class SafeEditableFactory extends Editable.Factory {
    /**
     * Volatile, checked again under sLock, so only one instance is ever created and every thread
     * sees it fully built.
     */
    private static volatile Editable.Factory sInstance;
    private static Class<?> sChangeWatcherClass;
    private static final Object sLock = new Object();

    private SafeEditableFactory() {
        try {
            // Looks the class up without initializing it and keeps it in a static that newEditable
            // reads.
            sChangeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SafeEditableFactory.class.getClassLoader());
        } catch (Throwable ignored) {
            // watcher class not available; fall back to the default factory
        }
    }

    public static Editable.Factory getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new SafeEditableFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Editable newEditable(CharSequence charSequence) {
        // Read once into a local, so the null check and the use see the same value.
        final Class<?> watcherClass = sChangeWatcherClass;
        if (watcherClass != null) {
            return WatcherSpannableBuilder.create(watcherClass, charSequence);
        }
        return super.newEditable(charSequence);
    }
}
