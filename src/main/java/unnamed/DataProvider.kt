/*
 * Runs a repository's data calls: each call is a suspend block, run off the main thread on the
 * IO dispatcher, whose result is handed back as it is.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class DataProvider {
    open suspend fun execute(call: suspend () -> Any?): Any? = withContext(Dispatchers.IO) { call() }
}
