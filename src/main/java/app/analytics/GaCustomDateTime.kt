/*
 * Captures the moment of construction as a set of date and time labels and turns them into
 * analytics parameters. Every field is computed once, from one Calendar snapshot, when the object
 * is created. toBundle therefore reports that instant, not the time it is called. GaDefaultEvent
 * builds a new instance for each bundle it makes.
 */
package app.analytics

import android.os.Bundle

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class GaCustomDateTime {
    private val calendar = Calendar.getInstance()
    private var date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
    /**
     * WEEK_OF_YEAR follows the week rules of the default locale, giving text such as "week 5".
     */
    private val weekOfYear = "week ${calendar.get(Calendar.WEEK_OF_YEAR)}"
    private val dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
    private val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(calendar.time)
    private val hour = String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
    /**
     * Passing false asks for the standard-time short name of the device's default zone, even while
     * daylight saving is in effect.
     */
    private val timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
    /**
     * Buckets the 24-hour clock. Hour 21 gives Evening, hour 22 gives Night, and hours 0 to 4 also
     * give Night.
     */
    private val partsOfDay = when (calendar.get(Calendar.HOUR_OF_DAY)) {
        in 5..11 -> "Morning"
        in 12..17 -> "Afternoon"
        in 18..21 -> "Evening"
        else -> "Night"
    }

    fun toBundle(): Bundle {
        return (
            mapOf(
                "custom_date" to date,
                "custom_week_of_year" to weekOfYear,
                "custom_day_of_week" to dayOfWeek,
                "custom_time" to time,
                "custom_hour" to hour,
                "custom_timezone" to timezone,
                "custom_parts_of_day" to partsOfDay,
            )
        ).filterValid().toBundle()
    }
}
