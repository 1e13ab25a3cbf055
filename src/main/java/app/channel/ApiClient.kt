package app.channel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.galmebex.jinfm.ui.MainActivity

/**
 * The activity's channel opener, shared by the pages it hosts: opens a channel page in the
 * MainActivity.
 */
class ApiClient : ViewModel() {

    /** Opens the channel page of channelId for the home type (e.g. "2C"), as a list page does. */
    fun openChannel(activity: Activity, channelId: Int, homeType: String) {
        (activity as MainActivity).openChannel(homeType, channelId.toString(), 1001)
    }
}
