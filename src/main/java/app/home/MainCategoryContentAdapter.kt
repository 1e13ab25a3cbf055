/*
 * Fills a RecyclerView with one sub-category's content: an optional banner row, an optional style
 * row, then one row per channel. loadSubCategory builds the HomeItem list off the main thread and
 * passes it to ListAdapter's submitList on the main thread, where HomeItemDiffCallback works out
 * the row changes. getItemViewType and onCreateViewHolder map each HomeItem kind to one of three
 * view holders through the CategoryViewModel.ItemType values, and onBindViewHolder fills them.
 * Favourite taps go from ChannelViewHolder to MembershipViewModel with a position counted from the
 * first channel row, and later partial rebinds carrying a favourite payload only swap the icon.
 */
package app.home

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.channel.views.MembershipViewModel
import app.ui.binding.AbstractChannelInfoBinding
import app.ui.binding.AbstractChannelListBinding
import app.ui.binding.ContentTabBinding
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.model.SubCategory
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Banner
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Style
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class MainCategoryContentAdapter(
    private val categoryViewModel: CategoryViewModel,
    private val memberShipViewModel: MembershipViewModel
) :
    ListAdapter<HomeItem, RecyclerView.ViewHolder>(HomeItemDiffCallback()) {

    /**
     * Each load takes the next number from this counter. A load may submit only if its number is
     * still the latest when it reaches the main thread. For example, if loads 1 and 2 are started
     * and load 1 finishes last, 1 != 2, so its list is dropped and load 2's list stays.
     */
    private val loadGeneration = AtomicInteger()

    /** The optional banner and style rows above the channel rows. */
    fun headerCount() = currentList.count { it !is HomeItem.ClassSquareItem }

    /**
     * An index of -1 means the view model's current sub-category index is used. That LiveData
     * value is read inside the coroutine, and the !! throws if the LiveData holds no value.
     */
    fun loadSubCategory(subCategoryList: List<SubCategory>, index: Int) {
        val generation = loadGeneration.incrementAndGet()
        // use default to execute the data processing
        CoroutineScope(Dispatchers.Default).launch {
            // Rows are added banner first, then style, then channels, and headerCount depends on
            // that order. For example, two banners, no styles and three channels give [Banner,
            // Channel, Channel, Channel], so headerCount is 1.
            val data = mutableListOf<HomeItem>()
            var finalIndex = index
            if (index == -1) finalIndex = categoryViewModel.subCategoryIndexLive.value!!
            val subCategory = subCategoryList[finalIndex]
            if (subCategory.bannerList.isNotEmpty())
                data.add(HomeItem.BannerItem(subCategory.bannerList))
            if (subCategory.styleList.isNotEmpty())
                data.add(HomeItem.StyleItem(subCategory.styleList))
            if (subCategory.channelList.isNotEmpty())
                subCategory.channelList.forEach { channel ->
                    data.add(HomeItem.ClassSquareItem(channel))
                }

            // change to main to execute the submitList
            withContext(Dispatchers.Main) { if (generation == loadGeneration.get()) submitList(data) }
        }
    }

    /**
     * This when has no else branch, so adding a new HomeItem kind needs a branch here and a
     * matching case in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is HomeItem.BannerItem -> CategoryViewModel.ItemType.BANNER_TYPE.type
            is HomeItem.StyleItem -> CategoryViewModel.ItemType.STYLE_TYPE.type
            is HomeItem.ClassSquareItem -> CategoryViewModel.ItemType.CLASS_SQUARE_TYPE.type
        }

    }

    /**
     * An empty payload means a full rebind. FAVORITE_ADDED or FAVORITE_REMOVED only swaps the
     * favourite icon, and only the first payload is checked. Theme 0 selects the dark drawables.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (holder is ChannelViewHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else if (payloads[0] == ChannelViewHolder.FAVORITE_ADDED) {
                holder.binding.logoView.setImageResource(if (ThemeUtils.getTheme() == 0) R.drawable.dark_ic_favorite_active else R.drawable.light_ic_favorite_active)
            } else if (payloads[0] == ChannelViewHolder.FAVORITE_REMOVED) {
                holder.binding.logoView.setImageResource(if (ThemeUtils.getTheme() == 0) R.drawable.dark_ic_favorite_nor else R.drawable.light_ic_favorite_nor)
            }
        }
    }

    /**
     * Only the three types returned by getItemViewType can arrive here. Any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CategoryViewModel.ItemType.BANNER_TYPE.type -> BannerViewHolder.create(parent)
            CategoryViewModel.ItemType.STYLE_TYPE.type -> StyleViewHolder.create(parent)
            CategoryViewModel.ItemType.CLASS_SQUARE_TYPE.type -> ChannelViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BannerViewHolder -> {
                val holderItem = getItem(position) as HomeItem.BannerItem
                holder.bind(categoryViewModel, holderItem.bannerList)
                // The gesture detector is attached only if the pager already has an adapter when
                // this runs. The touch listener returns false, so the pager still handles the
                // touch itself while the detector watches the same events. Every bind creates a
                // new detector and replaces the previous listener.
                if (holder.binding.pager.adapter != null) {
                    GestureDetector(
                        holder.binding.root.context,
                        object : BannerGestureListener(categoryViewModel, holderItem.bannerList, holder.binding.pager.adapter!!) {}
                    ).apply {
                        holder.binding.pager.setOnTouchListener { _, event ->
                            this.onTouchEvent(event)
                            false
                        }
                    }
                }
                // The first child of the tabs view is cast to a ViewGroup, and the cast throws if
                // it is anything else. The first tab view in it is hidden, and the tab at index
                // bannerList.size is removed if it exists. With 3 banners, that is the fourth tab,
                // at index 3.
                val tabStrip = holder.binding.tabs.getChildAt(0) as ViewGroup
                tabStrip.getChildAt(0).visibility = View.GONE
                holder.binding.tabs.apply { getTabAt(holderItem.bannerList.size)?.let { removeTab(it) } }
            }
            is StyleViewHolder -> {
                val holderItem = getItem(position) as HomeItem.StyleItem
                // Every bind creates a new StyleAdapter and a horizontal layout manager. Both are
                // set before holder.bind calls executePendingBindings.
                val itemAdapter = StyleAdapter(categoryViewModel)
                holder.binding.recyclerView.apply {
                    layoutManager =
                        LinearLayoutManager(
                            JinFMApplication.getInstance().applicationContext,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    adapter = itemAdapter
                }
                holder.bind(categoryViewModel, holderItem.styleList)
            }
            is ChannelViewHolder -> {
                val holderItem = getItem(position) as HomeItem.ClassSquareItem
                holder.bind(categoryViewModel, memberShipViewModel, holderItem.channel)
            }
        }
    }

    /**
     * The view holder has a private constructor, so it is made only through create. create
     * inflates the binding with attachToRoot false and leaves attaching the view to the
     * RecyclerView.
     */
    class BannerViewHolder private constructor(val binding: ContentTabBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: CategoryViewModel, item: List<Banner>) {
            binding.setViewModel(viewModel)
            binding.setItems(item)
            // Applies the new variables to the views at once, so the row shows this position's
            // data before it is laid out.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): BannerViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ContentTabBinding.inflate(layoutInflater, parent, false)
                return BannerViewHolder(binding)
            }
        }
    }

    class StyleViewHolder private constructor(val binding: AbstractChannelListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(viewModel: CategoryViewModel, items: List<Style>) {
            binding.setHandler(viewModel)
            binding.setItems(items)
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): StyleViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = AbstractChannelListBinding.inflate(layoutInflater, parent, false)
                return StyleViewHolder(binding)
            }
        }
    }


    class ChannelViewHolder private constructor(val binding: AbstractChannelInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Every bind replaces all three click listeners. Each new listener captures the channel
         * for this bind, so a recycled row never reports the channel it showed before.
         */
        fun bind(viewModel: CategoryViewModel, memberShipViewModel: MembershipViewModel, item: Channel) {
            binding.setChannel(item)
            binding.setHandler(viewModel)
            binding.root.setOnClickListener { viewModel.emitChannelClick(item) }
            binding.arrowView.setOnClickListener { viewModel.emitScroll(item.id) }
            binding.logoView.setOnClickListener {
                // The adapter is looked up when the click happens. If the row has no parent
                // RecyclerView with this adapter, ItemType.lastOrdinal() is used as the header
                // count. For example, with a banner row and a style row, a channel at
                // layoutPosition 4 is sent as 4 - 2 = 2. item.isFavorite!! throws if the channel's
                // favourite flag is null.
                val headerCount = ((itemView.parent as? RecyclerView)?.adapter as? MainCategoryContentAdapter)
                    ?.headerCount() ?: CategoryViewModel.ItemType.lastOrdinal()
                memberShipViewModel.onFavoriteClick(-1, layoutPosition-headerCount, item.isFavorite!!,item.id)
            }
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): ChannelViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = AbstractChannelInfoBinding.inflate(layoutInflater, parent, false)
                return ChannelViewHolder(binding)
            }

            /**
             * Code that marks an item changed must pass one of these values as the first payload.
             * onBindViewHolder checks only payloads[0] against them.
             */
            const val FAVORITE_ADDED = 1
            const val FAVORITE_REMOVED = 2
        }
    }
}
