/*
 * Shows search results as a diffed list of channel rows and sends taps on each row to the shared
 * SearchViewModel. ListAdapter compares each submitted list using ChannelDiffCallback, and each
 * row is inflated from AbstractChannelInfoBinding and bound to its Channel. A tap on the row
 * selects the channel, a tap on the arrow publishes its id, and a tap on the logo toggles its
 * favorite state. Favorite changes can also arrive as partial-bind payloads, which swap only the
 * logo drawable.
 */
package app.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AbstractChannelInfoBinding
import com.galmebex.jinfm.R
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Channel

class SearchAdapter(private val sharedViewModel: SearchViewModel) :
    ListAdapter<Channel, SearchAdapter.ChannelViewHolder>(ChannelDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder.create(parent)
    }


    /**
     * The private constructor means holders are made only through ViewHolderFactory.create.
     */
    class ChannelViewHolder private constructor(val binding: AbstractChannelInfoBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(viewModel: SearchViewModel, channel: Channel) {
            binding.setChannel(channel)

            binding.getRoot().setOnClickListener(View.OnClickListener { v: View? ->
                onChannelClicked(viewModel, channel, v)
            })
            binding.arrowView.setOnClickListener(View.OnClickListener { v: View? ->
                onChannelIdClicked(viewModel, channel, v)
            })
            binding.logoView.setOnClickListener(View.OnClickListener { v: View? ->
                onFavoriteClicked(channel, viewModel, this, v)
            })

            // Applies the new channel to the views now rather than at the next frame, so a
            // recycled row does not briefly show the previous channel.
            binding.executePendingBindings()
        }

        private fun onChannelClicked(
            viewModel: SearchViewModel, channel: Channel, view: View?
        ) {
            viewModel.selectChannel(channel)
        }

        private fun onChannelIdClicked(
            viewModel: SearchViewModel,
            channel: Channel, view: View?
        ) {
            viewModel.selectChannelId(channel.id)
        }

        private fun onFavoriteClicked(
            channel: Channel,
            viewModel: SearchViewModel,
            viewHolder: ChannelViewHolder,
            view: View?
        ) {
            // A null isFavorite ignores the tap. The row index sent is the holder's current layout
            // position, and -1 fills the rowPosition argument.
            val isFavorite = channel.isFavorite
            if (isFavorite != null) {
                viewModel.toggleFavorite(
                    -1,
                    viewHolder.getLayoutPosition(),
                    isFavorite,
                    channel.id
                )
            }
        }

        companion object ViewHolderFactory {
            fun create(parent: ViewGroup): ChannelViewHolder {
                // Inflated without a parent view, so the row root's layout params are not resolved
                // against the RecyclerView.
                val binding =
                    AbstractChannelInfoBinding.inflate(LayoutInflater.from(parent.getContext()))
                return ChannelViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel: Channel? = getItem(position)
        // getItem is typed as nullable here, and a null item throws at the !! assertion.
        holder.bind(sharedViewModel, channel!!)
    }

    override fun onBindViewHolder(
        holder: ChannelViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the latest payload is read: 1 shows the favorite-on icon, 2 the off icon, any
            // other value changes nothing. Theme 0 selects the _dark drawables.
            if (payloads.last() == 1) {
                holder.binding.logoView.setImageResource(if (ThemeUtils.getTheme() == 0) R.drawable.favorite_icon_on_dark else R.drawable.favorite_icon_on)
            } else if (payloads.last() == 2) {
                holder.binding.logoView.setImageResource(if (ThemeUtils.getTheme() == 0) R.drawable.favorite_icon_off_dark else R.drawable.favorite_icon_off)
            }
        }
    }
}
