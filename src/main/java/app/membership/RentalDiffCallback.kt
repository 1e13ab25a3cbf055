/*
 * Tells DiffUtil how to compare Channel entries: two entries count as the same item only when they
 * are equal as a whole, and their contents count as unchanged when their ids match.
 */
package app.membership

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.kotlin.data.Channel

class RentalDiffCallback : DiffUtil.ItemCallback<Channel>() {
    override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean {
        return compareChannels(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean {
        return compareChannelIds(oldItem, newItem)
    }

    private fun compareChannels(oldItem: Channel, newItem: Channel): Boolean {
        return oldItem == newItem
    }

    private fun compareChannelIds(oldItem: Channel, newItem: Channel): Boolean {
        return oldItem.id == newItem.id
    }
}
