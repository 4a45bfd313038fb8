/*
 * Supplies a default Spec built from the fixed arguments 2, 0 and 21, visible only inside this
 * file.
 */
package unnamed

private object DefaultSpecHolder {
    @JvmStatic
    fun default(): Spec = Spec(2, 0, 21)
}
