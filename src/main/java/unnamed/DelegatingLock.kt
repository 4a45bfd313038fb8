package unnamed

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements vz7 by forwarding lock and unlock to the given Lock, which is a new ReentrantLock by
 * default and is visible to subclasses.
 */
public open class DelegatingLock(protected val lock: Lock = ReentrantLock()): vz7 {
    public override fun lock() = lock.lock()
    public override fun unlock() = lock.unlock()
}
