/*
 * Writes a server date (yyyy-MM-dd, or a date-time beginning with it) for the reader, in one of
 * the app's patterns (MMM_dd_yyy: "Dec 31 2030"). A text that is no date is returned as it is.
 */
package unnamed

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object DateFormatter {
    enum class Pattern(val pattern: String) {
        MMM_dd_yyy("MMM dd yyyy")
    }

    fun format(date: String, pattern: Pattern): String =
        runCatching { LocalDate.parse(date.take(10)).format(DateTimeFormatter.ofPattern(pattern.pattern, Locale.getDefault())) }
            .getOrDefault(date)
}
