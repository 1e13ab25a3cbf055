/*
 * Shows the user's rented channels and starts playback when one is tapped. The list and tap events
 * come from a fragment-scoped MembershipViewModel, and playback goes through the activity-scoped
 * ApiClient. onViewCreated sets up the adapter and observers, then refreshes the list for a
 * signed-in user or shows a sign-in prompt otherwise. A status event with an empty list shows the
 * empty-state panel, and any other list goes to the adapter. Observers are dropped in onPause and
 * set up again in onResume.
 */
package app.membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.channel.ApiClient
import app.common.EventObserver
import app.ui.binding.RecyclerOnlyBinding
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.HomeFragment
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.BottomSpacingDecoration
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Channel

class RentalFragment : Fragment() {
    private lateinit var dataBinding: RecyclerOnlyBinding
    private val rentalViewModel by viewModels<MembershipViewModel> { MembershipViewModel.factory }
    private val playViewModel by activityViewModels<ApiClient>()

    private fun showEmptyState() {
        val emptyBinding = dataBinding.includedBinding

        emptyBinding.root.visibility = View.VISIBLE
        // Theme value 0 picks the plain drawable, and any other value picks the _dark one.
        emptyBinding.iconView.setImageResource(
            if (ThemeUtils.getTheme() == 0) R.drawable.ic_page_general else R.drawable.ic_page_general_dark
        )
        emptyBinding.subtitleView.visibility = View.GONE
        emptyBinding.messageView.text = getString(R.string.default_rental_bg_description)

        val actionButton = emptyBinding.actionView
        actionButton.text = getString(R.string.default_rental_bg_button)
        actionButton.visibility = View.VISIBLE
        // The button on this empty state switches to the home tab.
        actionButton.setOnClickListener(::onEmptyClick)
    }

    private fun onEmptyClick(view: View) {
        HomeFragment.getInstance().selectHomeTab()
    }

    private fun showFallbackState() {
        val emptyBinding = dataBinding.includedBinding

        val root = emptyBinding.root
        // Bottom padding comes from the spacing computed by BottomSpacingDecoration, the same
        // decoration the list uses.
        root.setPadding(0, 0, 0, BottomSpacingDecoration().computeBottomSpacing())
        root.visibility = View.VISIBLE

        emptyBinding.iconView.setImageResource(
            if (ThemeUtils.getTheme() == 0) R.drawable.ic_page_favorite else R.drawable.ic_page_favorite_dark
        )
        emptyBinding.subtitleView.visibility = View.GONE
        emptyBinding.messageView.text = getString(R.string.guest_class_bg_description)

        val actionButton = emptyBinding.actionView
        actionButton.text = getString(R.string.guest_class_bg_button)
        actionButton.visibility = View.VISIBLE
        // For a guest, the button opens the member page instead.
        actionButton.setOnClickListener(::onLoginClick)
    }

    private fun onLoginClick(view: View) {
        (requireActivity() as MainActivity).openMemberPage(
            false,
            "JINFM_MAIN_PAGE"
        )
    }

    private fun observeAction() {
        rentalViewModel.action.observe(viewLifecycleOwner, EventObserver { onChannelSelected(it) })
    }

    private fun onChannelSelected(channel: Channel) {
        // Action events come from the adapter's row clicks through postChannel, and only the
        // channel id is passed on, with the fixed source code "2C".
        playViewModel.openChannel(requireActivity(), channel.id, "2C")
    }

    private fun observeChannels() {
        rentalViewModel.status.observe(viewLifecycleOwner, EventObserver { onChannelsChanged(it) })
    }

    private fun onChannelsChanged(channels: List<Channel>) {
        if (channels.isEmpty()) {
            showEmptyState()
        } else {
            // The cast holds because onViewCreated assigns a RentalAdapter before it registers
            // this observer.
            val adapter = dataBinding.recyclerView.adapter as RentalAdapter
            adapter.submitList(channels)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = RecyclerOnlyBinding.inflate(inflater, container, false)
        dataBinding.setViewModel(rentalViewModel)
        return dataBinding.root
    }

    override fun onPause() {
        super.onPause()
        rentalViewModel.status.removeObservers(viewLifecycleOwner)
        rentalViewModel.action.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // The observers removed in onPause are registered again, once.
        rentalViewModel.status.removeObservers(viewLifecycleOwner)
        rentalViewModel.action.removeObservers(viewLifecycleOwner)
        observeChannels()
        observeAction()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataBinding.lifecycleOwner = viewLifecycleOwner
        val recycler = dataBinding.recyclerView
        recycler.addItemDecoration(BottomSpacingDecoration())
        // The adapter gets the same view model, so its row taps reach the action stream observed
        // below.
        recycler.adapter = RentalAdapter(rentalViewModel)

        observeChannels()
        observeAction()

        // With no current user, the list is not requested at all.
        if (JinFMApplication.getCurrentUser() != null) {
            rentalViewModel.refreshStatus()
        } else {
            showFallbackState()
        }
    }
}
