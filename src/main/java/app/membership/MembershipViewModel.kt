/*
 * Holds two LiveData streams whose values are wrapped in Event. action carries a channel handed to
 * postChannel, and status carries the channel list that refreshStatus builds in viewModelScope
 * from getRentalChannels passed through attachRentals.
 */
package app.membership

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.common.Event
import app.common.getRentalChannels
import app.common.attachRentals
import app.favorite.MembershipRepository
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Channel
import kotlinx.coroutines.launch

class MembershipViewModel(
    private val membershipRepository: MembershipRepository
) : ViewModel() {

    companion object{
        /**
         * Builds the view model from the application object; the cast and the !! throw unless the
         * application is a JinFMApplication with a non-null remoteRepository.
         */
        val factory : ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(MembershipViewModel::class) {
                val application = get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as JinFMApplication
                MembershipViewModel( application.remoteRepository!! )
            }
        }.build()
    }

    private val mutableAction = MutableLiveData<Event<Channel>>()

    val action: MutableLiveData<Event<Channel>> get() = mutableAction

    fun postChannel( channel: Channel ) {
        mutableAction.postValue( Event(channel) )
    }

    private val mutableStatus = MutableLiveData<Event<List<Channel>>>()

    val status : LiveData<Event<List<Channel>>> get() = mutableStatus

    fun refreshStatus(){
        viewModelScope.launch {
            // Each call launches its own coroutine and posts a new Event, so overlapping refreshes
            // each emit.
            mutableStatus.postValue( Event( attachRentals( null, getRentalChannels() ) ) )
        }
    }

}
