package app.membership

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.common.Event
import app.common.getRentalChannels
import app.common.toMembershipStatusList
import app.favorite.MembershipRepository
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Channel
import kotlinx.coroutines.launch

class MembershipViewModel(
    private val membershipRepository: MembershipRepository
) : ViewModel() {

    companion object{
        /**
         * The factory pulls the Application from the creation extras and casts it to
         * JinFMApplication; the `!!` throws at creation if remoteRepository is still null.
         */
        val factory : ViewModelProvider.Factory = d0.c_2().apply {
            a(MembershipViewModel::class) {
                val application = a(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as JinFMApplication
                MembershipViewModel( application.remoteRepository!! )
            }
        }.b()
    }

    /**
     * Each value is wrapped in an Event so that an observer can tell a new post from a redelivered
     * one after re-subscribing.
     */
    private val mutableAction = MutableLiveData<Event<Channel>>()

    val action: MutableLiveData<Event<Channel>> get() = mutableAction

    fun postChannel( channel: Channel ) {
        mutableAction.q( Event(channel) )
    }

    private val mutableStatus = MutableLiveData<Event<List<MembershipStatus>>>()

    val status : LiveData<Event<List<MembershipStatus>>> get() = mutableStatus

    fun refreshStatus(){
        // The work runs in viewModelScope, so it is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            mutableStatus.q( Event( toMembershipStatusList( getRentalChannels() ) ) )
        }
    }

}
