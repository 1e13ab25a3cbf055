package app.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.Event
import app.favorite.MembershipRepository
import com.galmebex.kotlin.data.OrderItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The member's order history for the order list. fetchOrders asks the server (through
 * MembershipRepository.fetchOrders) and posts the list once to [orders]; a failed request posts
 * an empty list, so the screen still ends its loading state and shows the store purchases.
 */
class PurchaseRepository(private val membershipRepository: MembershipRepository) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val ordersData = MutableLiveData<Event<List<OrderItem>>>()
    val orders: LiveData<Event<List<OrderItem>>> get() = ordersData

    fun fetchOrders() {
        scope.launch {
            val list = try {
                val response = membershipRepository.fetchOrders()
                if (response.isSuccessful) response.body() ?: emptyList() else emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
            // The list is handed on as a mutable copy: the screen removes and inserts entries.
            ordersData.value = Event(ArrayList(list))
        }
    }
}
