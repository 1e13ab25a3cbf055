/*
 * Tells the ListAdapter's diffing which rows hold the same channel, by matching id, and whether a
 * matched row must be redrawn, by full equality of the two Channel objects.
 */
package app.ui.search

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.kotlin.data.Channel

class ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
    override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean {
        return isSameId(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean {
        return isSameContent(oldItem, newItem)
    }

    fun isSameContent(oldItem: Channel, newItem: Channel): Boolean {
        return oldItem == newItem
    }

    fun isSameId(oldItem: Channel, newItem: Channel): Boolean {
        return oldItem.id == newItem.id
    }
}
