/*
 * What the alerts server answered for one alert (AlertViewModel): whether every call went through,
 * the alert's guid, and the server's answer to the last alert it stored (null when it stored none).
 */
package unnamed

data class Outcome(val success: Boolean, val guid: String, val data: AlertResponse?)
