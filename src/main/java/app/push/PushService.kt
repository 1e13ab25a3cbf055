package app.push

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Event
import app.favorite.ChannelRepository
import com.galmebex.kotlin.data.DecryptMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The channel page's cover video: loads the channel's decrypted cover stream and keeps the
 * position to resume at. JinFMApplication.getPushService shares one instance until
 * clearPushService.
 */
class PushService(private val repository: ChannelRepository) : ViewModel() {
    private val mediaLive = MutableLiveData<Event<Any?>>()

    /**
     * Position in ms that the cover video resumes at; 0 after it played to the end.
     */
    var resumePosition: Long = 0L
        private set

    fun getMediaLive(): LiveData<Event<Any?>> = mediaLive

    /**
     * Posts the decrypted media, or null when it could not be fetched or decrypted.
     */
    fun loadMedia(channelId: Int, homeType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val media: DecryptMedia? = try {
                repository.fetchCoverMedia(channelId, homeType)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            mediaLive.postValue(Event(media))
        }
    }

    fun saveProgress(duration: Long, position: Long) {
        resumePosition = if (duration > 0 && position >= duration) 0L else position
    }
}
