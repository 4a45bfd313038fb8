/*
 * Memberless marker carrying only a covariant result type R.
 */
package unnamed

interface ResultMarker<out R>
