/*
 * Holds state for the playback page as three LiveData streams of Event wrappers: recent episodes,
 * a history status code and the episode chosen to play. Each stream is private and mutable, and
 * each has a read-only view for observers. loadCount runs on viewModelScope's main dispatcher and
 * sets its value directly, while loadPages runs on the IO dispatcher and posts its result.
 * playEpisode filters a request before emitting it: it ignores the episode already playing and
 * shows a warning dialog when offline. FACTORY builds the model from the application's
 * localRepository.
 */
package app.playback

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.common.AppState
import app.common.Event
import app.common.SignalState
import app.favorite.LocalRepository
import app.media.PlaybackController
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Episode
import androidx.media3.common.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayViewModel(private val mediaRepository: LocalRepository) : ViewModel() {
    private val pages = MutableLiveData<Event<List<Episode>>>()
    val pagesView: LiveData<Event<List<Episode>>> = pages
    private val count = MutableLiveData<Event<Int>>()
    val countView: LiveData<Event<Int>> = count
    private val episodeEvents = MutableLiveData<Event<Episode>>()
    val episodeEventsView: LiveData<Event<Episode>> = episodeEvents
    /**
     * Theme value 1 selects the dark dialog style. The single confirm button has a null listener,
     * so a tap only dismisses the dialog.
     */
    private fun showAlertDialog(context: Context) {
        val themeResId =
            if (ThemeUtils.getTheme() == 1) R.style.dialogWarningDark2 else R.style.dialogWarningLight4

        val alertDialogBuilder = AlertDialog.Builder(context, themeResId)
        alertDialogBuilder.setTitle(R.string.error_title)
        alertDialogBuilder.setMessage(R.string.text_play_page__endorse_player)
        alertDialogBuilder.setPositiveButton(R.string.delete_confirm, null)

        val alertDialog: AlertDialog = alertDialogBuilder.create()
        // The button colour is set in the show listener because AlertDialog only returns its
        // buttons once the dialog is shown.
        alertDialog.setOnShowListener {
            applyDialogButtonColor(alertDialog, context, it)
        }

        alertDialog.show()
    }

    private fun applyDialogButtonColor(
        alertDialog: AlertDialog,
        context: Context,
        dialog: DialogInterface?
    ) {
        // Check if the theme is dark
        if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(context.resources.getColor(R.color.dark_red1, null))
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(context.resources.getColor(R.color.dark_red2, null))
        }
    }


    fun loadCount(context: Context, homeType: String) {
        // viewModelScope runs on the main thread here, so assigning value directly is allowed.
        viewModelScope.launch {
            val statusCode = mediaRepository.checkHistoryStatus(context, homeType)

            count.value = Event(statusCode)
        }
    }

    fun loadPages(context: Context, homeType: String) {
        // This block runs on a background thread, so the result must go through postValue, which
        // hands it to the main thread, because setting value from a background thread throws.
        viewModelScope.launch(Dispatchers.IO) {
            val episodes = mediaRepository.getRecentEpisodes(context, homeType)

            pages.postValue(Event(episodes))
        }
    }

    /**
     * The context must be a MainActivity, or the cast throws. With no controller, or no current
     * item, only the connection is checked before the episode is emitted.
     */
    fun playEpisode(context: Context, episode: Episode) {
        val mainActivity = context as MainActivity
        val jinPlayerController = mainActivity.playerController
        if (jinPlayerController != null) {
            val currentPlayMediaItem = jinPlayerController.currentMediaItem
            // An item equal to MediaItem.EMPTY is handled the same as no item.
            if (currentPlayMediaItem != null && currentPlayMediaItem != MediaItem.EMPTY) {
                // For example, if the helper extracts "42" from this id and episode.id is 42, the
                // method returns without any dialog or event.
                val currentMediaId = currentPlayMediaItem.mediaId

                // Check if episode is the current play episode
                if (PlaybackController.MEDIA_ID_HELPER.getEpisodeId(currentMediaId) == episode.id.toString()) {
                    return
                }
            }
        }

        // Network connection check
        val signalState = AppState.instance.signalState
        // A downloaded episode still plays while offline. An episode that is not downloaded gets
        // the dialog and no event.
        if (signalState == SignalState.Unavailable && !episode.isDownload) {
            showAlertDialog(context)
            return
        }

        // Setting value directly means playEpisode must be called on the main thread.
        episodeEvents.value = Event(episode)
    }

    companion object {
        val FACTORY = viewModelFactory {
            initializer {
                val application = this[APPLICATION_KEY] as JinFMApplication
                // The !! throws when the factory runs while the application's repository is still
                // null.
                val repository = application.localRepository!!
                PlayViewModel(repository)
            }
        }
    }
}
