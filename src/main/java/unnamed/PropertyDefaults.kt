/*
 * Returns defaultValue for any property, ignoring the property itself.
 */
package unnamed

interface PropertyDefaults {
    fun <T> getValue(property: PropertyMetadata<T>, defaultValue: T): T = defaultValue
}
