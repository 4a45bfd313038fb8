/*
 * Private singleton State whose string form is "Active".
 */
package unnamed

private object ActiveState : State {
    override fun toString(): String {
        return "Active"
    }
}
