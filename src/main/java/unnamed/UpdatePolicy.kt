/*
 * How often an optional update is offered: once a day at most, counted from the last time it
 * was offered (AppPrefs' lastSentNotification, stored just before the offer is shown).
 */
package unnamed

import java.util.concurrent.TimeUnit

object UpdatePolicy {
    private val interval = TimeUnit.DAYS.toMillis(1)

    @JvmStatic
    fun isUpdateAllowed(): Boolean =
        TimeUtils.now() - AppPrefs.getInstance().getLastSentNotification() >= interval
}
