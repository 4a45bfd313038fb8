/*
 * Abstract time source; each subclass decides how nowNanos produces its nanosecond count.
 */
package unnamed

abstract class TimeProvider {
    abstract fun nowNanos(): Long
}
