/*
 * How sensitive the alerts the user gets are; AppPrefs stores the constant's name.
 */
package unnamed

enum class AlertSensitivity {
    Normal
}
