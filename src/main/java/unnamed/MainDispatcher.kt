package unnamed

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * A [MainCoroutineDispatcher] that also implements [Delay].
 */

sealed class MainDispatcher : MainCoroutineDispatcher(), Delay {

    /**
     * The immediate variant of this dispatcher.
     */
    abstract override val immediate : MainDispatcher

}
