/*
 * Lets ListAdapter diff episodes: equal ids mean the same row, and equals() decides whether that
 * row must be rebound.
 */
package app.playback

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.kotlin.data.Episode

class EpisodeDiffCallback : DiffUtil.ItemCallback<Episode>() {
    override fun areItemsTheSame(oldEpisode: Episode, newEpisode: Episode): Boolean {
        return oldEpisode.id == newEpisode.id
    }

    override fun areContentsTheSame(oldEpisode: Episode, newEpisode: Episode): Boolean {
        return oldEpisode == newEpisode
    }
}
