/*
 * Turns second counts into clock text and localized remaining-time strings.
 */
@file:JvmName("DurationFormatter")

package app.common

import android.content.Context
import com.galmebex.jinfm.R
import java.util.Formatter
import java.util.Locale

/**
 * A Long difference that reaches 0.5 is at least 1, so any positive gap is returned and anything
 * else becomes 0.
 */
fun getDiffOrZero(startTime: Long, endTime: Long): Long {
    return if (startTime - endTime >= 0.5) {
        startTime - endTime
    } else {
        0
    }
}

/**
 * Example: 3725 gives 1:02:05, 125 gives 02:05.
 */
fun formatDuration(duration: Long): String {
    val second = duration % 60
    val minute = duration / 60 % 60
    val hour = duration / 3600

    val formatter = Formatter(StringBuilder(), Locale.getDefault())
    return if (hour > 0) {
        formatter.format("%d:%02d:%02d", hour, minute, second).toString()
    } else {
        formatter.format("%02d:%02d", minute, second).toString()
    }
}

fun formatDurationText(context: Context, duration: Long): String {
    val second = duration % 60
    // Leftover seconds round the minute up: 61 shows 2 minutes, and 3599 shows 60 minutes with no
    // hour.
    val minute = duration / 60 % 60 + if (second > 0) 1 else 0
    val hour = duration / 3600

    return if (hour > 0) {
        context.getString(R.string.remaining_time_hour, hour, minute)
    } else {
        context.getString(R.string.remaining_time_minute, minute)
    }
}
