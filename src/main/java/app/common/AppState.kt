package app.common

import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.galmebex.jinfm.JinFMApplication

/**
 * The app-wide signal state. signalState reads the connection at each call, so it holds without
 * observers; while observed, every connectivity change is posted to the observers.
 */
class AppState private constructor() : LiveData<SignalState>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = signalState
        }
    }

    /**
     * No connected network is Unavailable; a mobile connection of the 2G kinds is
     * WeakSignalStrength; any other connected network is Available.
     */
    @Suppress("DEPRECATION")
    val signalState: SignalState
        get() {
            val manager = JinFMApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = manager?.activeNetworkInfo
            if (info == null || !info.isConnected) return SignalState.Unavailable
            if (info.type == ConnectivityManager.TYPE_MOBILE) {
                when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN -> return SignalState.WeakSignalStrength
                }
            }
            return SignalState.Available
        }

    fun initialState(): SignalState = signalState

    @Suppress("DEPRECATION")
    override fun onActive() {
        value = signalState
        ContextCompat.registerReceiver(JinFMApplication.getInstance(), receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** The member's library lending quota; -1 hides the copy counts of library channels. */
    var borrowQuota: Int = 0

    override fun onInactive() {
        JinFMApplication.getInstance().unregisterReceiver(receiver)
    }

    companion object {
        @JvmField
        val instance = AppState()
    }
}
