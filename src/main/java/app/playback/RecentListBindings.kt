/*
 * Handles the layout attribute items by passing the episode list to the RecyclerView's
 * RecentListAdapter, and does nothing otherwise.
 */
package app.playback

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.kotlin.data.Episode

object RecentListBindings {

    @BindingAdapter("items")
    @JvmStatic
    fun setEpisodes(recyclerView: RecyclerView, episodes: List<Episode>?) {
        val adapter = recyclerView.adapter as? RecentListAdapter
        adapter?.submitList(episodes)
    }
}
