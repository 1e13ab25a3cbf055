/*
 * Holds the search screen's state and turns user actions into Event values on LiveData streams for
 * the screen to observe. searchChannels fetches results in viewModelScope, parses them with Moshi
 * and publishes the list, and updateFavoriteAt later edits a channel inside that same published
 * list. toggleFavorite checks the signal and sign-in state, then either starts an add or remove
 * request, asks for login, or posts a result without making a request. Each favorite request
 * finishes by posting a ChannelUpdateResult whose third argument is response.isSuccessful().
 */
package app.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.analytics.GaCat
import app.analytics.GaDefaultEvent
import app.analytics.GaEvent
import app.common.AppState
import app.common.Event
import app.common.SignalState
import app.coupon2.ChannelUpdateResult
import app.coupon2.CollectionType
import app.favorite.ChannelRepository
import app.favorite.MembershipRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.ChannelIdToChannelAdapter
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel {
    private val searchResultsData = MutableLiveData<Event<List<Channel>>?>()
    fun getSearchResults(): MutableLiveData<Event<List<Channel>>?> {
        return searchResultsData
    }

    private val channelIdData = MutableLiveData<Event<Int?>?>()
    fun getChannelId(): MutableLiveData<Event<Int?>?> {
        return channelIdData
    }

    private val searchClearedData = MutableLiveData<Event<Boolean?>?>()
    fun getSearchCleared(): MutableLiveData<Event<Boolean?>?> {
        return searchClearedData
    }

    private val channelData = MutableLiveData<Event<Channel?>?>()
    fun getChannel(): MutableLiveData<Event<Channel?>?> {
        return channelData
    }

    private val loginStateData = MutableLiveData<Event<Boolean?>?>()
    fun getLoginState(): MutableLiveData<Event<Boolean?>?> {
        return loginStateData
    }

    private val favoriteChangeData = MutableLiveData<Event<ChannelUpdateResult?>?>()
    fun getFavoriteChange(): MutableLiveData<Event<ChannelUpdateResult?>?> {
        return favoriteChangeData
    }

    private val removeFavoriteRequestData = MutableLiveData<Event<ChannelUpdateResult?>?>()
    fun getRemoveFavoriteRequest(): MutableLiveData<Event<ChannelUpdateResult?>?> {
        return removeFavoriteRequestData
    }

    private val addFavoriteRequestData = MutableLiveData<Event<ChannelUpdateResult?>?>()
    fun getAddFavoriteRequest(): MutableLiveData<Event<ChannelUpdateResult?>?> {
        return addFavoriteRequestData
    }

    private val channelRepository: ChannelRepository
    private val membershipRepository: MembershipRepository
    /**
     * This is the last sort passed to searchChannels and is returned by getSortDirection. It
     * starts as PUBLISH_TIME.
     */
    private var sortDirection = SortDirection.PUBLISH_TIME

    constructor(
        channelRepository: ChannelRepository,
        membershipRepository: MembershipRepository
    ) {
        this.channelRepository = channelRepository
        this.membershipRepository = membershipRepository
    }

    fun searchChannels(keyword: String, sortDirection: SortDirection = SortDirection.PUBLISH_TIME) {
        this.sortDirection = sortDirection // 保存当前排序方式
        // viewModelScope runs on the main dispatcher, so setting .value below is allowed, and the
        // search is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            val response = channelRepository.searchChannels(
                keyword,
                sortDirection.getType()
            )

            // A new Moshi instance is built for each search. The adapter is null-safe, so a JSON
            // null body parses to null, which the elvis below turns into an empty list.
            val type =
                Types.newParameterizedType(MutableList::class.java, Channel::class.java)
            val moshi: Moshi = Moshi.Builder()
                .add(ChannelIdToChannelAdapter())
                .build()
            val adapter: JsonAdapter<MutableList<Channel>> =
                moshi.adapter<MutableList<Channel>>(type)
                    .nullSafe()
                    .lenient()
            // The response body is re-parsed from its string form; any missing piece yields an empty list
            val list: List<Channel> =
                if (response.isSuccessful() && response.body() != null)
                    // For example, a failed response and a body that parses to null both publish
                    // Event(emptyList()).
                    response.body()?.toString()?.let { adapter.fromJson(it) } ?: emptyList()
                else emptyList()
            // An empty list is still published, so observers are notified even when nothing was
            // found.
            searchResultsData.value = Event(list)
        }
    }

    fun selectChannelId(channelId: Int) {
        channelIdData.setValue(Event<Int?>(channelId))
    }

    fun selectChannel(channel: Channel) {
        channelData.setValue(Event<Channel?>(channel))
    }

    fun publishSearchCleared(cleared: Boolean) {
        searchClearedData.setValue(Event<Boolean?>(cleared))
    }

    fun logSearchScreenView() {
        AnalyticsTracker.logCategory(
            GaDefaultEvent.DefaultEventCategory.SearchEvent,
            GaEvent(GaEvent.EventName.ScreenView),
            GaCat(GaCat.AppSection.AppOther, GaCat.Event.SearchEvent),
            "2C"
        )
    }

    fun logSearchTerm(searchTerm: String) {
        AnalyticsTracker.logCategory(
            GaDefaultEvent.DefaultEventCategory.SearchEvent,
            GaEvent(GaEvent.EventName.ScreenView, searchTerm = searchTerm),
            GaCat(GaCat.AppSection.AppOther, GaCat.Event.SearchEvent),
            "2C"
        )
    }

    fun toggleFavorite(
        rowPosition: Int,
        channelPosition: Int,
        isFavorite: Boolean,
        channelId: Int
    ) {
        // For example, when online and signed in with isFavorite true at position 3, this starts
        // removeFavorite and at once posts ChannelUpdateResult(id, false, true, 3) to
        // favoriteChangeData. The request's own outcome arrives later on
        // removeFavoriteRequestData.
        var result: ChannelUpdateResult?
        if (AppState.instance.signalState == SignalState.Available || AppState.instance.signalState == SignalState.WeakSignalStrength) {
            if (JinFMApplication.getCurrentUser() != null) {
                if (isFavorite) {
                    removeFavorite(rowPosition, channelId, channelPosition)
                    result = ChannelUpdateResult(channelId, false, true, channelPosition)
                } else {
                    addFavorite(rowPosition, channelId, channelPosition)
                    result = ChannelUpdateResult(channelId, true, true, channelPosition)
                }
            } else {
                publishLoginState()
                // When no user is signed in, the result keeps the unchanged isFavorite, uses -1 as
                // the id, and carries rowPosition rather than channelPosition.
                result = ChannelUpdateResult(-1, isFavorite, true, rowPosition)
            }
            favoriteChangeData.setValue(Event<ChannelUpdateResult?>(result))
        } else if (isFavorite) {
            // With no usable signal, no request is made. The result goes straight to the remove or
            // add stream with false in the slot that network calls fill with
            // response.isSuccessful().
            result = ChannelUpdateResult(channelId, false, false, channelPosition)
            removeFavoriteRequestData.setValue(Event<ChannelUpdateResult?>(result))
        } else {
            result = ChannelUpdateResult(channelId, true, false, channelPosition)
            addFavoriteRequestData.setValue(Event<ChannelUpdateResult?>(result))
        }
    }

    private fun publishLoginState() {
        // When called from toggleFavorite, this runs only when getCurrentUser() returned null, so
        // it posts false there.
        loginStateData.setValue(Event<Boolean?>(JinFMApplication.getCurrentUser() != null))
    }

    private fun removeFavorite(rowPosition: Int, channelId: Int, channelPosition: Int) {
        // The outcome is posted only after the repository call returns, with its success taken
        // from response.isSuccessful().
        viewModelScope.launch {
            val response =
                membershipRepository.removeFavorite(channelId, CollectionType.Favorite)
            removeFavoriteRequestData.setValue(
                Event<ChannelUpdateResult?>(
                    ChannelUpdateResult(
                        channelId,
                        false,
                        response.isSuccessful(),
                        channelPosition
                    )
                )
            )
        }
    }

    private fun addFavorite(rowPosition: Int, channelId: Int, channelPosition: Int) {
        viewModelScope.launch {
            val response =
                membershipRepository.addFavorite(0, channelId, CollectionType.Favorite)
            addFavoriteRequestData.setValue(
                Event<ChannelUpdateResult?>(
                    ChannelUpdateResult(
                        channelId,
                        true,
                        response.isSuccessful(),
                        channelPosition
                    )
                )
            )
        }
    }

    fun updateFavoriteAt(index: Int, isFavorite: Boolean) {
        // Edits the Channel inside the already published list without emitting a new value, so
        // observers see the change only when they next read or rebind. Nothing happens if no
        // search has been published yet, and an out-of-range index throws.
        val eventList = searchResultsData.value
        val channelList: List<Channel?>? = if (eventList != null) eventList.peekContent() else null
        val targetChannel = if (channelList != null) channelList.get(index) else null
        if (targetChannel != null) {
            targetChannel.isFavorite = isFavorite
        }
    }

    // 获取当前排序方式
    fun getSortDirection(): SortDirection {
        return sortDirection
    }
}
