/*
 * The time left until a giveaway closes, in whole years, months and days (none once it closed).
 */
package unnamed

import java.time.Period

data class TimeRemaining(val years: Int = 0, val months: Int = 0, val days: Int = 0) {
    companion object {
        fun from(period: Period): TimeRemaining =
            if (period.isNegative) TimeRemaining() else TimeRemaining(period.years, period.months, period.days)
    }
}
