/*
 * Declares the Retrofit calls to one backend, each a suspend method mapped to a path relative to
 * the Retrofit base URL. Every method returns a Response wrapper, so HTTP error codes reach the
 * caller as a status to check instead of an exception. Calls that touch user data take the
 * Authorization header value exactly as passed, and no scheme prefix is added here. Some calls map
 * the body to a model, while others return a raw ResponseBody that the caller must parse. No state
 * is shared, so the calls can be made in any order.
 */
package com.galmebex.kotlin.data.api

import com.galmebex.kotlin.data.Announcements
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.EncryptMedia
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.OrderItem
import com.galmebex.kotlin.data.PlayHistory
import com.galmebex.kotlin.data.PostHistory
import com.galmebex.kotlin.data.Property
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * The body is typed as Any, so the caller has to check its runtime shape and cast it.
     */
    @GET("v1/channels/version")
    suspend fun fetchChannelsUpdateVersion(): Response<Any>

    @GET("v2/channels")
    suspend fun fetchChannels(): Response<List<Channel>>

    /**
     * The Int is written into the path, so type 2 requests mobile/v1/favorites/2.
     */
    @GET("mobile/v1/favorites/{type}")
    suspend fun fetchFavorites(
            @Header("Authorization") authorization: String,
            @Path("type") type: Int,
    ): Response<List<Favorite>>

    @GET("mobile/v2/orders")
    suspend fun fetchOrders(@Header("Authorization") authorization: String): Response<List<OrderItem>>

    @GET("mobile/v1/announcements")
    suspend fun fetchAnnouncements(): Response<List<Announcements>>

    @GET("mobile/v2/properties")
    suspend fun fetchProperty(@Header("Authorization") authorization: String): Response<Property>

    /**
     * Retrofit skips only null header and query values, so the defaults are still sent:
     * fetchMedia(episodeId = "42") requests mobile/v1/episodes/42/media?project=C&id=1 with an
     * empty Authorization value.
     */
    @GET("mobile/v1/episodes/{ep_id}/media")
    suspend fun fetchMedia(
            @Header("Authorization") authorization: String = "",
            @Path("ep_id") episodeId: String,
            @Query("project") homeType: String = "C",
            @Query("id") projectId: String = "1"
    ): Response<EncryptMedia>

    @GET("mobile/v1/playhistory")
    suspend fun fetchPlayHistory(
            @Header("Authorization") authorization: String,
            @Query("tap_from") type: String
    ): Response<PlayHistory>

    /**
     * This is the only call under the web/ prefix, and its raw body is left for the caller to
     * interpret.
     */
    @GET("web/v1/isPaidCustomer")
    suspend fun getIsPaidCustomer(@Header("Authorization") authorization: String): Response<ResponseBody>

    /**
     * The result is a list of integers rather than Channel objects.
     */
    @GET("mobile/v1/channels")
    suspend fun fetchSearchList(
            @Query("keyword") keyword: String,
            @Query("direction") direction: Int
    ): Response<List<Int>>

    @GET("mobile/v1/channels/{channel_id}/players")
    suspend fun fetchPlayers(
            @Header("Authorization") authorization: String,
            @Path("channel_id") channelId: String,
    ): Response<ResponseBody>

    /**
     * Unlike fetchMedia, this call authenticates through X-Media-Token and takes the episode as an
     * Int; the defaults still send dp_uid= and ep_id=0.
     */
    @GET("udnlibrary/v1/media_tob")
    suspend fun fetchMediaFor2B(
            @Header("X-Media-Token") authorization: String = "",
            @Query("dp_uid") clientCid: String = "",
            @Query("ep_id") episodeId: Int = 0,
    ): Response<EncryptMedia>

    /**
     * This call sends no auth header, and the project value must be given because it has no
     * default.
     */
    @GET("mobile/v1/cover_video/{id}/media")
    suspend fun fetchCoverMedia(
            @Path("id") id: Int,
            @Query("project") type: String
    ): Response<EncryptMedia>

    /**
     * The same object_id and type pair is sent as query parameters to both POST and DELETE, which
     * add and remove the favorite.
     */
    @POST("mobile/v1/favorites")
    suspend fun addFavoriteChannel(
            @Header("Authorization") authorization: String,
            @Query("object_id") channelId: Int,
            @Query("type") type: Int
    ): Response<Favorite>

    @DELETE("mobile/v1/favorites")
    suspend fun deleteFavoriteChannel(
            @Header("Authorization") authorization: String,
            @Query("object_id") channelId: Int,
            @Query("type") type: Int
    ): Response<Favorite>

    /**
     * Every field is sent as a query parameter and the request body is empty, unlike
     * addPlayHistories.
     */
    @POST("mobile/v1/playhistory")
    suspend fun addPlayHistory(
            @Header("Authorization") authorization: String,
            @Query("channel_id") channelId: String,
            @Query("episode_id") episodeId: Int,
            @Query("episode_position") timePosition: Int,
            @Query("tap_from") type: String,
            @Query("system_time") systemTime: Int,
    ): Response<ResponseBody>

    /**
     * This is the batch form, and the list is serialized as the request body by the configured
     * converter.
     */
    @POST("mobile/v1/playhistories")
    suspend fun addPlayHistories(
            @Header("Authorization") authorization: String,
            @Body params: List<PostHistory>
    ): Response<ResponseBody>


    /**
     * Clears history by the same tap_from key that fetchPlayHistory reads.
     */
    @DELETE("mobile/v1/playhistory")
    suspend fun deletePlayHistory(
            @Header("Authorization") authorization: String,
            @Query("tap_from") type: String
    ): Response<ResponseBody>

    @DELETE("mobile/v1/account")
    suspend fun deleteAccount(@Header("Authorization") authorization: String): Response<ResponseBody>
}
