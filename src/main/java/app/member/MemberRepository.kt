package app.member

import com.google.firebase.auth.GetTokenResult
import com.galmebex.mobile.member.task.UserCredentialTask

/**
 * Member login and UDN binding as LoginViewModel uses them; UdnMemberRepository implements it.
 */
interface MemberRepository {

    /**
     * Returns "200" when the member is bound to a UDN account, else the server's "jinfm" value
     * ("" on failure).
     */
    suspend fun checkBindingStatus(memberUser: MemberUser): String

    /**
     * Starts the credential exchange for the Firebase token; the outcome reaches the listener.
     */
    suspend fun requestUserCredential(
        result: GetTokenResult,
        uid: String?,
        listener: UserCredentialTask.onCredentialListener?
    )

    /**
     * Returns the member with the UDN data of the current web account, saved when shouldSave.
     */
    suspend fun refreshMemberFromDb(memberUser: MemberUser, shouldSave: Boolean): MemberUser

    suspend fun createCustomToken(um2: String, email: String, udnId: String): String

    /**
     * Returns the HTTP status (-1 when no request was made) and the refreshed member.
     */
    suspend fun bindMember(um2: String, email: String, memberUser: MemberUser): Pair<Int, MemberUser?>

    suspend fun signInWithCustomToken(token: String): GetTokenResult?

    suspend fun signOut()
}
