/*
 * Drives a home screen built on a CategoryViewModel supplied by its creator. onCreateView inflates
 * the binding. onViewCreated then takes the activity's MembershipViewModel, wires the back and
 * open-page buttons, builds a horizontal entry list and a content list, and routes each category
 * event to a MainActivity navigation or playback call. Membership results are observed only from
 * onResume to onPause and become payload updates on content rows, with a failure dialog when a
 * change is not up to date. Screen tracking runs in onCreate and onViewCreated and is cleared in
 * onStop.
 */
package app.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import binding.HomeBinding
import ui.category.CategoryFragment
import category.viewmodel.CategoryViewModel
import home.ChannelListFragment
import app.coupon2.ChannelUpdateResult
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.BottomSpacingDecoration
import com.galmebex.kotlin.data.Block
import com.galmebex.kotlin.data.Channel
import com.galmebex.lib.inappbrowser.InAppBrowserActivity
import com.galmebex.mobile.member.view.dialog.StatusDialog
import app.common.EventObserver
import app.common.ViewUtils
import app.channel.views.MembershipViewModel
import app.channel.views.ShapeType
import app.home.category.SubCategoryFragment

class HomeFragment(private val homeType: String, private val categoryViewModel: CategoryViewModel) : Fragment() {

    /**
     * Lateinit until onViewCreated copies it from MainActivity; setupContentList and
     * observeMembership both read it, so neither may run before that assignment.
     */
    private lateinit var memberShipSharedViewModel: MembershipViewModel
    private lateinit var entryAdapter: MainCategoryEntryAdapter
    private lateinit var contentAdapter: MainCategoryContentAdapter
    private lateinit var dataBinding: HomeBinding


    private fun setupOpenPageListener() {
        dataBinding.openPageButton.setOnClickListener { openPageOnClick(it) }
    }

    private fun openPageOnClick(v: View) {
        (requireActivity() as MainActivity).showFragmentIfResumed(CategoryFragment(homeType, categoryViewModel))
    }

    private fun setupBackListener() {
        dataBinding.backButton.setOnClickListener { backOnClick(it) }
    }

    private fun backOnClick(v: View) {
        (requireActivity() as MainActivity).backAction()
    }

    private fun setupContentList() {
        contentAdapter = MainCategoryContentAdapter(categoryViewModel, memberShipSharedViewModel)

        dataBinding.contentList.apply {
            addItemDecoration(BottomSpacingDecoration())
            adapter = contentAdapter
        }
    }

    private fun setupEntryList() {

        entryAdapter = MainCategoryEntryAdapter(categoryViewModel)

        dataBinding.entryList.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // With clipToPadding off, entries scroll through the 32-pixel side padding set below,
            // while the first and last entries still rest inset from the edges.
            clipToPadding = false
            setPadding(32, 8, 32, 8)
            // Tells RecyclerView that adapter changes never alter the list's own size, so item
            // updates need not trigger a relayout of the whole view.
            setHasFixedSize(true)
            adapter = entryAdapter
        }
    }

    private fun observeViewModel() {

        @Suppress("DEPRECATION")
        categoryViewModel.apply {
            // Each observer casts the event payload to its handler's parameter type, so a payload
            // of another type throws ClassCastException on delivery.
            styleMessageLive.observe(viewLifecycleOwner, EventObserver { refreshContentAdapter(it as String) })
            channelEvent.observe(viewLifecycleOwner, EventObserver { openChannel(it as Channel) })
            scrollEventLive.observe(viewLifecycleOwner, EventObserver { playChannel(it as Int) })
            productEvent.observe(viewLifecycleOwner, EventObserver { openDetailById(it as Int) })
            primaryBlockLive.observe(viewLifecycleOwner, EventObserver { openCircleBlock(it as Block) })
            secondaryBlockLive.observe(viewLifecycleOwner, EventObserver { openSquareBlock(it as Block) })
            urlEvent.observe(viewLifecycleOwner, EventObserver { openUri(it as Uri) })
            pageOpenEvent.observe(viewLifecycleOwner, EventObserver { openHelpPage(it as String) })
            selectionEventLive.observe(viewLifecycleOwner, EventObserver { openSubCategoryPage(it as Pair<*, *>) })
        }
    }

    private fun openCircleBlock(block: Block) {
        // Pushes a channel list of the block's channels drawn as circles, then has the activity
        // update its bottom bar with (false, true); openSquareBlock differs only in
        // ShapeType.SQUARE.
        pushFragment(
            ChannelListFragment.newInstance(
                "2C",
                block.type,
                ShapeType.CIRCLE,
                block.title,
                block.channels
            )
        )
        (requireActivity() as MainActivity).updateBottomBar(false, true)
    }

    private fun openSquareBlock(block: Block) {

        pushFragment(
            ChannelListFragment.newInstance(
                "2C",
                block.type,
                ShapeType.SQUARE,
                block.title,
                block.channels
            )
        )
        (requireActivity() as MainActivity).updateBottomBar(false, true)
    }

    private fun openUri(uri: Uri) {
        Intent(Intent.ACTION_VIEW, uri).also(::startActivity)
    }

    private fun openHelpPage(url: String) {
        // A non-empty URL from the tracker wins; the event's url is opened only when the resolved
        // one is empty.
        val menuUrl = AnalyticsTracker.resolveUrl(true, "https://app.example/help_app", "2C")
        InAppBrowserActivity.start(
            requireActivity(),
            menuUrl.ifEmpty { url },
            InAppBrowserActivity.DEFAULT_COLOR,
            101
        )
    }

    private fun openSubCategoryPage(selection: Pair<*, *>) {

        // The sub-category page gets the view model held by the binding, which onCreateView set;
        // if it is null, nothing opens.
        dataBinding.categoryViewModel?.also {
            (requireActivity() as MainActivity).showFragment(SubCategoryFragment(homeType, it))
        }
    }

    private fun refreshContentAdapter(styleTitle: String) {
        // Rebinds every visible row of the content list, not only the style rows.
        dataBinding.contentList.adapter?.notifyDataSetChanged()
    }

    private fun openChannel(channel: Channel) {
        startDetailForResult(channel.id, channel.title)
    }

    /**
     * Hands the scrolled-to channel id, as a string, to the activity's player controller together
     * with this screen's homeType.
     */
    private fun playChannel(channelId: Int) {
        (requireActivity() as MainActivity).playerController.playEpisode(channelId.toString(), "-1", true, homeType)
    }

    private fun openDetailById(contentId: Int) = startDetailForResult(contentId, "")

    private fun observeMembership() {
        memberShipSharedViewModel.run {
            playResultLive.observe(viewLifecycleOwner, EventObserver { onFavoriteStateChanged(it as ChannelUpdateResult) })
            addFavoriteResultLive.observe(viewLifecycleOwner, EventObserver { handleCollectResult(it as ChannelUpdateResult) })
            removeFavoriteResultLive.observe(viewLifecycleOwner, EventObserver { handleCancelCollectResult(it as ChannelUpdateResult) })
        }
    }

    // The content adapter reports the channel's index in channelId (position is -1); its row
    // follows the optional banner and style rows.
    private fun rowOf(result: ChannelUpdateResult): Int =
        result.channelId + contentAdapter.headerCount()

    // The payload marks the row as collected or uncollected
    private fun onFavoriteStateChanged(result: ChannelUpdateResult) {
        // With two header rows, channelId 3 notifies row 5; the payload reaches the payload list
        // of onBindViewHolder, so the holder can redraw just its favorite state.
        if (result.isFavorite) {
            dataBinding.contentList.adapter?.notifyItemChanged(rowOf(result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_ADDED)
        } else {
            dataBinding.contentList.adapter?.notifyItemChanged(rowOf(result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_REMOVED)
        }
    }

    private fun handleCollectResult(result: ChannelUpdateResult) {

        // When the add is not up to date, the row is put back to uncollected and a StatusDialog is
        // shown; only a confirmed add marks the channel true in the category view model.
        if (result.isUpToDate.not()) {
            dataBinding.contentList.adapter?.notifyItemChanged(rowOf(result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_REMOVED)
            StatusDialog.newInstance(8, R.drawable.ic_dialog_fail, resources.getString(R.string.repeat_to_send), false, true)
                .show((requireActivity() as MainActivity).supportFragmentManager, "dialog")
        } else {
            categoryViewModel.setChannelEntered(result.channelId, true)
        }
    }

    private fun handleCancelCollectResult(result: ChannelUpdateResult) {

        // Mirror of handleCollectResult: a failed removal puts the row back to collected and shows
        // the same dialog, while a confirmed one marks the channel false.
        if (result.isUpToDate.not()) {
            dataBinding.contentList.adapter?.notifyItemChanged(rowOf(result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_ADDED)
            StatusDialog.newInstance(8, R.drawable.ic_dialog_fail, resources.getString(R.string.repeat_to_send), false, true)
                .show((requireActivity() as MainActivity).supportFragmentManager, "dialog")
        } else {
            categoryViewModel.setChannelEntered(result.channelId, false)
        }
    }

    private fun pushFragment(fragment: Fragment) {
        (requireActivity() as MainActivity).showFragment(fragment)
    }

    /**
     * Every detail open goes through MainActivity.openChannel with the home type, the id as a
     * string and request value 1001.
     */
    private fun startDetailForResult(id: Int, title: String) {
        (requireActivity() as MainActivity).openChannel(homeType, id.toString(), 1001)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screen name and view are tracked once per fragment instance; onViewCreated tracks the
        // name again each time the view is rebuilt.
        categoryViewModel.trackScreenName()
        categoryViewModel.trackScreenView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dataBinding = HomeBinding.inflate(inflater, container, false).apply {
            // The binding's view model feeds the layout's expressions and is what
            // openSubCategoryPage reads later.
            this.categoryViewModel = this@HomeFragment.categoryViewModel
        }

        return dataBinding.root
    }

    override fun onPause() {
        super.onPause()
        // Paired with observeMembership in onResume: removing here keeps each resume from stacking
        // another observer on the same LiveData and stops favorite results from reaching the list
        // while paused.
        memberShipSharedViewModel.run {
            playResultLive.removeObservers(viewLifecycleOwner)
            addFavoriteResultLive.removeObservers(viewLifecycleOwner)
            removeFavoriteResultLive.removeObservers(viewLifecycleOwner)
        }
    }

    override fun onResume() {
        super.onResume()
        // Observers are attached again on every resume, and the bottom bar is updated only when
        // the fragment still has an activity.
        observeMembership()

        (activity as MainActivity?)?.updateBottomBar(true, true)
    }

    override fun onStop() {
        super.onStop()
        // Clears the analytics screen name whenever the fragment stops.
        AnalyticsTracker.setScreen("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.applyWindowInsets(dataBinding.layoutMainCategory)
        // Lets LiveData used in the layout's bindings update only while the view lifecycle is
        // active.
        dataBinding.lifecycleOwner = viewLifecycleOwner

        // Must precede setupContentList, which passes this view model to the content adapter.
        memberShipSharedViewModel = (requireActivity() as MainActivity).membershipViewModel

        setupBackListener()
        setupOpenPageListener()
        setupEntryList()
        setupContentList()
        observeViewModel()
        categoryViewModel.trackScreenName()
    }
}
