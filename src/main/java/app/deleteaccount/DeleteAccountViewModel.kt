/*
 * Backs the account-deletion screen with two LiveData streams of one-shot Events. status carries
 * the response code of the deletion request, or -1 when the call throws, and message carries the
 * text describing what would be removed. deleteAccount runs the repository call in viewModelScope,
 * while updateMessage builds the text synchronously from the current user's points and the loaded
 * properties. The companion's factory takes the repository from the application.
 */
package app.deleteaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewModelScope
import android.content.Context
import app.common.Event
import app.common.loadProperties
import app.favorite.MembershipRepository
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class DeleteAccountViewModel(val membershipRepository: MembershipRepository) : ViewModel() {
    private val _status = MutableLiveData<Event<Int>>()
    val status: LiveData<Event<Int>> get() = _status

    private val _message = MutableLiveData<Event<String>>()
    val message: LiveData<Event<String>> get() = _message

    companion object {
        /**
         * Reads remoteRepository from the JinFMApplication stored under APPLICATION_KEY; the !!
         * makes creation throw if that repository is still null.
         */
        val initializer: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                DeleteAccountViewModel(
                    (this[APPLICATION_KEY] as JinFMApplication).remoteRepository!!
                )
            }
        }
    }

    /**
     * 刪除帳號
     */
    fun deleteAccount(context: Context) {
        // Runs in viewModelScope, so the request is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                val response = membershipRepository.deleteAccount(context)

                // Every response posts its code, and a failed request -1, so the screen gets a
                // status for failures too.
                _status.value = Event(response.code())
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than being turned into status -1.
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _status.value = Event(-1)
            }
        }
    }

    /**
     * 更新要移除資料的說明
     */
    fun updateMessage(context: Context) {
        val property = loadProperties()

        // Posts an empty message when the user has zero points and there are no channels or
        // subscriptions, or no properties at all; the fragment uses it to hide the subtitle.
        if (JinFMApplication.getCurrentUser().points == 0 && property?.channels.isNullOrEmpty() && property?.subscriptions.isNullOrEmpty()) {
            _message.value = Event("")
            return
        }
        
        val pointCount = JinFMApplication.getCurrentUser().points
        // These counts are null when no properties load. Execution only reaches here in that case
        // if the point count is nonzero.
        val channelCount = property?.channels?.size
        val subscriptionCount = property?.subscriptions?.size

        // The format string is filled with points, channel count and subscription count, in that
        // order; for example, 120 points, 2 channels and 1 subscription fill those three slots.
        val messageString = context.getString(R.string.member_custom_center_delete_account_description, pointCount, channelCount, subscriptionCount)
        _message.value = Event(messageString)
    }
}
