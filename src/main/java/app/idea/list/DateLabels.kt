package app.idea.list

import app.common.DateUtils
import java.util.Date

class DateLabels {
    companion object {
        /** Formats the date relative to now */
        fun formatRelative(date: Date): String {
            // Wording comes entirely from the shared DateUtils instance.
            return DateUtils.INSTANCE.formatSmart(date)
        }
    }
}
