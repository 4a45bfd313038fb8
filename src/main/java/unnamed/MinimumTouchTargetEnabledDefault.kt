/*
 * A function object that always returns true, which makes the flag's default value true, so
 * enforcement is on unless overridden.
 */
package unnamed

internal object MinimumTouchTargetEnabledDefault : () -> Boolean {
    override fun invoke(): Boolean = true
}
