/*
 * Wraps a Throwable with a handled flag that is stored as an Int and changed atomically. When
 * several threads race to mark the same instance, markHandled returns true for exactly one of
 * them. The constructor's handled argument sets the starting value, 1 for true and 0 for false.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class HandledThrowable(@JvmField val cause: Throwable, handled: Boolean = false) {

    // Looked up by name by HANDLED_UPDATER.
    @Volatile
    private var `_handled$volatile`: Int = if (handled) 1 else 0

    val isHandled: Boolean get() = HANDLED_UPDATER[this] != 0

    /**
     * Marks causes as handled, returns true if it was previously unhandled.
     */
    fun markHandled(): Boolean =
        HANDLED_UPDATER.compareAndSet(this, 0, 1)

    override fun toString(): String =
        "${ObjectPrinter.classSimpleName(this)}[$cause]"

    companion object {

        /**
         * The name string must match the property's JVM field name exactly, including the escaped
         * dollar sign. A mismatch makes newUpdater throw when the class initializes.
         */
        private val HANDLED_UPDATER: AtomicIntegerFieldUpdater<HandledThrowable> =
            AtomicIntegerFieldUpdater.newUpdater(
                HandledThrowable::class.java,
                "_handled\$volatile"
            )
    }
}
