/*
 * Wraps a fixed value as a ValueHolder, with equality, hashing and the string form based only on
 * that value. Two holders with equal values compare equal and hash alike, and a null value hashes
 * to 0.
 */
package unnamed

class StaticValueHolder<T>(
    override val value: T
) : ValueHolder<T> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StaticValueHolder<*>) return false

        if (!(this.value == other.value)) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return if (value != null) value.hashCode() else 0
    }

    override fun toString(): String {
        return "StaticValueHolder(value=$value)"
    }
}
