/*
 * Rows with the same title count as the same item, and a change of isChosen alone counts as
 * changed content.
 */
package app.player3

import androidx.recyclerview.widget.DiffUtil

class PlayerMenuDiffCallback : DiffUtil.ItemCallback<PlayerMenu>() {
    override fun areItemsTheSame(oldItem: PlayerMenu, newItem: PlayerMenu): Boolean {
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(oldItem: PlayerMenu, newItem: PlayerMenu): Boolean {
        return oldItem == newItem
    }
}
