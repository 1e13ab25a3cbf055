/*
 * Backs the player's option pickers, with pickerMode choosing between the sleep-timer list and the
 * speed list. onItemClick applies a tapped option to the PlaybackController, marks it chosen, logs
 * an analytics event and calls back into PlayerFragment. isItemChosen tells rows whether to appear
 * selected. Chosen state lives in the isChosen flags of the option lists, which the adapter also
 * receives.
 */
package app.player3

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.GaAction
import app.analytics.GaCat
import app.analytics.GaCourse
import app.analytics.GaDefaultEvent.DefaultEventCategory
import app.analytics.GaEvent
import app.analytics.GaEvent.EventName
import app.common.SleepTimer
import app.coupon2.MediaType2
import app.media.PlaybackController
import app.player.PlayerFragment
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.utils.SettingsStore
import androidx.media3.common.MediaItem

class PlayerViewModel(
    private val playerManager: PlaybackController, private val playerFragment: PlayerFragment
) : ViewModel() {

    private val appContext = JinFMApplication.getInstance().applicationContext

    // Option list
    val sleepTimerOptions = listOf(
        SleepTimerOption(R.string.keu_sleep_timer_option_10_minutes, false),
        SleepTimerOption(R.string.keu_sleep_timer_option_20_minutes, false),
        SleepTimerOption(R.string.keu_sleep_timer_option_30_minutes, false),
        SleepTimerOption(
            R.string.keu_sleep_timer_option_after_episode_end, false
        ),
        SleepTimerOption(R.string.keu_sleep_timer_option_custom, false),
        SleepTimerOption(R.string.keu_sleep_timer_option_off, true)
    )

    /**
     * The 1x title carries the localized default suffix, so speedForIndex does not match it
     * literally; it falls through to else, which still gives 1f.
     */
    val speedOptions = listOf(
        PlayerMenu("0.5x", false),
        PlayerMenu("0.75x", false),
        PlayerMenu("1x ${appContext.getString(R.string.keu_speed_default)}", true),
        PlayerMenu("1.25x", false),
        PlayerMenu("1.5x", false),
        PlayerMenu("1.75x", false),
        PlayerMenu("2x", false),
    )

    /**
     * Maps by title rather than position; any title not listed yields 1f. The index must be within
     * speedOptions.
     */
    private fun speedForIndex(index: Int): Float {
        return when (speedOptions[index].title) {
            "0.5x" -> 0.5f
            "0.75x" -> 0.75f
            "1x" -> 1f
            "1.25x" -> 1.25f
            "1.5x" -> 1.5f
            "1.75x" -> 1.75f
            "2x" -> 2f
            else -> 1f
        }
    }

    /**
     * Clears every flag and then sets one, so exactly one entry is chosen afterwards.
     */
    private fun chooseSpeed(list: List<PlayerMenu>, position: Int) {
        list.forEach {
            it.isChosen = false
        }
        list[position].isChosen = true
    }

    private fun isSpeedSelected(index: Int): Boolean {
        // Compares floats exactly, so a row shows as selected only when the controller holds the
        // same float value.
        return playerManager.playbackSpeed == speedForIndex(index)
    }

    private fun chooseSleepTimer(list: List<SleepTimerOption>, position: Int) {
        list.forEach {
            it.isChosen = false
        }
        list[position].isChosen = true
    }

    /**
     * 1 selects the sleep-timer list and 5 the speed list; any other value makes clicks do nothing
     * and makes isItemChosen return false.
     */
    var pickerMode = 0

    fun onItemClick(position: Int) {
        if (pickerMode == 1){
            var gaLabel = ""
            when (sleepTimerOptions[position].labelRes) {
                R.string.keu_sleep_timer_option_10_minutes -> {
                    // Durations are in milliseconds: 10 * 60 * 1000 = 600000.
                    playerManager.setSleepTimer(SleepTimer.TimerMode.TEN_MINUTES, 10 * 60 * 1000)
                    gaLabel = "10分鐘"
                }
                R.string.keu_sleep_timer_option_20_minutes -> {
                    playerManager.setSleepTimer(SleepTimer.TimerMode.TWENTY_MINUTES, 20 * 60 * 1000)
                    gaLabel = "20分鐘"
                }
                R.string.keu_sleep_timer_option_30_minutes -> {
                    playerManager.setSleepTimer(SleepTimer.TimerMode.THIRTY_MINUTES, 30 * 60 * 1000)
                    gaLabel = "30分鐘"
                }
                R.string.keu_sleep_timer_option_after_episode_end -> {
                    playerManager.setSleepTimer(SleepTimer.TimerMode.EPISODE_TIME_LENGTH, -1)
                    gaLabel = "播完當集音頻"
                }
                R.string.keu_sleep_timer_option_custom -> {
                    // Custom only opens the picker and sets no timer here.
                    playerFragment.showSleepTimerPicker()
                }
                R.string.keu_sleep_timer_option_off -> {
                    playerManager.setSleepTimer(SleepTimer.TimerMode.NONE, -1)
                    gaLabel = "關閉定時"
                }
                else -> {
                    playerManager.setSleepTimer(SleepTimer.TimerMode.EPISODE_TIME_LENGTH, 0)
                }
            }
            // Logged for every option; for custom the label stays empty, so the action is just the
            // prefix and underscore.
            logPlayerAction("睡眠定時_$gaLabel")
            // Custom is neither marked chosen nor reported to the fragment here, because no timer
            // has been set yet.
            if (sleepTimerOptions[position].labelRes != R.string.keu_sleep_timer_option_custom) {
                chooseSleepTimer(sleepTimerOptions, position)
                playerFragment.onSleepTimerChosen()
            }
        } else if (pickerMode == 5) {
            chooseSpeed(speedOptions, position)
            logPlayerAction("倍數設定_${speedOptions[position].title}")
            // The flags are updated before this call, but in mode 5 isItemChosen reads the
            // controller's speed instead of the flags.
            playerManager.setPlaybackSpeed(speedForIndex(position))
            playerFragment.refreshSpeedList()
        }
    }

    fun isItemChosen(index: Int): Boolean {
        return when (pickerMode) {
            // Re-syncs the flags from the controller on each call, using the timer type's ordinal
            // as a position in sleepTimerOptions, so the enum order must match the list order.
            1 -> { chooseSleepTimer(sleepTimerOptions,playerManager.timerType.ordinal); sleepTimerOptions[index].isChosen }
            5 -> isSpeedSelected(index)
            else -> false
        }
    }

    fun logPlayerAction(action: String) {
        val episode = playerManager.currentEpisode
        // Video episodes are never logged, and with no current episode the let below does nothing.
        if (episode != null && episode.format == MediaType2.VIDEO.value) return
        playerManager.currentEpisode?.let {
            // Which GaEvent variant is built depends on the episode's homeType: one carries the
            // client name, another the area name.
            val gaEvent = when {
                // The prefix 2B adds the client name and 2P the area name; any other homeType
                // sends the bare event.
                it.homeType.startsWith("2B") -> GaEvent(EventName.PlayerAction, JinFMApplication.getClientName())
                it.homeType.startsWith("2P") -> GaEvent(
                    EventName.PlayerAction, null, JinFMApplication.getAreaName()
                )
                else -> GaEvent(EventName.PlayerAction)
            }

            AnalyticsTracker.logCourse(
                DefaultEventCategory.PlayerEvent,
                gaEvent,
                GaCat(GaCat.AppSection.AppPlayer, GaCat.Event.AudioEvent),
                GaAction(
                    action,
                    null,
                    it.timeLength.toString(),
                    playerManager.currentMediaItem.let { mediaItem ->
                        if (mediaItem != MediaItem.EMPTY)
                            // An empty string is sent when the current item is MediaItem.EMPTY.
                            mediaItem.requestMetadata.mediaUri.toString()
                        else ""
                    },
                ),
                GaCourse(
                    "", "", it.channelId, it.channelTitle, it.authorTitle, it.title, null,
                ),
                it.homeType
            )
        }
    }

    fun setCustomSleepTimer(minutes: Long){
        val timerMode = SleepTimer.TimerMode.CUSTOM
        // Minutes become milliseconds: 45 gives 45 * 60 * 1000 = 2700000.
        playerManager.setSleepTimer(timerMode, minutes * 60 * 1000)
        // Uses the CUSTOM ordinal as the list position, relying on the same enum-to-list order as
        // isItemChosen.
        chooseSleepTimer(sleepTimerOptions, timerMode.ordinal)
        // The chosen minutes are saved to SettingsStore after the timer has been set.
        SettingsStore(JinFMApplication.getInstance().applicationContext).setSleepTimerCustom(minutes)
    }

    companion object
}
