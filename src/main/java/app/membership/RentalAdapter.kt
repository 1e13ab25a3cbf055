/*
 * Shows Channel items in a RecyclerView and sends row taps back to a MembershipViewModel.
 * ListAdapter diffs each submitted list with RentalDiffCallback. onBindViewHolder takes the item
 * at the bound position and passes it with the view model to the holder. The holder sets the
 * channel on its binding, installs a click listener that posts that channel, and flushes the
 * binding.
 */
package app.membership

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AbstractChannelItemBinding
import com.galmebex.kotlin.data.Channel

class RentalAdapter(private val rentalViewModel: MembershipViewModel) :
    ListAdapter<Channel, RentalAdapter.ChannelViewHolder>(
        RentalDiffCallback()
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChannelViewHolder.create(parent)

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: ChannelViewHolder, position: Int) {
        val channel = getItem(position)
        holder.bind(rentalViewModel, channel)
    }

    class ChannelViewHolder private constructor(
        private val binding: AbstractChannelItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(rentalViewModel: MembershipViewModel, channel: Channel) {
            binding.setChannel(channel)
            // The listener is replaced on every bind, so a recycled row always posts the channel
            // it currently shows.
            binding.root.setOnClickListener { view -> onChannelClicked(rentalViewModel, channel, view) }
            // Applies the new channel now rather than on the next frame, so a recycled row does
            // not briefly show its previous item.
            binding.executePendingBindings()
        }

        private fun onChannelClicked(rentalViewModel: MembershipViewModel, channel: Channel, view: View) {
            rentalViewModel.postChannel(channel)
        }

        companion object {
            fun create(parent: ViewGroup): ChannelViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding =
                    AbstractChannelItemBinding.inflate(layoutInflater, parent, false)
                return ChannelViewHolder(binding)
            }
        }
    }
}
