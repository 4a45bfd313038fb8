/*
 * Defines the prefixed log tag for the work constraints tracker.
 */
package unnamed

val TAG: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")
