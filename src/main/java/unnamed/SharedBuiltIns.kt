package unnamed

/**
 * Supplies one lazily created shared built-ins instance, which initializes itself on construction
 * unless told not to.
 */
class SharedBuiltIns(initialize: Boolean = true) : BuiltInsBase(
    ModuleName("DefaultBuiltIns")
) {

    init {
        if (initialize) {
            initialize(false)
        }
    }

    companion object {
        /**
         * Created on first access of instance and reused afterwards.
         */
        private val builtIns: Lazy<SharedBuiltIns> = lazy { SharedBuiltIns() }

        val instance: SharedBuiltIns
            get() = builtIns.value
    }
}
