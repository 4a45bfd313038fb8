/*
 * Who this device is to the app's server: its id, and the purchase behind its plan (none on the
 * free plan), as a giveaway entry sends them.
 */
package unnamed

data class UserProfile(val deviceId: String, val planDetails: PlanDetails?)
