/*
 * Pushes a channel list into a RecyclerView whose adapter is a SearchAdapter via submitList; with
 * any other adapter, or none, nothing happens.
 */
package app.ui.search

import androidx.recyclerview.widget.RecyclerView
import com.galmebex.kotlin.data.Channel

object RecyclerViewBinder {
    @JvmStatic
    fun updateChannels(recyclerView: RecyclerView, list: MutableList<Channel>?) {
        val adapter = recyclerView.getAdapter()
        if (adapter is SearchAdapter) {
            adapter.submitList(list)
        }
    }
}
