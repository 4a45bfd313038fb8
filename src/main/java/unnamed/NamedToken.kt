/*
 * Wraps a name so that toString prints it, typed by T.
 */
package unnamed

class NamedToken<T>(private val name: String) {
    override fun toString(): String {
        return name
    }
}
