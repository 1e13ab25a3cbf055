package app.favorite2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.common.AppState
import app.common.Event
import app.common.SignalState
import app.coupon2.ChannelUpdateResult
import app.coupon2.CollectionType
import app.favorite.MembershipRepository
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Channel
import kotlinx.coroutines.launch

class ChannelFavoriteViewModel(private val membershipRepository: MembershipRepository) : ViewModel() {
    // Define ViewModel factory in a companion object
    companion object {
        /**
         * Factory for creating [ChannelFavoriteViewModel] instance
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[APPLICATION_KEY] as JinFMApplication
                // Throws if the application has no remoteRepository when the factory creates the
                // view model.
                ChannelFavoriteViewModel(application.remoteRepository!!)
            }
        }
    }
    private val selectedIndexMutable = MutableLiveData<Event<Int>>()
    val selectedIndex: MutableLiveData<Event<Int>> = selectedIndexMutable

    private val selectedChannelMutable = MutableLiveData<Event<Channel>>()
    val selectedChannel: MutableLiveData<Event<Channel>> = selectedChannelMutable

    private val channelsMutable = MutableLiveData<Event<List<Channel>>>()
    val channels: LiveData<Event<List<Channel>>> = channelsMutable

    private val favoriteResultMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val favoriteResult: MutableLiveData<Event<ChannelUpdateResult>> = favoriteResultMutable

    private val addErrorMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val addError: MutableLiveData<Event<ChannelUpdateResult>> = addErrorMutable

    private val removeErrorMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val removeError: MutableLiveData<Event<ChannelUpdateResult>> = removeErrorMutable
    private fun addFavoriteRemote(position: Int, id: Int, cid: Int) {
        viewModelScope.launch {
            val result = membershipRepository.addFavorite(0, id, CollectionType.Favorite)
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            addErrorMutable.value = Event(ChannelUpdateResult(cid, true, result.isSuccessful, position))
        }
    }
    private fun removeFavoriteRemote(position: Int, id: Int, cid: Int) {
        viewModelScope.launch {
            val result = membershipRepository.removeFavorite(id, CollectionType.Favorite)
            removeErrorMutable.value = Event(ChannelUpdateResult(cid, false, result.isSuccessful, position))
        }
    }
    fun toggleFavorite(position: Int, cid: Int, isFavorite: Boolean, id: Int) {
        val appState = AppState.instance
        // Only Available and WeakSignalStrength count as usable. Any other state reports a failed
        // add or remove without a remote call and posts no favoriteResult.
        if (appState.signalState != SignalState.Available && appState.signalState != SignalState.WeakSignalStrength) {
            // Without a usable signal, report the toggle as failed
            if (isFavorite) {
                removeErrorMutable.value = Event(ChannelUpdateResult(cid, false, false, position))
                return
            } else {
                addErrorMutable.value = Event(ChannelUpdateResult(cid, true, false, position))
                return
            }
        }
        // The optimistic result is posted at once, before the remote call finishes; the real
        // outcome arrives later through addError or removeError, with its third argument carrying
        // the remote success flag.
        val result = if (isFavorite) {
            removeFavoriteRemote(position, id, cid)
            ChannelUpdateResult(cid, false, true, position)
        } else {
            addFavoriteRemote(position, id, cid)
            ChannelUpdateResult(cid, true, true, position)
        }
        favoriteResultMutable.value = Event(result)
    }
    fun selectChannel(channel: Channel) {
        selectedChannelMutable.value = Event(channel)
    }
    fun selectChannelIndex(index: Int) {
        selectedIndexMutable.value = Event(index)
    }
    fun setChannelFavorite(position: Int, isFavorite: Boolean) {
        channelsMutable.value?.peekContent()?.let {
            // The stored flag becomes the inverse of the isFavorite passed in. Nothing happens
            // before loadFavorites has posted a list, and a position outside the list throws.
            it[position]?.isFavorite = !isFavorite
        }
    }
    fun loadFavorites() {
        viewModelScope.launch {
            val favoriteChannels = membershipRepository.refreshFavoriteList(true, CollectionType.Favorite)
            // Replaces the whole list, so flags set earlier through setChannelFavorite are
            // dropped.
            channelsMutable.value = Event(favoriteChannels)
        }
    }
}
