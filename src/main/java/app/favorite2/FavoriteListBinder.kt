package app.favorite2

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.kotlin.data.Channel

/**
 * BindingAdapter to submit favorites list data when using ListAdapter.
 */
object FavoriteListBinder {

    /**
     * A null list clears the adapter; with no FavoriteAdapter attached, nothing is submitted.
     */
    @BindingAdapter("favoritesData")
    @JvmStatic
    fun submitChannels(recyclerView: RecyclerView, channels: List<Channel>?) {
        (recyclerView.adapter as? FavoriteAdapter)?.submitList(channels)
    }
}
