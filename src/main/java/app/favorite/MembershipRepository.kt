/*
 * Favorite calls take a CollectionType, whose getType value is what the favorites API receives.
 * Calls that reach the server return a retrofit Response for the caller to check.
 */
package app.favorite

import android.content.Context
import app.coupon2.CollectionType
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.OrderItem
import retrofit2.Response

/**
 * The member's own data: favorites, orders, the paid-customer flag and the account itself.
 * FavoriteRepositoryImpl implements it.
 */
interface MembershipRepository {
    suspend fun deleteAccount(context: Context): Response<*>

    suspend fun addFavorite(channelId: Int, fmmediaId: Int, element: CollectionType): Response<*>

    suspend fun removeFavorite(channelId: Int, element: CollectionType): Response<*>

    suspend fun checkPaidCustomer()

    suspend fun fetchOrders(): Response<List<OrderItem>>

    fun getCachedFavorites(): List<Favorite>

    suspend fun refreshFavoriteList(refreshData: Boolean, element: CollectionType): List<Channel>
}
