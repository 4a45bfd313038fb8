/*
 * What the alert form (FlowActivity type 3) is opened for: creating a new alert or updating one,
 * passed by name in the "alertProcess" extra.
 */
package unnamed

enum class AlertProcess {
    Create,
    Update
}
