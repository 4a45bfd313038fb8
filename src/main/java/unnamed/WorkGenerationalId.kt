/*
 * Identifies a work spec together with its generation; data-class equality compares both fields.
 */
package unnamed

data class WorkGenerationalId (
    val workSpecId: String,
    val generation: Int
)
