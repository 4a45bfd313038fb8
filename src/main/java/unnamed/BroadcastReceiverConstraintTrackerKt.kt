/*
 * Defines a top-level TAG string produced from a fixed name by tx4.i.
 */
package unnamed

val TAG: String = tx4.i("BrdcstRcvrCnstrntTrckr")
