package app.favorite2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AbstractChannelInfoBinding
import com.galmebex.jinfm.R
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Channel

/** Payload telling an item that its channel is now a favorite. */
internal const val FAVORITE_ADDED = 1

/** Payload telling an item that its channel is no longer a favorite. */
internal const val FAVORITE_REMOVED = 2

/**
 * RecyclerView adapter for the favorites list.
 * Uses ListAdapter with DiffUtil for efficient updates.
 */
class FavoriteAdapter(
    private val favoriteViewModel: ChannelFavoriteViewModel
) : ListAdapter<Channel, FavoriteAdapter.ChannelViewHolder>(ChannelDiffCallback()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChannelViewHolder = ChannelViewHolder.create(parent)

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = getItem(position)
        holder.bind(favoriteViewModel, channel)
    }

    /**
     * Partial bind - only updates favorite icon when status changes.
     */
    override fun onBindViewHolder(
        holder: ChannelViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation already does a full bind, so the payload branch below only
        // refreshes the icon on top of it.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isNotEmpty()) {
            // Only the latest payload is read; payloads from several notifications can be merged,
            // and unknown values leave the icon as bound.
            when (payloads.last()) {
                FAVORITE_REMOVED -> holder.binding.logoView.setImageResource(
                    if (ThemeUtils.getTheme() == 0) {
                        R.drawable.icon_favorite_gray_new
                    } else {
                        R.drawable.icon_favorite_gray_new_dark
                    }
                )
                FAVORITE_ADDED -> holder.binding.logoView.setImageResource(
                    if (ThemeUtils.getTheme() == 0) {
                        R.drawable.icon_favorite_selected_new
                    } else {
                        R.drawable.icon_favorite_selected_new_dark
                    }
                )
            }
        } else {
            // No payload means a full rebind of the channel, its listeners and its icon.
            onBindViewHolder(holder, position)
        }
    }

    class ChannelViewHolder private constructor(
        val binding: AbstractChannelInfoBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(favoriteViewModel: ChannelFavoriteViewModel, channel: Channel) {
            binding.setChannel(channel)
            binding.root.setOnClickListener { favoriteViewModel.selectChannel(channel) }
            binding.arrowView.setOnClickListener { favoriteViewModel.selectChannelId(channel.id) }
            // Toggling only works once the channel's favorite state is known
            binding.logoView.setOnClickListener {
                // layoutPosition is passed along so the toggle result can be mapped back to this
                // row through notifyItemChanged.
                channel.isFavorite?.let { isFavorite ->
                    favoriteViewModel.toggleFavorite(layoutPosition, -1, isFavorite, channel.id)
                }
            }
            // Applies the binding right away so a recycled holder does not briefly show the
            // previous channel.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): ChannelViewHolder {
                // attachToParent is false because RecyclerView adds the view itself; parent still
                // supplies the layout params.
                val binding = AbstractChannelInfoBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ChannelViewHolder(binding)
            }
        }
    }
}
