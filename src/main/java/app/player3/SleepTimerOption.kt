package app.player3

import androidx.annotation.StringRes

/**
 * One row of the sleep timer list: the label's string resource and whether it is the chosen one.
 */
class SleepTimerOption(
    @StringRes val labelRes: Int,
    var isChosen: Boolean
)
