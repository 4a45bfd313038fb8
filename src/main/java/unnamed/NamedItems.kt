/*
 * Builds a NamedItem from a name, always passing 1 to createNamedItem alongside it.
 */
package unnamed

internal fun namedItem(name: String): NamedItem = createNamedItem(1, name)
