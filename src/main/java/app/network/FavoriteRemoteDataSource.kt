/*
 * Declares the suspend calls through which favorites, play history, media, orders and the account
 * reach the server. Every call returns the Retrofit Response itself rather than its body. Callers
 * therefore check isSuccessful and read body, which may be null, themselves.
 */
package app.network

import android.content.Context
import app.coupon2.CollectionType
import com.galmebex.kotlin.data.EncryptMedia
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.OrderItem
import com.galmebex.kotlin.data.PlayHistory
import com.galmebex.kotlin.data.PostHistory
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The server side of the repositories: favorites, play history, media and account calls.
 * RemoteApiRepository implements it over the API service.
 */
interface FavoriteRemoteDataSource {
    suspend fun fetchCoverMedia(id: Int, type: String): Response<EncryptMedia>

    /**
     * keyword may be null, and the body is a plain list of Int values rather than full items.
     */
    suspend fun fetchSearchList(keyword: String?, category: Int): Response<List<Int>>

    suspend fun fetchPlayers(channelId: String): Response<ResponseBody>

    suspend fun addFavoriteChannel(channelId: Int, fmmediaId: Int, type: CollectionType): Response<Favorite>

    /**
     * Deletion is keyed by channel and collection type only, without the fmmediaId that adding
     * takes.
     */
    suspend fun deleteFavoriteChannel(channelId: Int, type: CollectionType): Response<Favorite>

    suspend fun fetchFavorites(type: CollectionType): Response<List<Favorite>>

    suspend fun fetchIsPaidCustomer(): Response<ResponseBody>

    suspend fun fetchOrders(): Response<List<OrderItem>>

    suspend fun deleteAccount(context: Context): Response<ResponseBody>

    suspend fun fetchMediaByType(type: String, channelId: Int): Response<EncryptMedia>

    suspend fun fetchMedia(mediaId: String, type: String): Response<EncryptMedia>

    /**
     * Posts one episode's entry with a time in ms; addPlayHistories sends several PostHistory
     * entries in one request.
     */
    suspend fun addPlayHistory(episode: Episode, timeMillis: Long, type: String): Response<ResponseBody>

    suspend fun addPlayHistories(history: List<PostHistory>): Response<ResponseBody>

    suspend fun fetchPlayHistory(type: String): Response<PlayHistory>

    suspend fun deletePlayHistory(type: String): Response<ResponseBody>
}
