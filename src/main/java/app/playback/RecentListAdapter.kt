/*
 * Shows episodes in a RecyclerView and diffs list updates with EpisodeDiffCallback.
 * onCreateViewHolder inflates a row binding through EpisodeViewHolder.from. onBindViewHolder
 * passes the episode at that position, together with the shared PlayViewModel, to bind. Bind sets
 * the binding's presenter and episode, and a tap on the row calls playEpisode for that episode.
 */
package app.playback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AbstractEpisodeItemBinding
import com.galmebex.kotlin.data.Episode

class RecentListAdapter(
    private val viewModel: PlayViewModel
) : ListAdapter<Episode, RecentListAdapter.EpisodeViewHolder>(EpisodeDiffCallback()) {

    class EpisodeViewHolder private constructor(private val binding: AbstractEpisodeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: PlayViewModel, episode: Episode) {
            binding.setPresenter(viewModel)
            binding.setEpisode(episode)

            binding.root.setOnClickListener {
                onPlayClick(viewModel, episode, it)
            }

            // Applies the new variables immediately instead of on the next frame, so a recycled
            // row is drawn with this episode's values.
            binding.executePendingBindings()
        }

        private fun onPlayClick(viewModel: PlayViewModel, episode: Episode, view: View) {
            val context = binding.root.context
            viewModel.playEpisode(context, episode)
        }

        companion object {
            fun from(parent: ViewGroup): EpisodeViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row view itself.
                val binding = AbstractEpisodeItemBinding.inflate(layoutInflater, parent, false)
                return EpisodeViewHolder(binding)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = getItem(position)
        holder.bind(viewModel, episode)
    }
}
