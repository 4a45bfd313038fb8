/*
 * Builds the cache key for a file from its path, optionally followed by its last-modified time.
 */
package unnamed

import java.io.File

class FileCacheKeyer(
    private val addLastModifiedToFileCacheKey: Boolean,
) : CacheKeyer<File> {

    /**
     * When enabled, a file rewritten at the same path gets a new key, for example "/a/b.png:1700"
     * after modification.
     */
    override fun key(data: File, options: KeyOptions): String {
        return if (addLastModifiedToFileCacheKey) {
            data.path + ":" + data.lastModified()
        } else {
            data.path
        }
    }
}
