/*
 * Collects name-value pairs in insertion order and iterates them as a sequence; duplicate names
 * are kept.
 */
package unnamed

class NamedValueList : Sequence<NamedValue> {
  private val items = mutableListOf<NamedValue>()

  fun add(name: String, value: Any?) {
    items += NamedValue(
      name = name,
      value = value,
    )
  }

  override fun iterator(): Iterator<NamedValue> = items.iterator()
}
