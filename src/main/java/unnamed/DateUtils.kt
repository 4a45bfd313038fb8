/*
 * Dates as the user reads them: an epoch-millisecond time as a medium date in the device's
 * format (nothing for 0, no date set).
 */
package unnamed

import android.content.Context
import java.text.DateFormat
import java.util.Date

object DateUtils {
    @JvmStatic
    fun formatDate(context: Context, time: Long): String =
        if (time == 0L) "" else DateFormat.getDateInstance(DateFormat.MEDIUM, context.resources.configuration.locales[0]).format(Date(time))
}
