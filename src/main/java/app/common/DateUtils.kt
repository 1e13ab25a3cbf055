/*
 * Converts between server timestamps, epoch values and display strings, and derives badge states,
 * countdown text and sort orders from them. Server times are UTC strings read by parseGmt, which
 * treats empty or "null" input as the current moment; display patterns use the default locale and
 * device time zone. The badge functions read two day offsets from the settings store on each call
 * and test the current time against windows that open at the published and latest times. Channel
 * and category sorting order items by those same timestamps.
 */
@file:JvmName("DateUtils")

package app.common

import android.content.Context
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.model.Category
import com.galmebex.jinfm.utils.SettingsStore
import com.galmebex.kotlin.data.Channel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Parses as UTC and renders in the device zone, so midnight UTC shows as 08:00 on a GMT+8 device.
 */
private fun reformat(dateString: String, pattern: String): String {
    val parsedDate = parseGmt(dateString)
    return SimpleDateFormat(pattern, Locale.getDefault()).format(parsedDate) ?: ""
}

private fun formatDate(date: Date, pattern: String): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(date)
}

fun toDateString(dateString: String) = reformat(dateString, "yyyy/MM/dd")

fun toDateMinuteString(dateString: String) = reformat(dateString, "yyyy/MM/dd HH:mm")

fun toDateTimeString(dateString: String) = reformat(dateString, "yyyy/MM/dd HH:mm:ss")

/**
 * Takes epoch milliseconds.
 */
fun toDate(longFormat: Long) = Date(longFormat)

/**
 * Returns 1 while now lies between the publish time and that time plus the first offset in days;
 * otherwise 2 if the revised time differs and now lies between it and it plus the second offset;
 * else 0. Example: with offsets 7 and 3, content published ten days ago and revised yesterday
 * gives 2.
 */
fun getUpdateBadge(publishedTime: String, latestAt: String): Int {
    val dayOffsets = getDayOffsets()
    var result = 0
    // An empty publish time yields 0 without looking at latestAt.
    if (publishedTime.isNotEmpty()) {
        val publishTime = parseGmt(publishedTime)
        val endPublishedDayCalendar = Calendar.getInstance()
        endPublishedDayCalendar.time = publishTime
        endPublishedDayCalendar.add(
            Calendar.DAY_OF_MONTH,
            dayOffsets.first
        )
        val publishedDayOffset = endPublishedDayCalendar.time
        if (Date().before(publishedDayOffset) && Date().after(publishTime)) {
            result = 1
        } else if (latestAt.isNotEmpty()) {
            val revisedTime = parseGmt(latestAt) ?: null
            if (revisedTime != null) {
                val startRevisedDayCalendar = Calendar.getInstance()
                startRevisedDayCalendar.time = revisedTime
                startRevisedDayCalendar.add(
                    Calendar.DAY_OF_MONTH,
                    dayOffsets.second
                )
                val revisedDayOffset = startRevisedDayCalendar.time
                if (publishTime != revisedTime && Date().before(
                        revisedDayOffset
                    ) && Date().after(revisedTime)
                ) {
                    result = 2
                }
            }
        }
    }
    return result
}

/**
 * Returns 2 only when both times are present and differ, the publish window of the first offset
 * has closed, and now is before the revised time, inside the revised window, or exactly at its
 * end; otherwise 0. It never returns 1.
 */
fun getExpiryBadge(publishedTime: String, latestAt: String): Int {
    val dayOffsets = getDayOffsets()
    var result = 0
    if (publishedTime.isNotEmpty() && latestAt.isNotEmpty()) {
        val publishTime = parseGmt(publishedTime)
        val endPublishedDayCalendar = Calendar.getInstance()
        endPublishedDayCalendar.time = parseGmt(publishedTime)
        endPublishedDayCalendar.add(
            Calendar.DAY_OF_MONTH,
            dayOffsets.first
        )
        val publishedDayOffset = endPublishedDayCalendar.time

        val revisedTime = parseGmt(latestAt)
        val endRevisedDayCalendar = Calendar.getInstance()
        endRevisedDayCalendar.time = revisedTime
        endRevisedDayCalendar.add(
            Calendar.DAY_OF_MONTH,
            dayOffsets.second
        )
        val revisedDayOffset = endRevisedDayCalendar.time

        if (publishTime != revisedTime && Date().after(publishedDayOffset)) {
            if ((Date().before(revisedDayOffset) && Date().after(revisedTime))
                || Date() == revisedDayOffset || Date().before(revisedTime)
            ) {
                result = 2
            }
        }
    }
    return result
}

/**
 * Read fresh on every call, so a settings change applies at once; first sizes the publish window,
 * second the revision window, both in days.
 */
private fun getDayOffsets(): Pair<Int, Int> {
    val context = JinFMApplication.getInstance()
    val settingsStore = SettingsStore(context)
    return Pair(settingsStore.n1.toInt(), settingsStore.n2.toInt())
}

fun getCurrentTimeText(): String {
    val currentTime = Date(System.currentTimeMillis())
    return formatDate(currentTime, "yyyy/MM/dd HH:mm:ss")
}

/**
 * Seconds since local midnight; 01:02:03 gives 3723.
 */
fun getSecondsOfDay(): Int {
    val calendar = Calendar.getInstance()
    return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)
}

@Throws(ParseException::class)
fun parseToEpochSeconds(dateTimeString: String): Long {
    val locale = Locale.getDefault()
    val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale)
    val date = if (dateTimeString.isNotEmpty() && dateTimeString != "null") {
        formatter.parse(dateTimeString)
    } else {
        null
    }

    return date?.time?.div(1000) ?: 0
}

/**
 * Empty or "null" input returns the current moment instead of throwing; other malformed text still
 * throws ParseException.
 */
private fun parseGmt(utcString: String, pattern: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"): Date {
    val locale = Locale.ENGLISH
    val formatter = SimpleDateFormat(pattern, locale)
    formatter.timeZone = TimeZone.getTimeZone("GMT")

    return if (utcString.isNotEmpty() && utcString != "null") formatter.parse(utcString) else Date()
}

/**
 * Picks the largest unit and truncates: over 24 hours shows days, over one hour shows hours, else
 * minutes. Example: 50 hours left shows 2 days; an end time already past gives a zero or negative
 * minute count.
 */
fun getRemainingText(context: Context, endTimeStamp: String): String {
    val millisDiff =
        parseGmt(endTimeStamp).time - Date(System.currentTimeMillis()).time
    return if (millisDiff > 24 * 60 * 60 * 1000) {
        val dayDiff = TimeUnit.MILLISECONDS.toDays(millisDiff)
        context.getString(R.string.remaining_day, dayDiff)
    } else if (millisDiff > 60 * 60 * 1000) {
        val hourDiff = TimeUnit.MILLISECONDS.toHours(millisDiff)
        context.getString(R.string.remaining_hour, hourDiff)
    } else {
        val minuteDiff = TimeUnit.MILLISECONDS.toMinutes(millisDiff)
        context.getString(R.string.remaining_minute, minuteDiff)
    }
}

/**
 * Takes epoch seconds, formats to a whole-second local string and parses it back, so the result is
 * end minus now in milliseconds, negative once the time has passed.
 */
fun getMillisFromNow(timestamp: Long): Long {
    val endDate = Date(timestamp * 1000)

    val dateFmt = "yyyy/MM/dd HH:mm:ss"
    val endDateTimeString = formatDate(endDate, dateFmt)
    val locale = Locale.getDefault()
    val simpleDateFormat = SimpleDateFormat(dateFmt, locale)
    if (endDateTimeString.isNotEmpty() && endDateTimeString != "null") {
        val parsedEndDate = simpleDateFormat.parse(endDateTimeString)
        if (parsedEndDate != null) {
            return parsedEndDate.time - Date(System.currentTimeMillis()).time
        }
    }
    return 0
}

/**
 * Duration is in minutes and truncated: 1500 gives 1 day, 90 gives 1 hour, 45 gives 45 minutes.
 */
fun getDurationText(context: Context, duration: Int): String {
    return if (duration >= 24 * 60) {
        context.getString(R.string.remaining_day, duration / 60 / 24)
    } else if (duration >= 60) {
        context.getString(R.string.remaining_hour, duration / 60)
    } else {
        context.getString(R.string.remaining_minute, duration)
    }
}

/**
 * Reads wall-clock times fixed at GMT+8 whatever the device zone; empty or "null" means now.
 */
private fun parseGmtPlus8(
    dateTimeString: String,
    pattern: String = "yyyy-MM-dd HH:mm"
): Date {
    val locale = Locale.getDefault()
    val formatter = SimpleDateFormat(pattern, locale)
    formatter.timeZone = TimeZone.getTimeZone("GMT+8")

    return if (dateTimeString.isNotEmpty() && dateTimeString != "null") formatter.parse(
        dateTimeString
    ) else Date()
}

fun nowSeconds(): Long {
    // Dividing before building the Date makes its time field hold epoch seconds rather than
    // milliseconds.
    val startDate: Date = Date(System.currentTimeMillis() / 1000)
    return startDate.time
}

/**
 * Takes epoch seconds.
 */
fun formatTimestamp(timestamp: Long): String {
    val startDate = Date(timestamp * 1000)
    return formatDate(startDate, "yyyy/MM/dd HH:mm:ss")
}

fun toDateMinuteText(dateString: String) = reformat(dateString, "yyyy/MM/dd HH:mm")

/**
 * Both times are minutes; from 1440 on, the start shows as days while the end still shows as
 * hours.
 */
fun getTimeRangeText(context: Context, startTime: Int, endTime: Int): String {
    return if (startTime >= 24 * 60) {
        context.getString(R.string.interval_day_hour, startTime / (24 * 60), endTime / 60)
    } else {
        context.getString(R.string.interval_hour, startTime / 60, endTime / 60)
    }

}

/**
 * True only when now is strictly between startDateTime and endDateTime, both read as GMT+8; a
 * missing key gives an empty string, which parseGmtPlus8 treats as now.
 */
fun isInDisabledPeriod(disabledData: JSONObject): Boolean {
    val currentDate = Date()
    val startDateTime = disabledData.optString("startDateTime")
    return currentDate.after(parseGmtPlus8(startDateTime)) && Date().before(
        parseGmtPlus8(
            disabledData.optString("endDateTime")
        )
    )
}

/**
 * Takes epoch milliseconds and compares only the day-of-month of that time and of now, both in the
 * local zone.
 */
fun isDayChanged(timestamp: Long): Boolean {
    val posterExpiredDate = toDate(timestamp)
    val currentDate = toDate(System.currentTimeMillis())
    val expiredCalendar = Calendar.getInstance()
    expiredCalendar.time = posterExpiredDate
    val day1 = expiredCalendar.get(Calendar.DAY_OF_MONTH)
    val currentCalendar = Calendar.getInstance()
    currentCalendar.time = currentDate
    val day2 = currentCalendar.get(Calendar.DAY_OF_MONTH)
    return day1 < day2
}

/**
 * Takes epoch milliseconds; true once more than 24 hours have passed since then.
 */
fun isOlderThanOneDay(timestamp: Long): Boolean {
    val currentTimeMillis = System.currentTimeMillis()
    return currentTimeMillis > (timestamp + 24 * 60 * 60 * 1000)
}

fun isPast(dateTimeString: String): Boolean {
    return Date().after(parseGmt(dateTimeString))
}

/**
 * Returns channels with a rental property but no end-looking time first, by lastServiceTime
 * descending, then those with an end-looking time, by that time descending; channels without a
 * rental property are left out. Times are compared as raw values, not parsed dates.
 */
fun sortChannels(channels: List<Channel>): List<Channel> {
    val startedChannels = ArrayList<Channel>()
    for (channel in channels) {
        if (channel.rentalProperty != null && channel.rentalProperty?.endLookingTime?.isNotEmpty() == true) {
            startedChannels.add(channel)
        }
    }
    val sortedStartedChannels: List<Channel> = ArrayList(
        startedChannels.sortedWith<Channel>(Comparator { channel1, channel2 ->
            compareValues(
                channel2.rentalProperty?.endLookingTime,
                channel1.rentalProperty?.endLookingTime
            )
        })
    )

    val unstartedChannels = ArrayList<Channel>()
    for (channel in channels) {
        if (channel.rentalProperty != null && channel.rentalProperty?.endLookingTime.isNullOrEmpty()) {
            unstartedChannels.add(channel)
        }
    }
    val sortedUnstartedChannels: List<Channel> = ArrayList(
        unstartedChannels.sortedWith<Channel>(Comparator { channel1, channel2 ->
            compareValues(
                channel2.rentalProperty?.lastServiceTime,
                channel1.rentalProperty?.lastServiceTime
            )
        })
    )

    return sortedUnstartedChannels.plus(sortedStartedChannels)
}

fun sortCategoryChannels(
    categories: List<Category>,
    sortType: Int
): List<Category> {
    // Sorts each category's channelList in place and returns the same list, so callers see the
    // mutated categories.
    for (category in categories) {
        category.channelList.sortWith { channel1, channel2 ->
            compareChannelTime(sortType, channel1, channel2)
        }
    }
    return categories
}

/**
 * sortType 1 orders by latestAt, with a missing value read as now; any other value orders by
 * publishedTime.
 */
private fun compareChannelTime(sortType: Int, channel1: Channel, channel2: Channel): Int {
    val time1 = if (sortType == 1) channel1.latestAt ?: "" else channel1.publishedTime
    val date1 = parseGmt(time1)
    val time2 = if (sortType == 1) channel2.latestAt ?: "" else channel2.publishedTime
    val date2 = parseGmt(time2)
    val dates = Pair<Date?, Date?>(date1, date2)
    val first = dates.first
    val second = dates.second
    if (first != null && !first.equals("null") && second != null && !second.equals("null")) {
        // sortType 1 lists the newest first, 0 the oldest first.
        return if (sortType == 1) second.compareTo(first) else first.compareTo(second)
    }
    return -1
}
