package app.network

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The member API's UDN binding calls. idToken is the member's (encrypted) ID token.
 */
interface RemoteDataSource {

    suspend fun checkUdnBinding(idToken: String): Response<ResponseBody>?

    suspend fun bindUdn(idToken: String, um2: String, udnId: String): Response<ResponseBody>?
}
