package unnamed

/**
 * Declares a single dispatch action, plus a Factory that builds one from a target and a result,
 * with DefaultDispatcher's factory as the shared default.
 */
interface Dispatcher {

    fun dispatch()

    interface Factory {
        fun create(
            target: DispatchTarget,
            result: DispatchResult
        ): Dispatcher

        companion object {

            @JvmField
            val DEFAULT_FACTORY: Factory = DefaultDispatcher.Factory()
        }
    }
}
