/*
 * What the alert form is opened for: making a new alert or changing a stored one. Screens pass the
 * constant's name in the "alertProcess" extra and the form reads it back with valueOf.
 */
package unnamed;

public enum AlertProcess {
    Create,
    Update
}
