/*
 * Adds a WorkSpec extension property that is true when its value is null.
 */
package unnamed

val WorkSpec.isUnset: Boolean
  get() = value == null
