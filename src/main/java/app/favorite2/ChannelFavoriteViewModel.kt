/*
 * Holds favorite-channel state for the UI as LiveData streams of Event wrappers, and is built by a
 * factory that takes its MembershipRepository from the application. toggleFavorite first checks
 * the shared AppState signal. Without a usable signal it posts a failure straight to addResult or
 * removeResult. Otherwise it posts an optimistic result to favoriteResult and launches the remote
 * call, whose outcome later lands on addResult or removeResult. loadFavorites fills channels,
 * whose list setChannelFavorite then edits in place.
 */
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
                // Creation throws if the application's remoteRepository is null at the time the
                // factory runs.
                ChannelFavoriteViewModel(application.remoteRepository!!)
            }
        }
    }
    private val selectedChannelIdMutable = MutableLiveData<Event<Int>>()
    val selectedChannelId: MutableLiveData<Event<Int>> = selectedChannelIdMutable

    private val selectedChannelMutable = MutableLiveData<Event<Channel>>()
    val selectedChannel: MutableLiveData<Event<Channel>> = selectedChannelMutable

    /**
     * Only loadFavorites replaces this value; setChannelFavorite changes items inside the current
     * list without emitting a new Event.
     */
    private val channelsMutable = MutableLiveData<Event<List<Channel>>>()
    val channels: LiveData<Event<List<Channel>>> = channelsMutable

    private val favoriteResultMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val favoriteResult: MutableLiveData<Event<ChannelUpdateResult>> = favoriteResultMutable

    private val addResultMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val addResult: MutableLiveData<Event<ChannelUpdateResult>> = addResultMutable

    private val removeResultMutable = MutableLiveData<Event<ChannelUpdateResult>>()
    val removeResult: MutableLiveData<Event<ChannelUpdateResult>> = removeResultMutable
    /**
     * The second field true marks an add; the third comes from the repository response's
     * isSuccessful.
     */
    private fun addFavoriteRemote(position: Int, channelId: Int, resultChannelId: Int) {
        viewModelScope.launch {
            val result = membershipRepository.addFavorite(0, channelId, CollectionType.Favorite)
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here.
            addResultMutable.value = Event(ChannelUpdateResult(resultChannelId, true, result.isSuccessful, position))
        }
    }
    private fun removeFavoriteRemote(position: Int, channelId: Int, resultChannelId: Int) {
        viewModelScope.launch {
            val result = membershipRepository.removeFavorite(channelId, CollectionType.Favorite)
            removeResultMutable.value = Event(ChannelUpdateResult(resultChannelId, false, result.isSuccessful, position))
        }
    }
    /**
     * isFavorite is the current state, so true leads to a remove. For example, with isFavorite
     * true and a signal of Available, removeFavoriteRemote is launched and favoriteResult gets
     * (resultChannelId, false, true, position) right away.
     */
    fun toggleFavorite(position: Int, resultChannelId: Int, isFavorite: Boolean, channelId: Int) {
        val appState = AppState.instance
        // Only Available and WeakSignalStrength let the remote call go ahead; every other state
        // fails at once with no network call.
        if (appState.signalState != SignalState.Available && appState.signalState != SignalState.WeakSignalStrength) {
            // Without a usable signal, report the toggle as failed
            if (isFavorite) {
                removeResultMutable.value = Event(ChannelUpdateResult(resultChannelId, false, false, position))
                return
            } else {
                addResultMutable.value = Event(ChannelUpdateResult(resultChannelId, true, false, position))
                return
            }
        }
        // The optimistic result is posted at once, before the remote call finishes; the real
        // outcome arrives later through addResult or removeResult, with its third argument carrying
        // the remote success flag.
        val result = if (isFavorite) {
            removeFavoriteRemote(position, channelId, resultChannelId)
            ChannelUpdateResult(resultChannelId, false, true, position)
        } else {
            addFavoriteRemote(position, channelId, resultChannelId)
            ChannelUpdateResult(resultChannelId, true, true, position)
        }
        favoriteResultMutable.value = Event(result)
    }
    fun selectChannel(channel: Channel) {
        selectedChannelMutable.value = Event(channel)
    }
    fun selectChannelId(channelId: Int) {
        selectedChannelIdMutable.value = Event(channelId)
    }
    /**
     * Stores the negation of the flag given, so passing true sets the item to false. Observers are
     * not notified, because the LiveData value itself is not reassigned.
     */
    fun setChannelFavorite(position: Int, isFavorite: Boolean) {
        // If loadFavorites has not delivered a list yet, this does nothing. A position outside the
        // list throws.
        channelsMutable.value?.peekContent()?.let {
            it[position]?.isFavorite = !isFavorite
        }
    }
    fun loadFavorites() {
        viewModelScope.launch {
            val favoriteChannels = membershipRepository.refreshFavoriteList(true, CollectionType.Favorite)
            // Each refresh wraps the list in a new Event, replacing the one that
            // setChannelFavorite edits.
            channelsMutable.value = Event(favoriteChannels)
        }
    }
}
