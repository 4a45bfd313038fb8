/*
 * Maps each LazyMode to its own Lazy implementation, and lazySynchronized is a shortcut for the
 * synchronized one. The when covers all three modes, so a new mode needs a branch here.
 */
package unnamed

/**
 * Creates a [Lazy] that uses [initializer] with the synchronization given by [mode].
 */
fun <T> lazyWithMode(
    mode: LazyMode,
    initializer: () -> T
): Lazy<T> =
    when (mode) {
        LazyMode.SYNCHRONIZED -> SynchronizedLazy(
            initializer
        )
        LazyMode.PUBLICATION -> PublicationLazy(
            initializer
        )
        LazyMode.NONE -> UnsafeLazy(initializer)
    }

/**
 * Creates a new instance of the [Lazy] that uses [initializer]
 *
 * This function creates a thread-safe Lazy.
 */
fun <T> lazySynchronized(initializer: () -> T): Lazy<T> = SynchronizedLazy(
    initializer
)
