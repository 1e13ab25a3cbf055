/*
 * Tells DiffUtil that two styles are the same item when their ids match and unchanged only when
 * they are equal, so a style edited under the same id is rebound in place rather than replaced.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.kotlin.data.Style

class StyleDiffCallback : DiffUtil.ItemCallback<Style>() {

    override fun areContentsTheSame(oldItem: Style, newItem: Style) = isEqualStyle(oldItem, newItem)

    override fun areItemsTheSame(oldItem: Style, newItem: Style) = hasSameId(oldItem, newItem)

    fun isEqualStyle(oldItem: Style, newItem: Style) = oldItem == newItem

    fun hasSameId(oldItem: Style, newItem: Style) = oldItem.id == newItem.id

}
