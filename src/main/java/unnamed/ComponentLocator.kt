/*
 * Resolves one zx3 lazily and keeps it for later calls. getComponent reads the cache without
 * locking and enters the synchronized resolveComponent only on a miss, which checks the cache
 * again.
 */
package unnamed

import android.content.Context

internal object ComponentLocator {
    private var componentProvider: ay3? = null
    @Volatile
    private var cachedComponent: zx3? = null

    @JvmStatic
    fun getComponent(context: Context): zx3 {
        return cachedComponent ?: resolveComponent(context)
    }

    @Synchronized
    private fun resolveComponent(context: Context): zx3 {
        cachedComponent?.let { return it }
        // Tries a set componentProvider first, then an application context that implements ay3,
        // then dy3.a; the provider is cleared once it has been used.
        val resolved = componentProvider?.a()
            ?: (context.applicationContext as? ay3)?.a()
            ?: dy3.a(context)
        componentProvider = null
        cachedComponent = resolved
        return resolved
    }
}
