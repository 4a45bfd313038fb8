/*
 * Singleton policy comparing with ===, so equal but distinct objects count as different.
 */
package unnamed

/**
 * Referential equality policy.
 *
 * Treats two values as equivalent only when they are the same reference.
 */
private object ReferentialEqualityPolicy : EqualityPolicy<Any?> {
    override fun isEquivalent(a: Any?, b: Any?) = a === b

    override fun toString() = "ReferentialEqualityPolicy"
}
