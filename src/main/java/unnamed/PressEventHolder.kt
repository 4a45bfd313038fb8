/*
 * Wraps a PressInteraction so it can be passed wherever an Interaction is expected.
 */
package unnamed

class PressEventHolder(val press: PressInteraction) : Interaction
