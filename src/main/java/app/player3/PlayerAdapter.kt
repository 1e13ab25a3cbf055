/*
 * Shows the player's option rows in a RecyclerView. loadItems submits
 * playerViewModel.speedOptions, ListAdapter diffs it with PlayerMenuDiffCallback, and each row's
 * binding receives the shared view model, the row title and its layout position.
 */
package app.player3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlayerMenuItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class PlayerAdapter(private val playerViewModel: PlayerViewModel) :
    ListAdapter<PlayerMenu, PlayerAdapter.ViewHolder>(PlayerMenuDiffCallback()) {

    class ViewHolder private constructor(private val binding: PlayerMenuItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding =
                    PlayerMenuItemBinding.inflate(layoutInflater, parent, false)
                return ViewHolder(binding)
            }
        }

        fun bind(playerViewModel: PlayerViewModel, title: String) {
            binding.viewModel = playerViewModel
            binding.title = title
            // The position is read at bind time, so it reflects where the holder sits when bound.
            binding.position = layoutPosition
            // Applies the new variables immediately rather than on the next frame, so a recycled
            // row does not briefly show the previous item's values.
            binding.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = getItem(position)
        holder.bind(playerViewModel , menu.title)
    }

    fun loadItems() {
        // Starts on the default dispatcher but switches straight to the main thread, where the
        // view model's list is read and submitList is called; this scope is not tied to any
        // lifecycle.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                val menuList = playerViewModel.speedOptions
                submitList(menuList)
            }
        }
    }
}
