/*
 * Implements the favorites remote data source by sending each request through a Retrofit
 * ApiService built from the secondary client. Before each call it reads the signed-in member's
 * idToken or the business user's libToken from JinFMApplication. A missing token, or a null reply
 * from the service, becomes Response.error with code 4000 and an empty body, so callers handle
 * failure as an ordinary Response. Home-type strings go through convertType, which picks a
 * one-letter kind, and extractTypeId, which picks a project id. The two service instances are
 * built once per repository, and the class keeps no other state.
 */
package app.network

import android.content.Context
import app.api.ApiClient
import app.common.nowSeconds
import app.coupon2.CollectionType
import app.member.BusinessUser
import app.member.MemberUser
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.EncryptMedia
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.OrderItem
import com.galmebex.kotlin.data.PlayHistory
import com.galmebex.kotlin.data.PostHistory
import com.galmebex.kotlin.data.api.ApiService
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Repository that encapsulates remote network data sources.
 * Centralizes primary/secondary API access and token retrieval.
 */
class RemoteApiRepository : FavoriteRemoteDataSource {
    private val apiPrimary: ApiService = ApiClient.primaryRetrofit()
        .create(ApiService::class.java)
    /**
     * Every method in this class sends its request through this secondary service.
     */
    private val apiSecondary: ApiService = ApiClient.secondaryRetrofit()
        .create(ApiService::class.java)

    override suspend fun fetchCoverMedia(id: Int, type: String): Response<EncryptMedia> {
        // This mapping matches convertType: "2P…" gives "P", "2B…" gives "B", and anything else,
        // including an empty string, gives "C".
        val typeLetter = when {
            type.startsWith("2P") -> "P"
            type.startsWith("2B") -> "B"
            else -> "C"
        }
        return apiSecondary.fetchCoverMedia(id, typeLetter)
    }

    override suspend fun fetchSearchList(keyword: String?, category: Int): Response<List<Int>> {
        // A null keyword is sent as an empty string, so the request always carries the parameter.
        return apiSecondary.fetchSearchList(keyword ?: "", category)
    }

    /**
     * Signed-out callers still get players: the request goes out with an empty token instead of
     * being refused.
     */
    override suspend fun fetchPlayers(channelId: String): Response<ResponseBody> {
        val user: MemberUser? = JinFMApplication.getCurrentUser()
        return if (user == null) {
            apiSecondary.fetchPlayers("", channelId)
        } else {
            // The user is read again here, so a sign-out between the two reads yields the 4000
            // error rather than a request.
            val token = JinFMApplication.getCurrentUser()?.idToken
                ?: return Response.error(
                    4000,
                    "".toResponseBody(null)
                )
            // The elvis fallback only runs if the service hands back null; HTTP failures arrive as
            // the service's own Response.
            apiSecondary.fetchPlayers(token, channelId)
                ?: Response.error(
                    4000,
                    "".toResponseBody(null)
                )
        }
    }


    override suspend fun addFavoriteChannel(
        channelId: Int,
        fmmediaId: Int,
        type: CollectionType
    ): Response<Favorite> {
        // The !! means this path expects a signed-in member; only a null idToken is turned into
        // the 4000 error before any request.
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )
        // The favorite is identified to the server by fmmediaId together with the numeric form of
        // the collection type.
        return apiSecondary.addFavoriteChannel(token, fmmediaId, type.getType())
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    override suspend fun deleteFavoriteChannel(
        channelId: Int,
        type: CollectionType
    ): Response<Favorite> {
        // Same token rule as adding: member required, null token gives 4000 without a network
        // call.
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )
        return apiSecondary.deleteFavoriteChannel(token, channelId, type.getType())
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    override suspend fun fetchFavorites(type: CollectionType): Response<List<Favorite>> {
        // The collection type narrows the list the server returns to that one kind of favorite.
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )

        return apiSecondary.fetchFavorites(token, type.getType())
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    /**
     * Unlike the !! methods, a missing member here gives the 4000 error instead of reaching a null
     * dereference.
     */
    override suspend fun fetchIsPaidCustomer(): Response<ResponseBody> {
        val user: MemberUser? = JinFMApplication.getCurrentUser()
        return if (user == null) {
            Response.error(
                4000,
                "".toResponseBody(null)
            )
        } else {
            val token = user.idToken
                ?: return Response.error(
                    4000,
                    "".toResponseBody(null)
                )
            apiSecondary.getIsPaidCustomer(token)
                ?: Response.error(
                    4000,
                    "".toResponseBody(null)
                )
        }
    }

    override suspend fun fetchOrders(): Response<List<OrderItem>> {
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )
        return apiSecondary.fetchOrders(token)
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    override suspend fun deleteAccount(context: Context): Response<ResponseBody> {
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )
        return apiSecondary.deleteAccount(token)
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    override suspend fun fetchMediaByType(type: String, channelId: Int): Response<EncryptMedia> {
        // Business requests depend on the business user and its libToken, not on the member login.
        val user: BusinessUser? = JinFMApplication.getBusinessUser()
        return if (user == null) {
            // Without a business user the token keeps its default value
            apiSecondary.fetchMediaFor2B(clientCid = type, episodeId = channelId)
        } else {
            val token = JinFMApplication.getBusinessUser()!!.libToken
                ?: return Response.error(
                    4000,
                    "".toResponseBody(null)
                )
            apiSecondary.fetchMediaFor2B(token, type, channelId)
                ?: Response.error(
                    4000,
                    "".toResponseBody(null)
                )
        }
    }

    override suspend fun fetchMedia(mediaId: String, type: String): Response<EncryptMedia> {
        // Both branches derive the same projectId and home type, so the only difference is whether
        // a token is sent.
        val user: MemberUser? = JinFMApplication.getCurrentUser()
        return if (user == null) {
            // Without a signed-in user the token keeps its default value
            val projectId = extractTypeId(type)
            apiSecondary.fetchMedia(episodeId = mediaId, homeType = convertType(type), projectId = projectId)
        } else {
            val token = JinFMApplication.getCurrentUser()!!.idToken
                ?: return Response.error(
                    4000,
                    "".toResponseBody(null)
                )
            val projectId = extractTypeId(type)
            apiSecondary.fetchMedia(token, mediaId, convertType(type), projectId)
                ?: Response.error(
                    4000,
                    "".toResponseBody(null)
                )
        }
    }

    override suspend fun addPlayHistory(
        episode: Episode,
        timeMillis: Long,
        type: String
    ): Response<ResponseBody> {
        // The token is checked with an explicit if here, but the !! before it still expects a
        // signed-in member.
        val token: String? = JinFMApplication.getCurrentUser()!!.idToken
        if (token == null) {
            return Response.error(
                4000,
                "".toResponseBody(null)
            )
        }
        val channelId = episode.channelId
        val mediaId = episode.id
        // toInt keeps only the low 32 bits, so a timeMillis above Int.MAX_VALUE wraps to a
        // different number.
        val ts = timeMillis.toInt()
        // The record is stamped with the current time in seconds, also narrowed to Int.
        val time = nowSeconds().toInt()
        return apiSecondary.addPlayHistory(token, channelId, mediaId, ts, convertType(type), time)
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    /**
     * The batch is sent unchanged, so an empty list still makes one request once a token is found.
     */
    override suspend fun addPlayHistories(history: List<PostHistory>): Response<ResponseBody> {
        val user: MemberUser? = JinFMApplication.getCurrentUser()
        if (user == null) {
            return Response.error(
                4000,
                "".toResponseBody(null)
            )
        }
        val token: String? = user.idToken
        if (token == null) {
            return Response.error(
                4000,
                "".toResponseBody(null)
            )
        }
        return apiSecondary.addPlayHistories(token, history)
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    /**
     * A missing member or token gives the 4000 error, so callers never see an exception for the
     * signed-out case.
     */
    override suspend fun fetchPlayHistory(type: String): Response<PlayHistory> {
        val user: MemberUser? = JinFMApplication.getCurrentUser()
        if (user == null) {
            return Response.error(
                4000,
                "".toResponseBody(null)
            )
        }
        val token: String? = user.idToken
        if (token == null) {
            return Response.error(
                4000,
                "".toResponseBody(null)
            )
        }
        return apiSecondary.fetchPlayHistory(token, convertType(type))
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    /**
     * The play history is deleted only for the one-letter kind that convertType derives from type.
     */
    override suspend fun deletePlayHistory(type: String): Response<ResponseBody> {
        val token = JinFMApplication.getCurrentUser()!!.idToken
            ?: return Response.error(
                4000,
                "".toResponseBody(null)
            )
        return apiSecondary.deletePlayHistory(token, convertType(type))
            ?: Response.error(
                4000,
                "".toResponseBody(null)
            )
    }

    companion object {
        /**
         * Only the first two characters matter: "2P-9" gives "P", "2B" gives "B", and "1P" gives
         * "C".
         */
        fun convertType(homeType: String): String {
            if (homeType.startsWith("2P")) return "P"
            if (homeType.startsWith("2B")) return "B"
            return "C"
        }

        /**
         * For "2P" strings this returns the text before the first "-", so "2P5-abc" gives "2P5";
         * any other type gives "1".
         */
        fun extractTypeId(homeType: String): String {
            return if (homeType.startsWith("2P")) {
                // With no "-" the index is -1, and substring then throws
                // StringIndexOutOfBoundsException instead of returning a value.
                val index = homeType.indexOf("-")
                homeType.substring(0, index)
            } else {
                "1"
            }
        }
    }
}
