/*
 * Implements MemberRepository over a remote binding API, a local member store, a web-member SQLite
 * helper, an encrypted Lambda call and Firebase Auth. checkBindingStatus and bindMember both need
 * a MemberUser with an idToken. bindMember then merges the current web account's row through
 * refreshMemberFromDb. createCustomToken returns a decrypted string that signInWithCustomToken can
 * take, and signOut clears the Google, Firebase and local user state.
 */
package app.member

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import app.auth.AwsKmsCipher
import app.auth.BindState
import app.auth.SocialProvider
import app.local.LocalDataSource
import app.network.RemoteDataSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.galmebex.mobile.member.aws.lambda.LambdaManager
import com.galmebex.mobile.member.aws.lambda.RequestClass
import com.galmebex.mobile.member.google.GoogleSignInManager
import com.galmebex.mobile.member.task.UserCredentialTask
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class UdnMemberRepository(
    private val context: Context,
    private val apiEnvironment: String,
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource
) : MemberRepository {
    /**
     * One cipher both encrypts the custom-token request and decrypts its reply, so both directions
     * use the same environment setting.
     */
    private val awsIdentityStore = AwsKmsCipher(
        context,
        apiEnvironment,
        "Aws_Old_Identity_Id_Environment"
    )
    private val lambdaManager = LambdaManager(context)
    private val firebaseAuth = FirebaseAuth.getInstance()

    /**
     * A successful response gives the jinfm string when bind_type equals the UNBIND value. Any
     * other bind_type gives "200", and a non-successful response gives an empty string.
     */
    override suspend fun checkBindingStatus(memberUser: MemberUser): String {
        val idToken = memberUser.idToken
        val response = if (idToken == null) null else remoteDataSource.checkUdnBinding(idToken)
        // A null idToken or null response gives the same empty string as a failed response, so
        // callers cannot tell them apart.
        if (response == null) return ""
        return if (response.isSuccessful) {
            val postResponse = response.body()?.string() ?: ""
            val jsonObject = JSONObject(postResponse)
            if (jsonObject.optInt("bind_type") == BindState.UNBIND.value) {
                jsonObject.optString("jinfm")
            } else {
                "200"
            }
        } else {
            ""
        }
    }

    /**
     * Starts the task with the Firebase token, its expiry, uid and device model, then returns at
     * once. Results reach the caller only through the listener, which is set before execution.
     */
    override suspend fun requestUserCredential(
        result: GetTokenResult,
        uid: String?,
        listener: UserCredentialTask.onCredentialListener?
    ) {
        val task = UserCredentialTask(
            context,
            apiEnvironment,
            result.token,
            result.expirationTimestamp,
            "",
            uid,
            Build.MODEL
        )
        task.setCredentialListener(listener)
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Uses only the first row for the account saved under currentWebAccount, and an absent account
     * is queried as "". With no row, the input is returned unchanged. The save happens only when
     * shouldSave is true, after the cursor and helper are closed.
     */
    override suspend fun refreshMemberFromDb(memberUser: MemberUser, shouldSave: Boolean): MemberUser {
        val sharedPreferences = context.getSharedPreferences("udnAccountData", Context.MODE_PRIVATE)
        val currentWebAccount = sharedPreferences.getString("currentWebAccount", null) ?: ""
        val webMemberDBHelper = WebMemberDBHelper(context)
        val memberCursor = webMemberDBHelper.getMemberData(currentWebAccount)
        var updatedMember = memberUser

        if (memberCursor.moveToFirst() && memberCursor.count != 0) {
            val um2 = memberCursor.getString(memberCursor.getColumnIndexOrThrow("um2"))
            val cookies = memberCursor.getString(memberCursor.getColumnIndexOrThrow("cookies"))
            val email = memberCursor.getString(memberCursor.getColumnIndexOrThrow("email"))
            val memberFrom = memberCursor.getString(memberCursor.getColumnIndexOrThrow("member_from"))
            // Matching is exact and case-sensitive: "Line" maps to LINE, while "LINE" or null
            // falls to UNRECOGNIZED.
            val socialProvider = when (memberFrom) {
                "UDN" -> SocialProvider.UDN.value
                "Line" -> SocialProvider.LINE.value
                "FB" -> SocialProvider.FACEBOOK.value
                "GOOGLE" -> SocialProvider.GOOGLE.value
                else -> SocialProvider.UNRECOGNIZED.value
            }
            // Only um2, cookies, the web account, the UDN email and its provider come from the row. Every other
            // field is copied from the input.
            updatedMember = MemberUser(
                updatedMember.uid,
                updatedMember.sourceId,
                updatedMember.type,
                updatedMember.account,
                updatedMember.nickname,
                updatedMember.avatar,
                updatedMember.idToken,
                updatedMember.tokenTimeStamp,
                updatedMember.email,
                updatedMember.snsAccount,
                updatedMember.points,
                um2,
                cookies,
                currentWebAccount,
                email,
                socialProvider,
                updatedMember.bindType
            )
        }
        memberCursor.close()
        webMemberDBHelper.close()
        if (shouldSave) {
            localDataSource.upsert(updatedMember)
        }
        return updatedMember
    }

    /**
     * Serializes um2, email, udnID and a fixed type into JSON, then encrypts it, calls the Lambda
     * and decrypts the reply. A null Lambda result throws at the !! below.
     */
    override suspend fun createCustomToken(um2: String, email: String, udnId: String): String {
        val requestJson = JSONObject()
        requestJson.put("um2", um2)
        requestJson.put("email", email)
        requestJson.put("udnID", udnId)
        requestJson.put("type", "udn-um2")
        val payload = requestJson.toString()
        val encryptedPayload = awsIdentityStore.encrypt(payload)
        val customTokenResult = lambdaManager.udnCustomToken(apiEnvironment, RequestClass(encryptedPayload))
        return awsIdentityStore.decrypt(customTokenResult!!)
    }

    /**
     * Returns (-1, null) when there is no idToken or no response; otherwise it returns the HTTP
     * code and the refreshed member.
     */
    override suspend fun bindMember(um2: String, email: String, memberUser: MemberUser): Pair<Int, MemberUser?> {
        val idToken = memberUser.idToken
        val response = if (idToken == null) null else remoteDataSource.bindUdn(idToken, um2, email)
        if (response == null) {
            return Pair(-1, null)
        }

        // This mutates the caller's MemberUser, so the BIND state carries into the refreshed copy
        // that gets saved. On failure, bindType is left unchanged and nothing is saved.
        if (response.isSuccessful) {
            memberUser.bindType = BindState.BIND.value
        }

        val refreshedMember = refreshMemberFromDb(memberUser, response.isSuccessful)
        return Pair(response.code(), refreshedMember)
    }

    /**
     * Passing true to getIdToken forces a fresh token rather than a cached one. The method returns
     * null when sign-in yields no user.
     */
    override suspend fun signInWithCustomToken(token: String): GetTokenResult? {
        val authResult = firebaseAuth.signInWithCustomToken(token).await()
        val firebaseUser = authResult.user ?: return null
        return (firebaseUser.getIdToken(true) ?: return null).await()
    }

    override suspend fun signOut() {
        val googleSignInClient = GoogleSignInManager(context).signInClient
        // The Task from the Google signOut is not awaited, so the Firebase sign-out and the local
        // delete can finish before it does.
        googleSignInClient.signOut()
        firebaseAuth.signOut()
        localDataSource.deleteCurrentUser()
    }
}
