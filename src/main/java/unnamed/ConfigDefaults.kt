/*
 * Defines one top-level default taken from ColorValue.defaultColor().
 */
package unnamed

val defaultValue = ColorValue.defaultColor()
