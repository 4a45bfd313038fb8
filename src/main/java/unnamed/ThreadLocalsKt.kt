package unnamed

/**
 * Creates a thread local variable.
 *
 * @param name is not used on this platform.
 */
fun <T> createThreadLocal(name: ThreadName): ThreadLocal<T> = ThreadLocal()
