package app.favorite2

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.kotlin.data.Channel

/**
 * DiffUtil callback for efficient RecyclerView updates.
 * Compares Channel items by ID.
 */
class ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
    /**
     * Same id means the same row, so DiffUtil updates or moves it instead of recreating it.
     */
    override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean =
        oldItem.id == newItem.id

    /**
     * Uses Channel equality, so a change to any compared field, including favorite state, triggers
     * a rebind.
     */
    override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean =
        oldItem == newItem
}
