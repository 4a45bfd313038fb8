/*
 * Koin lookups for Java callers: the instance the app's Koin modules define for a class.
 */
package unnamed

import org.koin.java.KoinJavaComponent

object KoinUtils {
    @JvmStatic
    fun <T : Any> get(type: Class<T>): T = KoinJavaComponent.get(type)

    @JvmStatic
    fun <T : Any> inject(type: Class<T>): T = get(type)
}
