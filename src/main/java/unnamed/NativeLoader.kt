/*
 * Loads the app's native library, which holds its keys (AppApiKey's and GoogleVM's external
 * functions), once per process; later calls do nothing.
 */
package unnamed

object NativeLoader {
    const val LIBRARY = "appkeys"

    private var loaded = false

    @JvmStatic
    @Synchronized
    fun load() {
        if (loaded) return
        System.loadLibrary(LIBRARY)
        loaded = true
    }
}
