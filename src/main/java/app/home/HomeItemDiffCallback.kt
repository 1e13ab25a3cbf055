/*
 * Matches home items by viewType alone, so items of different kinds whose ids coincide count as
 * the same entry. It reports unchanged contents only when the data classes are equal, lists
 * included.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil

class HomeItemDiffCallback : DiffUtil.ItemCallback<HomeItem>() {
    override fun areItemsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
        return hasSameViewType(oldItem,newItem)
    }

    override fun areContentsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
        return isSameItem(oldItem,newItem)
    }

    fun isSameItem(oldItem:HomeItem , newItem:HomeItem):Boolean{
        return oldItem == newItem
    }

    fun hasSameViewType(oldItem:HomeItem , newItem:HomeItem):Boolean{
        return oldItem.viewType == newItem.viewType
    }
}
