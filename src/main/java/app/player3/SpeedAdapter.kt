package app.player3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PlayerMenuItemBinding

/**
 * The list of the player's second picker sheet (pickerMode 1): the sleep timer options of the view
 * model, each row bound like PlayerAdapter's rows, so a click goes to PlayerViewModel.onItemClick.
 */
class SpeedAdapter(private val playerViewModel: PlayerViewModel) :
    RecyclerView.Adapter<SpeedAdapter.ViewHolder>() {

    private var options: List<SleepTimerOption> = emptyList()

    class ViewHolder(private val binding: PlayerMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(playerViewModel: PlayerViewModel, option: SleepTimerOption) {
            binding.viewModel = playerViewModel
            binding.title = binding.root.context.getString(option.labelRes)
            binding.position = layoutPosition
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(PlayerMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(playerViewModel, options[position])
    }

    override fun getItemCount(): Int = options.size

    fun loadItems() {
        options = playerViewModel.sleepTimerOptions
        notifyDataSetChanged()
    }
}
