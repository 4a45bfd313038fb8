/*
 * Configures an LRU disk cache in the app's cache directory, in a named subdirectory, with a byte
 * size limit.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class ImageDiskCache extends LruDiskCacheBuilder {
    public ImageDiskCache(final Context context) {
        // The default limit is 262,144,000 bytes, which is 250 × 1,048,576, that is 250 MiB.
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageDiskCache(final Context context, final String directoryName, long maxSize) {
        super(new LruDiskCacheBuilder.CacheDirectorySupplier() {
            @Override
            public File getCacheDirectory() {
                // The directory is resolved each time the supplier is asked, not at construction.
                File cacheDir = context.getCacheDir();
                if (cacheDir == null) {
                    // With no cache directory, null is returned; with a null directoryName, the
                    // cache directory itself is used.
                    return null;
                } else if (directoryName != null) {
                    return new File(cacheDir, directoryName);
                } else {
                    return cacheDir;
                }
            }
        }, maxSize);
    }
}
