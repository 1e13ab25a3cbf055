/*
 * Keeps the category screen's selection state: the category list is read once from the channel
 * repository and is never replaced here, while the current category index, subcategory index and
 * chosen style id live in LiveData. Selection methods change `entered` and `isChoose` flags
 * directly on the shared model objects, then publish the affected list and a one-shot `Event`.
 * Banner clicks become page, URL, product or block events, and block data is fetched on the
 * AsyncTask thread pool. The analytics methods read the current indices, so they must run after
 * those indices are set. `changeSubCategory` reads `selectedIndex`, so `setSelectedIndex` has to
 * be called first.
 */
package category.viewmodel

import android.net.Uri
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.GaCat
import app.analytics.GaCat.AppSection
import app.analytics.GaDefaultEvent.DefaultEventCategory
import app.analytics.GaEvent
import app.analytics.GaEvent.EventName
import app.api.BlockFetchTask
import app.common.Event
import app.favorite.ChannelRepository
import com.galmebex.jinfm.model.Category
import com.galmebex.jinfm.model.SubCategory
import com.galmebex.kotlin.data.Banner
import com.galmebex.kotlin.data.Block
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Style
import home.BlockAdapter2

/**
 * The repository is used only to seed the initial category list.
 */
class CategoryViewModel(channelRepository: ChannelRepository) : ViewModel() {

    private var pageCode: String = "2C"

    /**
     * Passed as the screen code to every `logCategory` call below.
     */
    private val screenCode: String = "2C"

    // 用于 changeSubCategory 方法
    private var selectedIndex: Int = 0
    /**
     * Sets the target category index that `changeSubCategory` moves to. Call it before each
     * `changeSubCategory` call.
     */
    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    /**
     * Category entries may be null; the subcategory helpers below read this list with `?.` or
     * `!!`.
     */
    private val categoryListSource: MutableLiveData<List<Category?>?> = MutableLiveData(channelRepository.getCategoryList())
    val categories: LiveData<List<Category?>?> = this.categoryListSource

    /**
     * Starts at 0, so the first category is current until a selection method changes it.
     */
    private var categoryIndexSource = MutableLiveData<Int>(0)
    val categoryIndexLive: LiveData<Int> = categoryIndexSource

    /**
     * Receives the fetched `Block` from a banner action when the type segment equals "1"; other
     * types go to `secondaryBlockSource`.
     */
    private val primaryBlockSource = MutableLiveData<Event<Any?>?>()
    val primaryBlockLive: MutableLiveData<Event<Any?>?> = primaryBlockSource

    private val secondaryBlockSource = MutableLiveData<Event<Any?>?>()
    val secondaryBlockLive: MutableLiveData<Event<Any?>?> = secondaryBlockSource

    /**
     * A value of -1 means no style is chosen. Switching category or subcategory resets it to -1.
     */
    private var styleIdSource = MutableLiveData<Int>(-1)
    val styleIdLive: LiveData<Int> = styleIdSource

    /**
     * Stays null until `selectCategory`, `changeCategory` or `changeSubCategory` publishes a
     * subcategory list.
     */
    private val subCategoriesSource = MutableLiveData<List<SubCategory>?>()
    val subCategories: LiveData<List<SubCategory>?> = subCategoriesSource

    private var subCategoryIndexSource = MutableLiveData<Int>(0)
    val subCategoryIndexLive: LiveData<Int> = subCategoryIndexSource

    /**
     * Carries "clear" from `clearStyles(true)`, or "cancel", a style title or "" from
     * `selectStyle`.
     */
    private val styleMessageSource = MutableLiveData<Event<Any?>?>()
    val styleMessageLive: MutableLiveData<Event<Any?>?> = styleMessageSource

    private val scrollEventSource = MutableLiveData<Event<Any?>?>()
    val scrollEventLive: MutableLiveData<Event<Any?>?> = scrollEventSource

    private val selectionEventSource = MutableLiveData<Event<Any?>?>()
    /**
     * Holds `Pair(categoryIndex, subCategoryIndex)` after a full category or subcategory
     * selection.
     */
    val selectionEventLive: MutableLiveData<Event<Any?>?> = selectionEventSource

    private val pageOpenEventSource = MutableLiveData<Event<Any?>?>()
    val pageOpenEvent: MutableLiveData<Event<Any?>?> = pageOpenEventSource

    private val urlEventSource = MutableLiveData<Event<Any?>?>()
    val urlEvent: MutableLiveData<Event<Any?>?> = urlEventSource

    private val channelEventSource = MutableLiveData<Event<Any?>?>()
    val channelEvent: MutableLiveData<Event<Any?>?> = channelEventSource

    private val productEventSource = MutableLiveData<Event<Any?>?>()
    val productEvent: MutableLiveData<Event<Any?>?> = productEventSource

    // 需要在外部訪問的變數
    private var categoryChanged: Boolean = false

    fun isCategoryChanged(): Boolean = categoryChanged

    fun setCategoryChanged(changed: Boolean) {
        categoryChanged = changed
    }

    enum class ItemType(val type: Int) {
        BANNER_TYPE(0),
        STYLE_TYPE(1),
        CLASS_SQUARE_TYPE(2);

        companion object {
            /**
             * Returns the highest ordinal, which is 2 with the three entries above.
             */
            fun lastOrdinal() = entries.size - 1
        }
    }

    /**
     * Marks the old subcategory as not entered, then switches to `position` with subcategory 0 and
     * marks that one entered. For example, going from (2, 3) to `selectCategory(1)` clears entered
     * on subcategory 3 of category 2, sets it on subcategory 0 of category 1, and emits Pair(1,
     * 0).
     */
    fun selectCategory(position: Int) {
        // Runs before the indices change, so it clears the style flags of the category being left,
        // without sending a message.
        clearStyles(false)

        // 重置當前選中的 subcategory
        categories.value?.let { cats ->
            val currentCategoryIndex = categoryIndexLive.value ?: 0
            val currentSubIndex = subCategoryIndexLive.value ?: 0  // 當前選中的 subcategory
            // Entered is cleared on the active sub-category of the previous category.
            cats[currentCategoryIndex]?.subCategoryList?.get(currentSubIndex)?.setEntered(false)
        }

        // `setValue` updates synchronously, so the `categoryIndexLive.value` read just below
        // already equals `position`.
        categoryIndexSource.value = position
        subCategoryIndexSource.value = 0
        categoryIndexLive.value?.let { catIndex ->
            subCategoryIndexLive.value?.let { subIndex ->
                categories.value?.let { cats ->
                    cats[catIndex]?.subCategoryList?.get(subIndex)?.setEntered(true)
                }
                val subCategoryList = categories.value?.get(catIndex)?.subCategoryList
                subCategoriesSource.setValue(subCategoryList)
                selectionEventSource.setValue(Event(Pair(catIndex, subIndex)))
            }
        }
    }

    /** For the category selected **/
    fun getSelectedCategoryTitle(): String {
        // Falls back to "" when there is no index or the category entry is null.
        return categoryIndexLive.value?.let { categoryIndex ->
            categories.value?.get(categoryIndex)?.title
        } ?: ""
    }

    fun getCategoryName(category: Category): String {
        return category.title
    }

    fun formatSubCategoryLabel(subCategory: SubCategory): String {
        // Gives a label like "News (12)" for a subcategory with twelve channels.
        return "${subCategory.title} (${subCategory.channelList.size})"
    }

    fun getStyleTitle(style: Style): String? {
        return style.title
    }

    /**
     * Sets `isFavorite` on a channel in the current subcategory. Returns null only when an index
     * is missing, and Unit otherwise, even if the channel list was null.
     */
    fun setChannelEntered(index: Int, entered: Boolean): Unit? {
        val catIndex = categoryIndexLive.value ?: return null
        val subIndex = subCategoryIndexLive.value ?: return null
        val channelList = categories.value?.get(catIndex)?.subCategoryList?.get(subIndex)?.channelList
        channelList?.get(index)?.isFavorite = entered
        return Unit
    }

    fun emitChannelClick(channel: Channel) {
        channelEventSource.setValue(Event(channel))
    }

    // Use Event to wrap scroll action
    fun emitScroll(position: Int) {
        scrollEventSource.setValue(Event(position))
    }

    /**
     * 追蹤螢幕瀏覽事件
     */
    fun trackScreenView() {
        val categoryPosition = categoryIndexLive.value ?: return
        val subCategoryPosition = subCategoryIndexLive.value ?: return

        // 在進行索引訪問前檢查集合是否為空
        val categoryList = categories.value
        // A null list does not return here; the safe calls below then turn into null lookups.
        if (categoryList?.isEmpty() == true) return

        // 檢查子分類是否為空
        val subCategoryList = categoryList?.get(categoryPosition)?.subCategoryList
        if (subCategoryList?.isEmpty() == true) return

        // Category 0 logs the "all" event. Any other category logs its id and title plus the
        // "subId, subTitle" string, passed twice.
        if (categoryPosition == 0) {
            AnalyticsTracker.logCategory(
                DefaultEventCategory.CateEvent,
                GaEvent(EventName.ScreenView),
                GaCat(
                    AppSection.AppStore,
                    GaCat.Event.CateAllEvent
                ),
                screenCode
            )
        } else {
            AnalyticsTracker.logCategory(
                DefaultEventCategory.CateEvent,
                GaEvent(EventName.ScreenView),
                GaCat(
                    AppSection.AppStore,
                    GaCat.Event.CustomEvent(
                        categories.value?.get(categoryPosition)?.id.toString(),
                        getCategoryTitle()
                    ),
                    // category childId, title
                    categoryListSource.value?.get(categoryPosition)?.subCategoryList?.get(subCategoryPosition)?.id.toString() +
                        ", " + getSelectedSubCategoryTitle(),
                    categoryListSource.value?.get(categoryPosition)?.subCategoryList?.get(subCategoryPosition)?.id.toString() +
                        ", " + getSelectedSubCategoryTitle()
                ),
                screenCode
            )
        }
        // Clears the tracker's screen name after each logged view.
        AnalyticsTracker.setScreen("")
    }

    private fun getSelectedSubCategoryTitle(): String {
        val categoryIndex = categoryIndexLive.value ?: return ""
        val subCategoryIndex = subCategoryIndexLive.value ?: return ""
        return categories.value?.get(categoryIndex)?.subCategoryList?.get(subCategoryIndex)?.title ?: ""
    }

    private fun getCategoryTitle(): String {
        val categoryIndex = categoryIndexLive.value ?: return ""
        return categories.value?.get(categoryIndex)?.title ?: ""
    }

    fun trackPageView() {
        // Logs the category list view whatever the current selection is.
        AnalyticsTracker.logCategory(
            DefaultEventCategory.CateEvent,
            GaEvent(EventName.ScreenView),
            GaCat(
                AppSection.AppStore,
                GaCat.Event.CateListEvent
            ),
            screenCode
        )
        AnalyticsTracker.setScreen("")
    }

    // Banner click: open page, url or action
    fun onBannerClick(banner: Banner) {
        // Action types other than the three below are ignored.
        when (banner.actionType) {
            "page" -> {
                pageOpenEventSource.setValue(Event(banner.action))
            }
            "url" -> {
                urlEventSource.setValue(Event(Uri.parse(banner.action)))
            }
            "action" -> {
                // 解析 action 字符串
                val action = banner.action
                // 動作類型的開始位置
                val startSlash = BlockAdapter2.indexOfSlash(action, 2) + 1
                // 動作類型的結束位置
                val endSlash = BlockAdapter2.indexOfSlash(action, 3)

                // `actionType` is the text between the positions that `indexOfSlash` gives for
                // markers 2 and 3. It is "" when either bound check fails.
                val actionType = if (startSlash > 0 && endSlash > 0) {
                    action.substring(startSlash, endSlash)
                } else ""

                if (actionType == "product") {
                    // 跳到商品頁面
                    val productId = action.substring(BlockAdapter2.indexOfSlash(action, 3) + 1).toInt()
                    productEventSource.setValue(Event(productId))
                } else if (actionType == "block") {
                    // 跳到 block 頁面
                    val type = action.substring(BlockAdapter2.indexOfSlash(action, 3) + 1, BlockAdapter2.indexOfSlash(action, 4))
                    val channelId = if (BlockAdapter2.indexOfSlash(action, 5) != 0) {
                        action.substring(BlockAdapter2.indexOfSlash(action, 4) + 1, BlockAdapter2.indexOfSlash(action, 5))
                    } else {
                        action.substring(BlockAdapter2.indexOfSlash(action, 4) + 1)
                    }

                    // The `{channel_id}` placeholder in the endpoint template is replaced with the
                    // parsed id.
                    val task = BlockFetchTask(
                        "https://prod.api.example/ear/public/api/mobile/v2/blocks/{channel_id}/channels".replace("{channel_id}", channelId))
                    task.setCallback { block: Block ->
                        if (type == "1") {
                            primaryBlockSource.setValue(Event(block))
                        } else {
                            secondaryBlockSource.setValue(Event(block))
                        }
                    }
                    // Runs the fetch on the shared thread pool rather than the calling thread.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }
    }

    /**
     * Clears `isChoose` on every style of the current subcategory. A missing index falls back to
     * 0.
     */
    fun clearStyles(notify: Boolean) {
        val catIndex = categoryIndexLive.value ?: 0
        val subIndex = subCategoryIndexLive.value ?: 0
        val data = categoryListSource.value?.get(catIndex)?.subCategoryList?.get(subIndex)
        data?.styleList?.forEach { style ->
            style.isChoose = false
        }
        if (notify) styleMessageSource.setValue(Event("clear"))
    }

    /**
     * Toggles one style and clears all others. With styles 5 and 7 where 7 is chosen,
     * `selectStyle(5)` chooses 5, sets the style id to 5 and sends 5's title. Calling it again
     * cancels: the style id becomes -1 and "cancel" is sent. An unknown id clears every style,
     * leaves the style id unchanged and sends "".
     */
    fun selectStyle(id: Int) {
        val catIndex = categoryIndexLive.value ?: 0
        val subIndex = subCategoryIndexLive.value ?: 0
        val data = categoryListSource.value?.get(catIndex)?.subCategoryList?.get(subIndex)
        var msg = ""
        data?.styleList?.forEach { style ->
            if (style.id == id) {
                if (style.isChoose == true) {
                    style.isChoose = false
                    styleIdSource.value = -1
                    msg = "cancel"
                } else {
                    style.isChoose = true
                    styleIdSource.value = id
                    msg = style.title ?: ""
                }
            } else {
                style.isChoose = false
            }
        }
        styleMessageSource.setValue(Event(msg))
    }

    /**
     * Unlike `selectCategory`, this keeps the subcategory index for non-zero positions, so the new
     * category's subcategory list must be long enough for that index.
     */
    fun changeCategory(position: Int) {
        val previousCategoryIndex = categoryIndexLive.value

        if (position == 0) {
            // 获取之前的 catIndex, subIndex
            val prevSub = subCategoryIndexLive.value

            // Leaving any selection other than (0, 0) clears entered flags across all categories
            // and resets the subcategory to 0. Staying at (0, 0) just marks it entered again.
            if (!(previousCategoryIndex == 0 && prevSub == 0)) {
                clearAllEntered()
                subCategoryIndexSource.value = 0
            } else {
                categories.value?.get(0)?.subCategoryList?.get(0)?.setEntered(true)
            }
        }

        categoryIndexSource.value = position
        categoryIndexLive.value?.let { catIdx ->
            val categoryList = categories.value
            categoryList?.let { categoryArray ->
                val category = categoryArray[catIdx]
                category?.subCategoryList?.let { subCategoryList ->
                    subCategoryIndexLive.value?.let { subIdx ->
                        subCategoryList[subIdx]?.setEntered(true)
                    }
                    subCategoriesSource.setValue(subCategoryList)
                }
            }
            // Any chosen style id is dropped after a category switch.
            styleIdSource.value = -1
        }
    }

    /**
     * Moves the entered flag within the current category and resets the style id. An out-of-range
     * `position` does nothing, and no list or selection event is published.
     */
    fun selectSubCategory(position: Int) {
        categories.value?.let { categoryList ->
            categoryIndexLive.value?.let { categoryIndex ->
                if (position < categoryList[categoryIndex]!!.subCategoryList.size) {
                    val subIndex = subCategoryIndexLive.value
                    if (subIndex != null) {
                        categoryList[categoryIndex]!!.subCategoryList?.get(subIndex)?.setEntered(false)
                    } else {
                        // 此 lambda 只被建立，未被呼叫
                        { categoryList[categoryIndex]!!.subCategoryList?.forEach { it.setEntered(false) } }
                    }
                    categoryList[categoryIndex]!!.subCategoryList?.get(position)?.setEntered(true)
                    subCategoryIndexSource.value = position
                    styleIdSource.value = -1
                }
            }
        }
    }

    /** Sub category select control **/

    fun changeSubCategory(position: Int) {
        // Flags a category change for callers that read `isCategoryChanged`.
        categoryChanged = true

        val currentCategoryIndex: Int = categoryIndexLive.value ?: 0
        val categoryData = categories.value?.get(currentCategoryIndex)?.subCategoryList
        val currentSubIndex: Int = subCategoryIndexLive.value ?: 0
        categoryData?.get(currentSubIndex)?.setEntered(false)

        // The target is category `selectedIndex`, not necessarily the current one.
        val selectedCategoryData = categories.value?.get(selectedIndex)?.subCategoryList
        selectedCategoryData?.get(position)?.setEntered(true)

        subCategoriesSource.setValue(categories.value?.get(selectedIndex)?.subCategoryList)

        // Analytics runs after the indices are updated, so it sees the new category. A
        // screen view is logged only when the target category differs from a previous category
        // other than 0. Otherwise the current screen becomes the default.
        val catIndex = categoryIndexLive.value

        categoryIndexSource.value = selectedIndex
        subCategoryIndexSource.value = position

        if (catIndex != null) {
            if (selectedIndex != catIndex && catIndex != 0) {
                trackScreenName()
                trackScreenView()
            } else {
                AnalyticsTracker.defaultScreen = AnalyticsTracker.currentScreen
            }
        }

        selectionEventSource.value = Event(Pair(selectedIndex, position))
    }

    fun trackScreenName() {
        // Category 0 maps to the "all content" name. Subcategory 0 of a category titled "News"
        // gives "內容/分類/News/所有". Otherwise the subcategory title is appended.
        when {
            categoryIndexLive.value == 0 -> AnalyticsTracker.defaultScreen = "內容/分類/全部內容"
            subCategoryIndexLive.value == 0 -> AnalyticsTracker.defaultScreen = "內容/分類/" + getCategoryTitle() + "/所有"
            else -> AnalyticsTracker.defaultScreen = "內容/分類/" + getCategoryTitle() + "/" + getSelectedSubCategoryTitle()
        }
    }

    private fun clearAllEntered() {
        categories.value?.let { categoryList ->
            for (category in categoryList) {
                // `!!` throws NullPointerException if any category entry is null.
                category!!.subCategoryList.forEach { subCategory ->
                    subCategory.setEntered(false)
                }
            }
        }
    }

    companion object
}
