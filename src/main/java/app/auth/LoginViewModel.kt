/*
 * Runs a member login flow and reports each outcome to observers as a one-shot LiveData event.
 * loginWithMemberData binds a member and posts the repository's pair to loginResult.
 * loginWithDeviceId first creates a custom token and signs in with it. It then asks the repository
 * for a user credential and passes this object as the listener, so the callbacks post to
 * failureResult. currentUser is shared state: bindMember and onSuccess set it, and logout clears
 * it. Work runs in viewModelScope, and results go out through postValue, so the posts can come
 * from IO threads.
 */
package app.auth

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Event
import app.local.LocalDataSource
import app.member.MemberRepository
import app.member.MemberUser
import app.member.UdnMemberRepository
import app.network.RemoteDataSource
import com.galmebex.mobile.member.task.UserCredentialTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginViewModel(
    context: Context,
    apiEnvironment: String,
    remoteDataSource: RemoteDataSource,
    localDataSource: LocalDataSource
): ViewModel(), UserCredentialTask.onCredentialListener {

    /**
     * Every data operation in this class goes through this repository, which is built from the
     * constructor arguments.
     */
    private val repository: MemberRepository = UdnMemberRepository(
            context,
            apiEnvironment,
            remoteDataSource,
            localDataSource
    )

    /**
     * Holds the Pair from bindMember unchanged, so what the Int code means is up to the
     * repository.
     */
    private val loginResultMutable = MutableLiveData<Event<Pair<Int, MemberUser?>>>()
    val loginResult: LiveData<Event<Pair<Int, MemberUser?>>> = loginResultMutable

    /**
     * Despite its name, this stream also carries success: onSuccess posts 200 with the refreshed
     * user, while local failures post -1 with null.
     */
    private val failureResultMutable = MutableLiveData<Event<Pair<Int, MemberUser?>>>()
    val failureResult: LiveData<Event<Pair<Int, MemberUser?>>> = failureResultMutable

    private val userResultMutable = MutableLiveData<Event<MemberUser>>()
    val userResult: LiveData<Event<MemberUser>> = userResultMutable

    private val tokenResultMutable = MutableLiveData<Event<String>>()
    val tokenResult: LiveData<Event<String>> = tokenResultMutable

    /**
     * Written from IO coroutines in loginWithMemberData, onSuccess and logout, and readable from
     * outside.
     */
    var currentUser: MemberUser? = null
        private set

    // Reads um2 directly, or else from the "um2=" entry of the cookie string.
    private fun parseUm2(json: JSONObject): String {
        // If a non-null "from" key is present, the direct um2 field is used and the cookie string
        // is ignored.
        return if (!json.isNull("from")) {
            json.optString("um2")
        } else {
            val cookieText = json.optString("cookies")
            var cookie = ""
            // For "a=1; um2=x=y" the second segment matches, and splitting with limit 2 yields
            // "x=y"; if several segments match, the last one wins.
            cookieText.split(";").forEach {
                if (it.contains("um2=")) {
                    cookie = it.split("=", limit = 2)[1]
                }
            }
            cookie
        }
    }

    fun loginWithMemberData(loggedMemberData: String, loggedUser: MemberUser) {
        viewModelScope.launch(Dispatchers.IO) {
            val json = JSONObject(loggedMemberData)
            val um2 = parseUm2(json)
            val account = json.optString("account")
            val bindResult = repository.bindMember(um2, account, loggedUser)
            // Assigned before posting, so an observer that reads currentUser on the event sees the
            // new user.
            currentUser = bindResult.second
            loginResultMutable.postValue(Event(bindResult))
        }
    }

    fun requestToken(user: MemberUser) {
        viewModelScope.launch {
            val tokenResult = repository.checkBindingStatus(user)
            tokenResultMutable.postValue(Event(tokenResult))
        }
    }

    /**
     * Callbacks from requestUserCredential may arrive on any thread, and postValue accepts posts
     * from any thread.
     */
    override fun onDeviceLimitFailed(code: Int, user: MemberUser?) {
        failureResultMutable.postValue(Event(Pair(code, user)))
    }

    override fun onFailed(code: Int) {
        failureResultMutable.postValue(Event(Pair(code, null)))
    }

    override fun onMemberNotExistFailed(code: Int) {
        TODO("Not yet implemented")
    }

    override fun onMemberNotInUdnSystemFailed(code: Int) {
        TODO("Not yet implemented")
    }

    /**
     * A non-null user is reloaded through refreshMemberFromDb before the 200 event is posted.
     */
    override fun onSuccess(user: MemberUser?) {
        if (user != null) {
            viewModelScope.launch(Dispatchers.IO) {
                val refreshedUser = repository.refreshMemberFromDb(user, true)
                currentUser = refreshedUser
                failureResultMutable.postValue(Event(Pair(200, refreshedUser)))
            }
        } else {
            failureResultMutable.postValue(Event(Pair(-1, null)))
        }
    }

    fun loginWithDeviceId(loggedMemberData: String, deviceId: String) {
        viewModelScope.launch {
            try {
                val json = JSONObject(loggedMemberData)
                // The JSON is parsed on the launching context, while field extraction and token
                // creation run on the IO dispatcher.
                val token = withContext(Dispatchers.IO) {
                    val um2 = parseUm2(json)
                    val email = json.optString("email")
                    val account = json.optString("account")
                    repository.createCustomToken(um2, email, account)
                }
                // A token such as "err:timeout" or an empty string stops the flow with -1.
                if (token.isEmpty() || token.contains("err")) {
                    failureResultMutable.postValue(Event(Pair(-1, null)))
                    return@launch
                }
                val idTokenResult = repository.signInWithCustomToken(token)
                if (idTokenResult == null) {
                    failureResultMutable.postValue(Event(Pair(-1, null)))
                    return@launch
                }
                // The outcome of this call arrives later through the listener callbacks above, not
                // as a return value.
                repository.requestUserCredential(idTokenResult, deviceId, this@LoginViewModel)
            } catch (e: Exception) {
                failureResultMutable.postValue(Event(Pair(-1, null)))
                e.printStackTrace()
            }
        }
    }

    fun notifyUserResult(user: MemberUser) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posts to userResult only and leaves currentUser unchanged.
            val refreshedUser = repository.refreshMemberFromDb(user, true)
            userResultMutable.postValue(Event(refreshedUser))
        }
    }

    /**
     * currentUser is cleared before signOut runs.
     */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            currentUser = null
            repository.signOut()
        }
    }
}
