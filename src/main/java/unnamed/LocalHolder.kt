/*
 * Holds a single `ys6` made by `m11.c` from a factory that builds a new `x66`, and exposes it
 * through a getter.
 */
package unnamed

object LocalHolder  {

    private val localDefault: ys6<x66> = m11.c { x66() }

    fun getLocalDefault(): ys6<x66> = localDefault
}
