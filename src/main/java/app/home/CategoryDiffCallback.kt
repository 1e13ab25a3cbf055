/*
 * Tells DiffUtil that two categories are the same entry when their ids match, and that the entry
 * is unchanged only when the objects are equal by ==, so a changed field under the same id becomes
 * an update rather than a remove and insert.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.jinfm.model.Category

class CategoryDiffCallback : DiffUtil.ItemCallback<Category>() {
    override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
        return hasSameId(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
        return isEqualCategory(oldItem, newItem)
    }

    fun isEqualCategory(oldItem: Category, newItem: Category): Boolean {
        return oldItem == newItem
    }

    fun hasSameId(oldItem: Category, newItem: Category): Boolean {
        return oldItem.id == newItem.id
    }
}
