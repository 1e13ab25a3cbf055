/*
 * Shows the signed-in user's favorite channels in a list, or reuses one empty-state layout for
 * either "no favorites" or "please log in". onViewCreated attaches a FavoriteAdapter that shares
 * this fragment's view model, registers observers on the view model's event LiveData, and then
 * either loads favorites or shows the login prompt. Row and arrow taps come back from the adapter
 * as events that open the channel page or start playback through MainActivity. Favorite toggle
 * results update only the heart icon through adapter payloads, and a failed request puts the old
 * icon back and shows an error dialog.
 */
package app.favorite2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.common.EventObserver
import app.coupon2.ChannelUpdateResult
import app.ui.binding.FragmentFavoriteBinding
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.HomeFragment
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.BottomSpacingDecoration
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.mobile.member.view.dialog.StatusDialog

/**
 * Fragment displaying user's favorite channels.
 *
 * Handles favorites list display, channel selection/playback,
 * favorite toggle with error handling, empty state, and login state.
 */
class FavoriteFragment : Fragment() {

    /**
     * Scoped to this fragment and built by the view model's factory; the adapter gets this same
     * instance, so its item clicks and toggles raise the events observed here.
     */
    private val viewModel: ChannelFavoriteViewModel by viewModels {
        ChannelFavoriteViewModel.factory
    }
    /**
     * Assigned in onCreateView, so any use before that throws.
     */
    private lateinit var dataBinding: FragmentFavoriteBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = FragmentFavoriteBinding.inflate(inflater, container, false)
        // The view model is set before the root is returned so that layout expressions can read
        // it.
        dataBinding.setViewModel(viewModel)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds layout LiveData to the view's lifecycle, so updates stop once the view is
        // destroyed.
        dataBinding.lifecycleOwner = viewLifecycleOwner

        dataBinding.recyclerView.addItemDecoration(BottomSpacingDecoration())
        // Must be set before the observers run, because the channels observer casts the adapter to
        // FavoriteAdapter.
        dataBinding.recyclerView.adapter = FavoriteAdapter(viewModel)

        observeLiveData()
        observeFavoriteStatus()

        // Without a current user nothing is loaded and only the login prompt shows.
        if (JinFMApplication.getCurrentUser() != null) {
            viewModel.loadFavorites()
        } else {
            showNotLoggedIn()
        }
    }

    private fun observeLiveData() {
        // The adapter diffs each new list against the current one by channel id, so unchanged rows
        // are not rebound.
        viewModel.channels.observe(viewLifecycleOwner, EventObserver { channels ->
            (dataBinding.recyclerView.adapter as FavoriteAdapter).submitList(channels)
            if (channels.isEmpty()) {
                // An empty list is submitted as well, and shows the empty state.
                showEmptyState()
            } else {
                // Hides an empty state left over from an earlier empty load.
                dataBinding.emptyState.root.visibility = View.GONE
            }
        })

        // Channel selection opens player page
        viewModel.selectedChannel.observe(viewLifecycleOwner, EventObserver { channel ->
            openChannelPage(channel.id, channel.title)
        })

        // Arrow button triggers playback
        viewModel.selectedChannelId.observe(viewLifecycleOwner, EventObserver { channelId ->
            (requireActivity() as MainActivity).playerController.playEpisode(
                channelId.toString(),
                "-1",
                true,
                QUERY_STRING
            )
        })
    }

    /**
     * Shows empty state when user has no favorites.
     */
    private fun showEmptyState() {
        val emptyView = dataBinding.emptyState
        emptyView.root.visibility = View.VISIBLE
        emptyView.iconView.setImageResource(
            if (ThemeUtils.getTheme() == 0) R.drawable.empty_favorites
            else R.drawable.empty_favorites_dark
        )
        emptyView.subtitleView.visibility = View.GONE
        emptyView.messageView.text = getString(R.string.favorite_empty_desp)
        with(emptyView.actionView) {
            text = getString(R.string.favorite_empty_btn_text)
            visibility = View.VISIBLE
            setOnClickListener {
                // Sends the user to the home tab to find channels.
                HomeFragment.getInstance().selectHomeTab()
            }
        }
    }

    /**
     * Shows login prompt when user is not logged in.
     */
    private fun showNotLoggedIn() {
        val emptyView = dataBinding.emptyState
        emptyView.root.apply {
            // Adds bottom padding equal to the list decoration's spacing; the no-favorites state
            // does not change this padding.
            setPadding(0, 0, 0, BottomSpacingDecoration().computeBottomSpacing())
            visibility = View.VISIBLE
        }
        emptyView.iconView.setImageResource(
            if (ThemeUtils.getTheme() == 0) R.drawable.no_member
            else R.drawable.no_member_dark
        )
        emptyView.subtitleView.visibility = View.GONE
        emptyView.messageView.text = getString(R.string.favorite_not_login)
        with(emptyView.actionView) {
            text = getString(R.string.need_login)
            visibility = View.VISIBLE
            setOnClickListener {
                (requireActivity() as MainActivity).openMemberPage(false, "JINFM_MAIN_PAGE")
            }
        }
    }

    /**
     * Observes favorite toggle results and errors and updates UI.
     */
    private fun observeFavoriteStatus() {
        viewModel.favoriteResult.observe(viewLifecycleOwner, EventObserver { result ->
            handleCollectResult(result)
        })
        viewModel.addResult.observe(viewLifecycleOwner, EventObserver { result ->
            handleAddResult(result)
        })
        viewModel.removeResult.observe(viewLifecycleOwner, EventObserver { result ->
            handleRemoveResult(result)
        })
    }

    /**
     * Handles the result of a favorite toggle operation.
     * Updates the icon at the result's position.
     */
    private fun handleCollectResult(result: ChannelUpdateResult) {
        // The payload makes the adapter swap only the icon instead of rebinding the row; for
        // example, isFavorite true at position 3 calls notifyItemChanged(3, FAVORITE_ADDED), which
        // shows the selected heart.
        if (result.isFavorite) {
            dataBinding.recyclerView.adapter?.notifyItemChanged(result.position, FAVORITE_ADDED)
        } else {
            dataBinding.recyclerView.adapter?.notifyItemChanged(result.position, FAVORITE_REMOVED)
        }
    }

    private fun handleAddResult(result: ChannelUpdateResult) {
        // If the add request did not succeed, the row's icon goes back to not-favorite and an
        // error dialog appears.
        if (!result.isUpToDate) {
            dataBinding.recyclerView.adapter?.notifyItemChanged(result.position, FAVORITE_REMOVED)
            val statusDialog = StatusDialog.newInstance(
                8,
                R.drawable.icon_pop_error,
                resources.getString(R.string.api_error),
                false,
                true
            )
            // The dialog is shown on the activity's fragment manager under the tag "dialog".
            statusDialog.show((requireActivity() as MainActivity).supportFragmentManager, "dialog")
        } else {
            viewModel.setChannelFavorite(result.position, false)
        }
    }

    private fun handleRemoveResult(result: ChannelUpdateResult) {
        // Mirrors handleAddResult: if the remove request did not succeed, the icon goes back to
        // favorite.
        if (!result.isUpToDate) {
            dataBinding.recyclerView.adapter?.notifyItemChanged(result.position, FAVORITE_ADDED)
            val statusDialog = StatusDialog.newInstance(
                8,
                R.drawable.icon_pop_error,
                resources.getString(R.string.api_error),
                false,
                true
            )
            statusDialog.show((requireActivity() as MainActivity).supportFragmentManager, "dialog")
        } else {
            viewModel.setChannelFavorite(result.position, true)
        }
    }

    /**
     * Opens a channel's info/player page.
     */
    private fun openChannelPage(channelId: Int, channelTitle: String) {
        (requireActivity() as MainActivity).openChannel(
            QUERY_STRING,
            channelId.toString(),
            1001
        )
    }

    /**
     * Refreshes favorites if user is logged in.
     */
    fun refreshIfLoggedIn() {
        // Public entry point for callers outside this fragment; when no user is signed in it does
        // nothing and leaves the current view as it is.
        if (JinFMApplication.getCurrentUser() != null) {
            viewModel.loadFavorites()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.favoriteResult.removeObservers(this)
        viewModel.addResult.removeObservers(this)
        viewModel.removeResult.removeObservers(this)
    }

    companion object {
        /**
         * Sent both with playback requests and when a channel page is opened.
         */
        private const val QUERY_STRING = "2C"
    }
}
