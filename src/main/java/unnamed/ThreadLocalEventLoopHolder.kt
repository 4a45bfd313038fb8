/*
 * Keeps one EventLoop per thread. get creates and stores a loop on first use, ifSet reads the loop
 * without creating one, and set and clear replace or drop the current thread's loop.
 */
package unnamed

internal object ThreadLocalEventLoopHolder {
    private val threadLocal: ThreadLocal<EventLoop?> = createThreadLocal(ThreadName("ThreadLocalEventLoop"))

    val ifSet: EventLoop?
        get() = threadLocal.get()

    fun get(): EventLoop {
        return threadLocal.get() ?: EventLoopFactory.create().also {
            threadLocal.set(it)
        }
    }

    fun clear() {
        threadLocal.set(null)
    }

    fun set(eventLoop: EventLoop) {
        threadLocal.set(eventLoop)
    }
}
