/*
 * Coordinates favorite-channel, account and payment-status operations between a remote source and
 * a local store. Each mutating call goes to the remote source first, and the local store is
 * touched only when that response is successful. The raw response is returned to the caller either
 * way. The paid-customer flag is kept in SettingsStore rather than in the local favorite store.
 * Favorite lists are always served from the local store, which a remote fetch may refresh
 * beforehand.
 */
package app.favorite

import android.content.Context
import app.common.AppState
import app.common.SignalState
import app.coupon2.CollectionType
import app.http.FavoriteLocalDataSource
import app.network.FavoriteRemoteDataSource
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.utils.SettingsStore
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.OrderItem
import org.json.JSONObject
import retrofit2.Response

class FavoriteRepositoryImpl(
    private val localDataSource: FavoriteLocalDataSource,
    private val remoteDataSource: FavoriteRemoteDataSource
) : MembershipRepository {

    override suspend fun deleteAccount(context: Context): Response<*> {
        val response = remoteDataSource.deleteAccount(context)
        if (response.isSuccessful) {
            localDataSource.syncFavorite(context)
        }
        return response
    }

    override suspend fun addFavorite(
        channelId: Int,
        fmmediaId: Int,
        element: CollectionType
    ): Response<*> {
        val response = remoteDataSource.addFavoriteChannel(channelId, fmmediaId, element)
        if (response.isSuccessful) {
            // The local entry is keyed by the id and channelId from the server's response body,
            // not by the arguments passed in.
            localDataSource.updateFavorite(response.body()!!.id, response.body()!!.channelId, element)
        }
        return response
    }

    override suspend fun removeFavorite(channelId: Int, element: CollectionType): Response<*> {
        val response = remoteDataSource.deleteFavoriteChannel(channelId, element)
        if (response.isSuccessful) {
            val data = response.body()
            data?.let {
                // A successful response with no body leaves the local store unchanged.
                localDataSource.deleteFavorite(it.id, element)
            }
        }
        return response
    }

    override suspend fun checkPaidCustomer() {
        val response = remoteDataSource.fetchIsPaidCustomer()
        if (response.isSuccessful) {
            val responseData = SettingsStore(JinFMApplication.getInstance().applicationContext)
            val data = response.body()?.string()
            // A null body or a missing key both yield false, while a body of {"paidCustomer":true}
            // stores true.
            val isPaidCustomer = data?.let { JSONObject(it).optBoolean("paidCustomer") } ?: false
            responseData.setPaidCustomer(isPaidCustomer)
        }
    }

    override suspend fun fetchOrders(): Response<List<OrderItem>> {
        return remoteDataSource.fetchOrders()
    }

    override fun getCachedFavorites(): List<Favorite> {
        return localDataSource.getCachedFavorites()
    }

    override suspend fun refreshFavoriteList(refreshData: Boolean, element: CollectionType): List<Channel> {
        if (refreshData) {
            // The remote list is only fetched while there is a usable signal
            if (AppState.instance.signalState == SignalState.Available || AppState.instance.signalState == SignalState.WeakSignalStrength) {
                val response = remoteDataSource.fetchFavorites(element)
                if (response.isSuccessful) {
                    val data = response.body()
                    // A successful response with a null body passes an empty list to the local
                    // store.
                    localDataSource.saveFavoriteList(data ?: emptyList())
                }
            }
        }
        // Runs whether the fetch was skipped, failed or succeeded, so callers still get the cached
        // list when offline.
        return localDataSource.reloadFavorites(element)
    }
}
