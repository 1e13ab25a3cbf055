/*
 * Hosts a tabbed ViewPager of sub-category pages that shares its CategoryViewModel with the pager
 * adapter and the layout binding, and routes that view model's one-shot events to navigation,
 * playback, the in-app browser and external intents through the host MainActivity. The host
 * activity's MembershipViewModel reports play and favorite results, which redraw only the matching
 * row of the current page's RecyclerView through notifyItemChanged payloads. onViewCreated sets up
 * the pager, then the back and bottom handlers, then both sets of observers. The membership
 * observers are removed in onPause and registered again in onResume, with a flag keeping them from
 * being registered twice. Screen tracking runs on creation, on view creation and on each page or
 * tab selection.
 */
package app.home.category

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.channel.views.MembershipViewModel
import app.channel.views.ShapeType
import app.common.EventObserver
import app.common.ViewUtils
import app.home.MainCategoryContentAdapter
import app.coupon2.ChannelUpdateResult
import app.analytics.AnalyticsTracker
import app.ui.binding.ActivityHomeBinding
import category.viewmodel.CategoryViewModel
import com.google.android.material.tabs.TabLayout
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.kotlin.data.Block
import com.galmebex.kotlin.data.Channel
import com.galmebex.lib.inappbrowser.InAppBrowserActivity
import com.galmebex.mobile.member.view.dialog.StatusDialog
import ui.category.CategoryFragment
import home.ChannelListFragment

/**
 * homeType is forwarded to CategoryFragment, to playback and to openChannel. categoryViewModel is
 * the same instance given to the pager adapter and to the layout binding.
 */
class SubCategoryFragment(private val homeType: String, private val categoryViewModel: CategoryViewModel) : Fragment() {

    /**
     * Assigned in onCreateView, and every other method reads it, so none of them may run before
     * the view is inflated.
     */
    private lateinit var dataBinding: ActivityHomeBinding
    private lateinit var subCategoryAdapter: SubCategoryAdapter
    private lateinit var hostActivity: Activity
    /**
     * Taken from MainActivity in onViewCreated; setupViewPager, the observer methods, onPause and
     * onResume all assume it is already set.
     */
    private lateinit var memberShipSharedViewModel: MembershipViewModel
    /**
     * True only between onPause and the next onResume. It lets onResume skip registering again on
     * the first resume after onViewCreated, which already registered the observers.
     */
    private var memberShipObserversRemoved = false

    //底部Bar
    private fun setBottomClickListener() {
        // The logo image opens a CategoryFragment for the same homeType and view model.
        dataBinding.logoImage.setOnClickListener { onBottomButtonClick(it) }
    }

    private fun onBottomButtonClick(view: View) {
        // The binding's viewModel is set to categoryViewModel in onCreateView, so this normally
        // runs; showFragmentIfResumed decides whether it is shown.
        dataBinding.viewModel?.let {
            (requireActivity() as MainActivity).showFragmentIfResumed(CategoryFragment(homeType, it))
        }
    }

    /**
     * The avatar tap and the hardware back key take the same path: reset the category to index 0,
     * then let MainActivity go back.
     */
    private fun setupBackNavigation(){
        dataBinding.avatarImage.setOnClickListener { onBackButtonClick(it) }
        requireView().run {
            // The root view must be focusable and focused in touch mode, or setOnKeyListener never
            // receives the back key.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acting only on ACTION_UP makes one press run the back action once, although
                    // both DOWN and UP are consumed below.
                    if (event.action == KeyEvent.ACTION_UP) {
                        categoryViewModel.changeCategory(0)
                        (requireActivity() as MainActivity).backAction()
                    }
                    // Returning true for both key actions keeps the default back handling from
                    // also running.
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    private fun onBackButtonClick(view: View) {
        categoryViewModel.changeCategory(0)
        (requireActivity() as MainActivity).backAction()
    }

    private fun setupViewPager() {
        // The property has a non-null type and is set before this call, so the adapter is always
        // created here.
        memberShipSharedViewModel?.let {
            subCategoryAdapter = SubCategoryAdapter(categoryViewModel, it)
        }
        dataBinding.viewPager.adapter = subCategoryAdapter
        // restorePagerPosition reads subCategoryIndexLive when the delayed call runs, so the view
        // model's stored index wins, falling back to page 0.
        val viewPager = dataBinding.viewPager
        //延遲還原目前選擇的分頁位置
        viewPager.postDelayed({ restorePagerPosition(viewPager) }, 100)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A tab tap can fire both this listener and onTabSelected for one change.
            // isNewSubCategory is computed before selectSubCategory, so if the stored index
            // already equals position (for example 2 and 2), only trackScreenName runs and no
            // second screen view is sent.
            override fun onPageSelected(position: Int) {
                categoryViewModel?.apply {
                    clearStyles(true)
                    var isNewSubCategory = true
                    this.subCategoryIndexLive.value?.let {
                        if (it == position) isNewSubCategory = false
                    }
                    // When isCategoryChanged() is true, the selection only clears styles; the flag
                    // is left set and no sub-category is selected.
                    if (!isCategoryChanged()) {
                        setCategoryChanged(false)
                        selectSubCategory(position)
                        trackScreenName()
                        if(isNewSubCategory) {
                            trackScreenView()
                        }

                    }
                }
            }
        })

        // Builds the tabs from the adapter's pages and links tab and page selection; the listener
        // below is added after that link.
        dataBinding.tabs.setupWithViewPager(dataBinding.viewPager)
        dataBinding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    categoryViewModel?.apply {
                        clearStyles(true)
                        var isNewSubCategory = true
                        this.subCategoryIndexLive.value?.let{
                            if (it == tab.position) isNewSubCategory = false
                        }
                        if (!isCategoryChanged()) {
                            setCategoryChanged(false)
                            selectSubCategory(tab.position)
                            trackScreenName()
                            if(isNewSubCategory) {
                                trackScreenView()
                            }
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    private fun restorePagerPosition(pager: ViewPager) {
        // The true argument makes the restore a smooth scroll rather than a jump.
        pager.setCurrentItem(categoryViewModel.subCategoryIndexLive.value ?: 0, true)
    }

    /**
     * Each observer is tied to viewLifecycleOwner and wrapped in EventObserver. Each payload is
     * cast with as, so a payload of another type throws ClassCastException.
     */
    private fun observeViewModel() {
        categoryViewModel.styleMessageLive.observe(viewLifecycleOwner, EventObserver { refreshPageContent(it as String) })
        categoryViewModel.channelEvent.observe(viewLifecycleOwner, EventObserver { onChannelClicked(it as Channel) })
        categoryViewModel.productEvent.observe(viewLifecycleOwner, EventObserver { openPageById(it as Int) })
        categoryViewModel.scrollEventLive.observe(viewLifecycleOwner, EventObserver { playChannel(it as Int) })
        categoryViewModel.primaryBlockLive.observe(viewLifecycleOwner, EventObserver { openCircleBlock(it as Block) })
        categoryViewModel.secondaryBlockLive.observe(viewLifecycleOwner, EventObserver { openSquareBlock(it as Block) })
        categoryViewModel.urlEvent.observe(viewLifecycleOwner, EventObserver { openUri(it as Uri) })
        categoryViewModel.pageOpenEvent.observe(viewLifecycleOwner, EventObserver{ openHelpPage(it as String) })
    }

    private fun refreshPageContent(styleTitle: String) {

        val adapter = dataBinding.viewPager.adapter

        if (adapter is SubCategoryAdapter) {
            // Any non-empty title, including clear and cancel, rebinds the whole list; an empty
            // title does nothing.
            if (!TextUtils.isEmpty(styleTitle) || styleTitle == "clear" || styleTitle == "cancel") {
                // Only the page currently shown is refreshed; the lists on other pages keep their
                // old rows.
                val page = adapter.getPageView(dataBinding.viewPager.currentItem)
                val view = page?.findViewById<RecyclerView>(R.id.categoryRecycleView)
                view?.adapter?.notifyDataSetChanged()
            }
        }

    }

    private fun onChannelClicked(channel: Channel) {
        openChannelById(channel.id, channel.title)
    }

    private fun openPageById(id: Int) {
        openChannelById(id)
    }

    /**
     * The channel id is sent as a string together with "-1", true and the fragment's homeType.
     */
    private fun playChannel(channelId: Int) {
        (requireActivity() as MainActivity).playerController.playEpisode(channelId.toString(), "-1", true, homeType)
    }

    private fun openCircleBlock(block: Block) {
        // Opens a circle-shaped channel list for the block, then updates the bottom bar with
        // (false, true); openSquareBlock differs only in ShapeType.SQUARE.
        showFragment(ChannelListFragment.newInstance("2C", block.type, ShapeType.CIRCLE, block.title, block.channels))
        (requireActivity() as MainActivity).updateBottomBar(false, true)
    }

    private fun openSquareBlock(block: Block) {
        showFragment(ChannelListFragment.newInstance("2C", block.type, ShapeType.SQUARE, block.title, block.channels))
        (requireActivity() as MainActivity).updateBottomBar(false, true)
    }

    private fun openUri(uri: Uri) {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun openHelpPage(helpPage: String) {

        //取得2C support url
        val support = AnalyticsTracker.resolveUrl(true, "https://support.example/help_app", "2C")

        // The URL from resolveUrl is used when it is non-empty, otherwise the helpPage from the
        // event; the browser is started with request code 101.
        InAppBrowserActivity.start(requireActivity(),
            if (support.isNotEmpty()) support else helpPage,
            InAppBrowserActivity.DEFAULT_COLOR, 101)
    }

    private fun observeMemberShipData() {
        // The pager adapter is read once here and captured by all three observers, so
        // setupViewPager must already have set it, or every handler ignores its results.
        val adapter = dataBinding.viewPager.adapter

        memberShipSharedViewModel.playResultLive.observe(viewLifecycleOwner, EventObserver {
            refreshFavoriteItem(adapter, it as ChannelUpdateResult)
        })


        memberShipSharedViewModel.addFavoriteResultLive.observe(viewLifecycleOwner, EventObserver {
            handleCollectResult(adapter, it as ChannelUpdateResult)
        })

        memberShipSharedViewModel.removeFavoriteResultLive.observe(viewLifecycleOwner, EventObserver {
            handleCancelCollectResult(adapter, it as ChannelUpdateResult)
        })
    }

    // The content adapter reports the channel's index in channelId (position is -1); its row
    // follows the optional banner and style rows.
    private fun rowOf(list: RecyclerView?, result: ChannelUpdateResult): Int =
        result.channelId + ((list?.adapter as? MainCategoryContentAdapter)?.headerCount()
            ?: CategoryViewModel.ItemType.lastOrdinal())

    /**
     * Picks the payload from result.isFavorite. rowOf adds the content adapter's header count to
     * channelId: channelId 3 with 2 header rows gives row 5. When the list adapter is not a
     * MainCategoryContentAdapter, ItemType.lastOrdinal() is used as the offset instead.
     */
    private fun refreshFavoriteItem(adapter: PagerAdapter?, result: ChannelUpdateResult) {
        if (adapter is SubCategoryAdapter) {
            val page = adapter.getPageView(dataBinding.viewPager.currentItem)
            val view = page?.findViewById<RecyclerView>(R.id.categoryRecycleView)
            if (result.isFavorite)
                // The payload marks the row as collected or not collected.
                view?.adapter?.notifyItemChanged(rowOf(view, result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_ADDED)
            else
                view?.adapter?.notifyItemChanged(rowOf(view, result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_REMOVED)
        }
    }

    private fun handleCollectResult(adapter: PagerAdapter?, result: ChannelUpdateResult) {
        if (adapter is SubCategoryAdapter) {

            val page = adapter.getPageView(dataBinding.viewPager.currentItem)
            val view = page?.findViewById<RecyclerView>(R.id.categoryRecycleView)

            // On success only the view model is updated. On failure the row is redrawn as not
            // collected (FAVORITE_REMOVED) and an error dialog is shown.
            if (result.isUpToDate) { //需更新電台是否收藏的狀態
                // The row is not redrawn here; only the view model records the channel as
                // collected.
                categoryViewModel.setChannelEntered(result.channelId, true)
            } else {//取消更新狀態
                view?.adapter?.notifyItemChanged(rowOf(view, result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_REMOVED)
                val dialog = StatusDialog.newInstance(8, R.drawable.ic_dialog_fail, requireContext().resources.getString(R.string.general_server_error_message), false, true)
                dialog.show(parentFragmentManager, "dialog")
            }
        }
    }

    /**
     * Mirrors handleCollectResult with the opposite flag and the opposite rollback payload.
     */
    private fun handleCancelCollectResult(adapter: PagerAdapter?, result: ChannelUpdateResult) {
        if (adapter is SubCategoryAdapter) {

            val page = adapter.getPageView(dataBinding.viewPager.currentItem)
            val view = page?.findViewById<RecyclerView>(R.id.categoryRecycleView)

            // On success only the view model is updated. On failure the row is redrawn as
            // collected (FAVORITE_ADDED) and an error dialog is shown.
            if (result.isUpToDate) //需更新電台是否收藏的狀態
                categoryViewModel.setChannelEntered(result.channelId, false)
            else {
                view?.adapter?.notifyItemChanged(rowOf(view, result), MainCategoryContentAdapter.ChannelViewHolder.FAVORITE_ADDED)
                val dialog = StatusDialog.newInstance(8, R.drawable.ic_dialog_fail, requireContext().resources.getString(R.string.general_server_error_message), false, true)
                dialog.show(parentFragmentManager, "dialog")
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        (requireActivity() as MainActivity).showFragment(fragment)
    }

    /**
     * Only homeType, the id as a string and request code 1001 reach openChannel; the title
     * argument is not passed on.
     */
    private fun openChannelById(id: Int, title:String ="") = (requireActivity() as MainActivity).openChannel(homeType, id.toString(), 1001)


    /**
     * Name and view tracking run once per fragment instance here; onViewCreated tracks the name
     * again each time a view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = requireActivity()
        categoryViewModel.trackScreenName()
        categoryViewModel.trackScreenView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        dataBinding = ActivityHomeBinding.inflate(inflater, container, false)
        dataBinding.setViewModel(categoryViewModel)
        // The layout's handler is the activity's MembershipViewModel, the same object later stored
        // in memberShipSharedViewModel.
        dataBinding.setHandler((requireActivity() as MainActivity).membershipViewModel)

        return dataBinding.root
    }

    /**
     * 清空memerShipSharedViewModel監聽
     */
    override fun onPause() {
        super.onPause()
        // Removes the three membership observers added in onViewCreated. onResume registers
        // them again.
        memberShipObserversRemoved = true
        // removeObservers(viewLifecycleOwner) drops every observer tied to this view's owner on
        // each LiveData, not just one.
        memberShipSharedViewModel.playResultLive.removeObservers(viewLifecycleOwner)
        memberShipSharedViewModel.addFavoriteResultLive.removeObservers(viewLifecycleOwner)
        memberShipSharedViewModel.removeFavoriteResultLive.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        if (memberShipObserversRemoved) {
            memberShipObserversRemoved = false
            observeMemberShipData()
        }
        (activity as MainActivity?)?.updateBottomBar(true, true)
    }

    override fun onStop() {
        super.onStop()
        // Passes an empty screen name to the tracker on stop; a new name is next set when the view
        // is created again or a page or tab is selected.
        AnalyticsTracker.setScreen("")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.applyWindowInsets(dataBinding.coordinator)
        // Lets LiveData expressions in the layout update with this view's lifecycle.
        dataBinding.lifecycleOwner = viewLifecycleOwner

        // Must come before setupViewPager and observeMemberShipData, which both read it.
        memberShipSharedViewModel = (requireActivity() as MainActivity).membershipViewModel

        // The pager adapter must be set before observeMemberShipData captures it.
        setupViewPager()
        setupBackNavigation()
        setBottomClickListener()
        observeViewModel()
        observeMemberShipData()
        memberShipObserversRemoved = false
        categoryViewModel.trackScreenName()

    }
}
