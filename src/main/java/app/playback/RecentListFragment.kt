/*
 * Shows an episode list from PlayViewModel, or an empty-state panel when the list is empty. Once
 * the view exists, it attaches a RecentListAdapter, calls loadPages and subscribes to four
 * streams. AppState toggles the emptyText action, pagesView fills the list, episodeEventsView
 * starts playback in MainActivity's player, and countView closes the player and shows the empty
 * panel. Tapping emptyText opens a confirm dialog. Its OK button calls loadCount and shows a
 * StatusDialog, which showLoadingDialog dismisses when countView emits.
 */
package app.playback

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import app.common.AppState
import app.common.EventObserver
import app.common.SignalState
import app.common.findRental
import app.common.isChannelRented
import app.ui.binding.RecyclerListBinding
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.BottomSpacingDecoration
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Episode
import com.galmebex.mobile.member.view.dialog.StatusDialog

class RecentListFragment : Fragment() {

    /**
     * The fragment keeps one instance built by PlayViewModel.FACTORY and hands it to the adapter
     * and the layout, so row taps and these observers share its state.
     */
    private val viewModel by viewModels<PlayViewModel> { PlayViewModel.FACTORY }

    private lateinit var dataBinding: RecyclerListBinding

    /**
     * lateinit, so showLoadingDialog checks isInitialized before it dismisses the dialog stored
     * here.
     */
    private lateinit var statusDialog: StatusDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = RecyclerListBinding.inflate(inflater, container, false)
        dataBinding.setViewModel(viewModel)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets LiveData used in the layout update the views, ending at onDestroyView like the
        // other view-scoped observers.
        dataBinding.lifecycleOwner = viewLifecycleOwner

        dataBinding.recyclerView.apply {
            itemAnimator = DefaultItemAnimator()
            // The adapter must exist before any pagesView event arrives, because handleMediaList
            // casts recyclerView.adapter to RecentListAdapter.
            adapter = RecentListAdapter(viewModel)
        }

        // Initial data load
        viewModel.loadPages(requireContext(),"2C")
        setupListeners()
        observeUiState()
        observeMediaList()
        observeCurrentEpisode()
        observeStatusCode()
    }

    override fun onPause() {
        super.onPause()
        // No play event reaches handlePlayEpisode between onPause and the next onResume.
        viewModel.episodeEventsView.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // The observer removed in onPause is registered again, once.
        viewModel.episodeEventsView.removeObservers(viewLifecycleOwner)
        observeCurrentEpisode()
    }

    // -------------------------------
    // Setup
    // -------------------------------

    private fun setupListeners() {
        // emptyText is the tap target for the confirm dialog, not only a label.
        dataBinding.emptyText.setOnClickListener { onActionClicked(it) }
    }

    private fun observeUiState() {
        AppState.instance.observe(viewLifecycleOwner) { state ->
            updateUiState(state)
        }
    }

    private fun observeMediaList() {
        viewModel.pagesView.observe(viewLifecycleOwner, EventObserver { list ->
            handleMediaList(list)
        })
    }

    private fun observeCurrentEpisode() {
        viewModel.episodeEventsView.observe(viewLifecycleOwner, EventObserver { episode ->
            handlePlayEpisode(episode)
        })
    }

    private fun observeStatusCode() {
        viewModel.countView.observe(viewLifecycleOwner, EventObserver { statusCode ->
            handleStatusCode(statusCode)
        })
    }

    // -------------------------------
    // UI State Handling
    // -------------------------------

    private fun updateUiState(state: SignalState) {
        // Available shows emptyText and every other state sets it to GONE. handleMediaList and
        // showEmptyState also set it, so the call that ran last decides.
        val hasSignal = (state == SignalState.Available)
        dataBinding.emptyText.visibility = if (hasSignal) View.VISIBLE else View.GONE
    }

    private fun handleMediaList(mediaList: List<Episode>) {
        // An empty list shows the panel and leaves the adapter's current items in place.
        if (mediaList.isEmpty()) {
            showEmptyState()
        } else {
            dataBinding.recyclerView.apply {
                (adapter as RecentListAdapter).submitList(mediaList)
                (adapter as RecentListAdapter).notifyDataSetChanged()

                // pagesView can emit many times, and this check adds the spacing decoration once
                // instead of stacking more bottom space on each list.
                if (itemDecorationCount == 0) {
                    addItemDecoration(BottomSpacingDecoration())
                }
            }

            // These three lines undo showEmptyState: the panel is hidden, and the list and
            // emptyText are shown again.
            dataBinding.includedBinding.root.visibility = View.GONE
            dataBinding.recyclerView.visibility = View.VISIBLE
            dataBinding.emptyText.visibility = View.VISIBLE
        }
    }

    private fun handlePlayEpisode(episode: Episode) {
        // The cast throws ClassCastException unless the host is MainActivity, which owns
        // playerController.
        val activity = requireActivity() as MainActivity
        val rent = findRental(episode.channelId)
        // True only when findRental returns a record for the channel and isChannelRented is false
        // for that same channel.
        val rented = rent != null && !isChannelRented(episode.channelId)
        // The id goes to the player as a string, with the same "2C" argument that loadPages and
        // loadCount receive.
        activity.playerController.playEpisode(episode.channelId, episode.id.toString(), rented,"2C")
    }

    private fun handleStatusCode(statusCode: Int) {
        // Whatever code arrives, the steps are the same: close the player, replace the status
        // dialog and show the empty panel.
        val activity = requireActivity() as MainActivity
        activity.closePlayer()
        showLoadingDialog()
        showEmptyState()
    }

    // -------------------------------
    // Actions / Dialogs
    // -------------------------------

    private fun onActionClicked(v: View) {
        showConfirmDialog()
    }

    private fun showConfirmDialog() {
        // A getTheme() result of 1 selects the light style, and any other value selects the dark
        // one.
        val theme = if (ThemeUtils.getTheme() == 1)
            R.style.CustomMaterialAlertDialog_LightMode
        else
            R.style.CustomMaterialAlertDialog_DarkMode

        val builder = AlertDialog.Builder(requireContext(), theme)
            .setTitle(R.string.settings_dialog_clean_recently)
            .setMessage(R.string.dialog_confirmaion)
            .setPositiveButton(R.string.ok) { dialog, which ->
                onConfirmClicked(dialog, which)
            }
            .setNegativeButton(R.string.cancel, null)

        val dialog = builder.create()
        // An AlertDialog has no buttons until it is shown, so the colours are set in the show
        // listener and not after create().
        dialog.setOnShowListener {
            applyDialogButtonColors(dialog,it)
        }
        dialog.show()
    }
    private fun applyDialogButtonColors(dialog: AlertDialog, dialogInterface: DialogInterface) {
        if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.button_font_white_highlight,null))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.button_font_white_highlight,null))
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.button_font_white,null))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.button_font_white,null))
        }
    }
    private fun onConfirmClicked(dialog: DialogInterface, which: Int) {
        // The request and the status dialog start together. A later countView event runs
        // handleStatusCode, which dismisses this dialog.
        viewModel.loadCount(requireContext(),"2C")
        statusDialog = StatusDialog.newInstance(8, 0, "", true, false)
        statusDialog.show(parentFragmentManager, "Dialog")
    }

    private fun showEmptyState() {
        val bindingContent = dataBinding.includedBinding
        bindingContent.root.visibility = View.VISIBLE
        // Bottom padding uses the list decoration's spacing, so the panel keeps the same bottom
        // gap as the list's last row.
        bindingContent.root.setPadding(
            0,
            0,
            0,
            BottomSpacingDecoration().computeBottomSpacing()
        )
        // Here a theme value of 0 picks the light image, while showConfirmDialog treats 1 as
        // light.
        bindingContent.iconView.setImageResource(if (ThemeUtils.getTheme() == 0) R.drawable.empty_state_light else R.drawable.empty_state_dark)
        bindingContent.messageView.text = getString(R.string.tab_name_recently)
        bindingContent.progress.visibility = View.GONE
        bindingContent.actionView.visibility = View.GONE
        dataBinding.emptyText.visibility = View.GONE
        dataBinding.recyclerView.visibility = View.GONE
    }

    private fun showLoadingDialog() {
        // Dismisses the previous dialog, such as the one from onConfirmClicked, before the field
        // is reassigned. AllowingStateLoss lets this run even after the fragment's state has been
        // saved.
        if (::statusDialog.isInitialized) {
            statusDialog.dismissAllowingStateLoss()
        }
        statusDialog = StatusDialog.newInstance(8, getString(R.string.load_data), true)
        statusDialog.show(parentFragmentManager, "Dialog")
    }
    fun loadData() {
        viewModel.loadPages(requireContext(), "2C")
    }

}
