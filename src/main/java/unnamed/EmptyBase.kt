/*
 * Open class with no members, private to this file, usable as a base.
 */
package unnamed

private open class EmptyBase
