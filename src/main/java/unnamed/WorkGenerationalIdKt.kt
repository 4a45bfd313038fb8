/*
 * Pairs the receiver's a_4 and f() into a new WorkGenerationalId on every read.
 */
package unnamed

val pp9.generationalId: WorkGenerationalId
    get() = WorkGenerationalId(a_4, f())
