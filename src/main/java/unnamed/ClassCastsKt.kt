/*
 * Checked cast: throws ClassCastException naming the class unless isInstance accepts the value.
 */
package unnamed

fun <T : Any> ReflectedClass<T>.cast(value: Any?): T {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to " + qualifiedName())
    }

    @Suppress("UNCHECKED_CAST")
    return value as T
}
