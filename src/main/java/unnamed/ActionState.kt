/*
 * Immutable bundle of optional leading and trailing actions with visible and compact flags.
 */
package unnamed

class ActionState(
    val leading: LeadingAction?,
    val trailing: TrailingAction?,
    val visible: Boolean,
    val compact: Boolean = false
) {
    companion object {
        val Default = ActionState(null, null, false)
    }
}
