/*
 * Handles favourite toggles for channels. onFavoriteClick checks signal state and login
 * synchronously, launches the add or remove request in viewModelScope, and publishes results as
 * Event-wrapped LiveData values. Immediate outcomes go to playResultLive, while server outcomes
 * arrive later on the add/remove streams. A channelId of -1 instead routes the later result to
 * favoriteErrorLive with position -1.
 */
package app.channel.views

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.AppState
import app.common.Event
import app.common.SignalState
import app.coupon2.ChannelUpdateResult
import app.coupon2.CollectionType
import app.favorite.MembershipRepository
import com.galmebex.jinfm.JinFMApplication
import kotlinx.coroutines.launch

class MembershipViewModel(private val membershipRepository: MembershipRepository) : ViewModel() {
    companion object {
        /**
         * Sentinels: a channelId of -1 marks a toggle whose result goes to the error stream, and
         * results there carry position -1.
         */
        const val VIEW_HOLDER_POSITION_FAKE_ERROR = -1
        const val CHANNEL_ID_FAKE_ERROR = -1
    }

    private val _loginStatusLiveData = MutableLiveData<Event<Boolean>>()
    val loginStatusLive: LiveData<Event<Boolean>> = _loginStatusLiveData

    private val _favoriteErrorLiveData = MutableLiveData<Event<ChannelUpdateResult>>()
    val favoriteErrorLive: LiveData<Event<ChannelUpdateResult>> = _favoriteErrorLiveData

    private val _playResultLiveData = MutableLiveData<Event<ChannelUpdateResult>>()
    val playResultLive: LiveData<Event<ChannelUpdateResult>> = _playResultLiveData

    private val _addFavoriteResultLiveData = MutableLiveData<Event<ChannelUpdateResult>>()
    val addFavoriteResultLive: LiveData<Event<ChannelUpdateResult>> = _addFavoriteResultLiveData

    private val _removeFavoriteResultLiveData = MutableLiveData<Event<ChannelUpdateResult>>()
    val removeFavoriteResultLive: LiveData<Event<ChannelUpdateResult>> = _removeFavoriteResultLiveData

    /**
     * channelID is what the repository receives, while channelId only decides which stream gets
     * the result; isUpToDate carries response.isSuccessful.
     */
    private fun addFavorite(position: Int, channelId: Int, channelID: Int) {
        viewModelScope.launch {
            val response = membershipRepository.addFavorite(0, channelID, CollectionType.Favorite)
            if (channelId == CHANNEL_ID_FAKE_ERROR) {
                _favoriteErrorLiveData.value = Event(ChannelUpdateResult(CHANNEL_ID_FAKE_ERROR, true, response.isSuccessful, VIEW_HOLDER_POSITION_FAKE_ERROR))
            } else {
                _addFavoriteResultLiveData.value = Event(ChannelUpdateResult(channelId, true, response.isSuccessful, position))
            }
        }
    }

    /**
     * Emits whether a current user exists; onFavoriteClick calls it only when there is none, so
     * observers receive false.
     */
    private fun refreshLoginStatus(): MutableLiveData<Event<Boolean>> {
        _loginStatusLiveData.value = Event(JinFMApplication.getCurrentUser() != null)
        return _loginStatusLiveData
    }

    private fun removeFavorite(position: Int, channelId: Int, channelID: Int) {
        viewModelScope.launch {
            val response = membershipRepository.removeFavorite(channelID, CollectionType.Favorite)
            if (channelId == CHANNEL_ID_FAKE_ERROR) {
                _favoriteErrorLiveData.value = Event(ChannelUpdateResult(CHANNEL_ID_FAKE_ERROR, false, response.isSuccessful, VIEW_HOLDER_POSITION_FAKE_ERROR))
            } else {
                _removeFavoriteResultLiveData.value = Event(ChannelUpdateResult(channelId, false, response.isSuccessful, position))
            }
        }
    }

    fun onFavoriteClick(position: Int, channelId: Int, isFavorite: Boolean, channelID: Int) {
        // Only Available or WeakSignalStrength allow a request. In any other state a failed result
        // (isUpToDate false) is emitted at once with the state the user asked for; for example,
        // tapping an already favourite channel yields isFavorite false on the remove stream.
        val canExecuteUserAction = AppState.instance.signalState == SignalState.Available || AppState.instance.signalState == SignalState.WeakSignalStrength
        if (!canExecuteUserAction) {
            if (channelId == CHANNEL_ID_FAKE_ERROR) {
                _favoriteErrorLiveData.value = Event(ChannelUpdateResult(channelId, isFavorite, false, position))
            } else {
                if (isFavorite) {
                    _removeFavoriteResultLiveData.value = Event(ChannelUpdateResult(channelId, false, false, position))
                } else {
                    _addFavoriteResultLiveData.value = Event(ChannelUpdateResult(channelId, true, false, position))
                }
            }
            return
        }
        val hasUser = JinFMApplication.getCurrentUser() != null
        val result: ChannelUpdateResult
        // With a user, the request is launched and playResultLive immediately gets the target
        // state with isUpToDate true, before the server answers.
        if (hasUser) {
            if (isFavorite) {
                removeFavorite(position, channelId, channelID)
                result = ChannelUpdateResult(position = position, channelId = channelId, isFavorite = false, isUpToDate = true)
            } else {
                addFavorite(position, channelId, channelID)
                result = ChannelUpdateResult(position = position, channelId = channelId, isFavorite = true, isUpToDate = true)
            }
        } else {
            // Without a user, no request is made: a login event is emitted and playResultLive gets
            // the sentinel channelId with the unchanged favourite state.
            refreshLoginStatus()
            result = ChannelUpdateResult(position = position, channelId = CHANNEL_ID_FAKE_ERROR, isFavorite = isFavorite, isUpToDate = true)
        }
        _playResultLiveData.value = Event(result)
    }

    /**
     * Calls refreshFavoriteList with true for the Favorite collection; the returned Job lets
     * callers wait for it or cancel it.
     */
    fun syncFavorites() = viewModelScope.launch {
        membershipRepository.refreshFavoriteList(true, CollectionType.Favorite)
    }
}
