/*
 * The app versions the server announces: the latest published build number and the oldest one
 * still supported.
 */
package unnamed

data class VersionInfo(val latestVersion: Int, val minVersion: Int)
