package unnamed

import java.util.ServiceLoader

/**
 * Built once at top-level initialization with ServiceProvider's own class loader; toList
 * instantiates every provider up front.
 */
val services: Collection<ServiceProvider> = ServiceLoader.load(
    ServiceProvider::class.java,
    ServiceProvider::class.java.classLoader
).iterator().asSequence().toList()

// Hands the exception to the current thread's uncaught exception handler.
fun dispatchUncaughtException(ex: Throwable) {
    val thread = Thread.currentThread()
    thread.uncaughtExceptionHandler.uncaughtException(thread, ex)
}
