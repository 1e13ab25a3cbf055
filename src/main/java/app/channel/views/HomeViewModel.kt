/*
 * Holds home-screen state fed by Firebase Remote Config and by the favorites and history
 * repositories. fetchRemoteConfig sets a one-hour fetch interval, then fetches and activates,
 * storing udnOnlySwitch and disabledConfig when that completes. It also registers a
 * RemoteConfigListener that activates and rereads either key whenever a template update changes
 * it. setFavorite and loadHomeType run repository work on the IO dispatcher inside viewModelScope,
 * so that work is canceled when the ViewModel is cleared; setFavorite reports its result through
 * stateData.
 */
package app.channel.views

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.common.AppState
import app.common.Event
import app.common.SignalState
import app.coupon2.CollectionType
import app.favorite.LocalRepository
import app.favorite.MembershipRepository
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.galmebex.jinfm.JinFMApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class HomeViewModel(
    private val membershipRepository: MembershipRepository,
    private val mediaRepository: LocalRepository
) : ViewModel() {
    /**
     * Stays false until a successful fetch or update sets it.
     */
    var udnOnlySwitch = false
        private set
    /**
     * Starts as an empty JSONObject and is replaced only by a value that parses as a JSON object.
     */
    var disabledConfig = JSONObject()
        private set
    private var uiState: SignalState = AppState.instance.initialState()
        private set
    /**
     * The first element echoes the status passed to setFavorite; the second is whether the
     * refreshed favorite list is non-empty.
     */
    private val stateLiveData = MutableLiveData<Event<Pair<Boolean, Boolean>>>()
    val stateData: LiveData<Event<Pair<Boolean, Boolean>>> = stateLiveData

    /**
     * Each call registers one more update listener in addition to starting a fetch.
     */
    fun fetchRemoteConfig() {
        // Fetch remote configuration values.
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Allow at most one fetch per hour.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        // The returned Task is not awaited before the fetch below is issued.
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Fetch remote configuration values asynchronously.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task: Task<Boolean> ->
                onFetchComplete(remoteConfig, task)
            }

        // Observe configuration changes in the remote template.
        remoteConfig.addOnConfigUpdateListener(RemoteConfigListener(remoteConfig, this))
    }

    // Read the values from the Remote Config template when the fetch operation completes.
    private fun onFetchComplete(remoteConfig: FirebaseRemoteConfig, task: Task<Boolean>) {
        // On failure, both fields keep their current values.
        if (task.isSuccessful) {
            udnOnlySwitch = remoteConfig.getBoolean("udn_only_switch")
            // A value that is not a JSON object (an unset key reads "") keeps the previous config.
            disabledConfig = try { JSONObject(remoteConfig.getString("b_disabled")) } catch (e: JSONException) { disabledConfig }
        }
    }

    fun setFavorite(status: Boolean) {
        // postValue is used because the body runs off the main thread. Any exception is printed
        // and nothing is posted, so observers get no event for that call.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = membershipRepository.refreshFavoriteList(true, CollectionType.Favorite)
                stateLiveData.postValue(
                    Event(
                        Pair(
                            status,
                            response.isNotEmpty()
                        )
                    )
                )
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun loadHomeType(context: Context, homeType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The passed Context goes to the repository, and no result is reported back.
            mediaRepository.syncHistory(context, homeType)
        }
    }

    // 遠端設定監聽器
    class RemoteConfigListener(
        private val remoteConfig: FirebaseRemoteConfig,
        private val viewModel: HomeViewModel
    ) : ConfigUpdateListener {

        // 監聽遠端設定更新
        override fun onUpdate(configUpdate: ConfigUpdate) {
            // Each matching key starts its own activate, so an update that touches both keys
            // activates twice, and each callback rereads only its own key. All other keys are
            // ignored.
            val updatedKeys = configUpdate.updatedKeys
            for (key in updatedKeys) {
                when (key) {
                    udn_only_switch ->
                        // 啟用更新後的設定
                        remoteConfig.activate()
                            .addOnCompleteListener { task ->
                                onUdnOnlyActivated(
                                    viewModel,
                                    remoteConfig,
                                    task
                                )
                            }

                    b_disabled ->
                        // 啟用更新後的設定
                        remoteConfig.activate()
                            .addOnCompleteListener { task ->
                                onDisabledActivated(
                                    viewModel,
                                    remoteConfig,
                                    task
                                )
                            }

                    else -> {
                    }
                }
            }
        }

        // 監聽錯誤
        override fun onError(error: FirebaseRemoteConfigException) {

        }

        private fun onDisabledActivated(
            viewModel: HomeViewModel,
            remoteConfig: FirebaseRemoteConfig,
            task: Task<Boolean>
        ) {
            // A string that is not a JSON object keeps the previous config.
            if (task.isSuccessful) {
                // 提取 JSON 設定
                val disabled = remoteConfig.getString(b_disabled)
                // Returning from the catch leaves viewModel.disabledConfig unchanged.
                val jsonObject = try { JSONObject(disabled) } catch (e: JSONException) { return }

                viewModel.disabledConfig = jsonObject
            }
        }

        private fun onUdnOnlyActivated(
            viewModel: HomeViewModel,
            remoteConfig: FirebaseRemoteConfig,
            task: Task<Boolean>
        ) {
            if (task.isSuccessful) {
                // 提取布林值
                val switchValue = remoteConfig.getBoolean(udn_only_switch)
                // The nested class can write this field even though its setter is private to
                // HomeViewModel.
                viewModel.udnOnlySwitch = switchValue
            }
        }

        companion object {
            /**
             * These constants match the literal keys read in onFetchComplete.
             */
            private const val udn_only_switch = "udn_only_switch"
            private const val b_disabled = "b_disabled"
        }
    }

    companion object {
        val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T {
                // checkNotNull throws IllegalStateException when the extras carry no application.
                // The application is then cast to JinFMApplication, whose remoteRepository becomes
                // membershipRepository and whose localRepository becomes mediaRepository. The
                // result is cast unchecked to T, whatever modelClass requests.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return HomeViewModel(
                    (application as JinFMApplication).remoteRepository,
                    application.localRepository,
                ) as T
            }
        }
    }
}
