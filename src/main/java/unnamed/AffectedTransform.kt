/*
 * Base class for transforms of an affected value; toString prints the class name and hex hash.
 */
package unnamed

internal abstract class AffectedTransform {
    abstract fun apply(affected: Any?): Any?
    override fun toString(): String {
        return ObjectPrinter.className(this).toString() + "@" + ObjectPrinter.hexHash(
                this
            )
    }
}
