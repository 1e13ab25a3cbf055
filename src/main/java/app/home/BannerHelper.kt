/*
 * Builds the home banner carousel and sizes, shows or hides the home screen's category, style and
 * channel views. setupBanner installs an adapter with a wrap-around copy at each end and a page
 * listener that moves back onto the real pages, then starts or stops auto-scroll. Auto-scroll
 * state lives in autoScrollFlags, where each pager maps to the BooleanRef its background loop
 * polls. Starting again turns the old ref off before storing a fresh one, and attach and detach
 * events stop and restart the loop. The update methods forward a list only when the RecyclerView
 * already holds the expected adapter type.
 */
package app.home

import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import category.viewmodel.CategoryViewModel
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.galmebex.jinfm.model.Category
import com.galmebex.jinfm.model.SubCategory
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.kotlin.data.Banner
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Style
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref

/**
 * 輪播 + 分類選單 + 頻道內容 的建構與互動。
 */
object BannerHelper {


    // Current loop flag per pager; a null value means auto-scroll is not wanted for that pager.
    private val autoScrollFlags = WeakHashMap<ViewPager, Ref.BooleanRef?>()

    /**
     * The attach listener is registered only the first time a pager appears in the map, so
     * repeated calls don't stack listeners; a key stored with a null value also counts as present.
     */
    private fun startAutoScroll(bannerViewPager: ViewPager, imageViewPager: ViewPager) {
        if (autoScrollFlags[bannerViewPager] == null && !autoScrollFlags.containsKey(bannerViewPager)) {
            bannerViewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Restarts only while the entry holds a ref; a null entry, stored when the
                    // banner has one image or fewer, keeps scrolling stopped.
                    if (autoScrollFlags[bannerViewPager] != null) startAutoScroll(bannerViewPager, imageViewPager)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    // The loop thread sees false after its current sleep and exits, so one more
                    // page advance can still be posted after detaching.
                    autoScrollFlags[bannerViewPager]?.element = false
                }
            })
        }
        // Turns off any loop started earlier for this pager before its ref is replaced, so the
        // earlier loop exits after its current sleep instead of running alongside the new one.
        autoScrollFlags[bannerViewPager]?.element = false
        val keepScrolling = Ref.BooleanRef()
        autoScrollFlags[bannerViewPager] = keepScrolling
        // When detached, the ref is stored but left false; onViewAttachedToWindow later calls back
        // in and starts the thread.
        if (!bannerViewPager.isAttachedToWindow) return
        keepScrolling.element = true
        Thread { autoScrollLoop(keepScrolling, imageViewPager, bannerViewPager) }.start()
    }

    private fun autoScrollLoop(keepScrolling: Ref.BooleanRef, imageViewPager: ViewPager, bannerViewPager: ViewPager) {
        while (keepScrolling.element) {
            // Waits 5 seconds off the UI thread, then posts the page change to the UI thread,
            // since the ViewPager must be changed there; the context is cast to MainActivity to
            // reach runOnUiThread.
            Thread.sleep(5000)
            (imageViewPager.context as MainActivity).runOnUiThread {
                advancePage(imageViewPager, bannerViewPager)
            }
        }
    }

    private fun advancePage(imageViewPager: ViewPager, bannerViewPager: ViewPager) {
        val curPage = imageViewPager.currentItem
        // The count includes both wrap-around copies, so with 3 banners lastPage is 4; being there
        // sends the pager to 0, otherwise it moves one page right and setupBanner's listener
        // handles landing on a copy page.
        val lastPage = bannerViewPager.adapter!!.count - 1

        if (curPage == lastPage) {
            imageViewPager.currentItem = 0
        } else {
            imageViewPager.currentItem = imageViewPager.currentItem + 1
        }
    }

    /** 依螢幕寬度設定輪播區高度（寬度 / 2.5）與下方指示點高度（輪播區 / 10） */
    @JvmStatic
    fun setBannerHeights(bannerViewPagerLayout: RelativeLayout, llTab: TabLayout) {
        val displayMetrics = Resources.getSystem().displayMetrics
        // On a 1080 px wide screen the banner is 432 px high and the tab strip 43 px;
        // Resources.getSystem() gives the whole display's metrics, not the activity window's.
        val height = displayMetrics.widthPixels / 2.5
        bannerViewPagerLayout.layoutParams.height = height.toInt()
        llTab.layoutParams.height = (height / 10).toInt()
    }

    @JvmStatic
    fun bindTabLayout(tlProgram: TabLayout, bannerViewPager: ViewPager) {
        tlProgram.setupWithViewPager(bannerViewPager)
    }

    /** 設定輪播並啟動無限自動捲動（頭尾各加一張循環頁：1..N 是真實 banner，0/N+1 是首尾複製） */
    @JvmStatic
    fun setupBanner(bannerViewPager: ViewPager, imageList: List<Banner>) {
        // The real page to jump to once scrolling settles, or -1 when none is pending; a Ref so
        // the listener can change it.
        val targetPosition = Ref.IntRef()
        targetPosition.element = -1

        bannerViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Jumping only at SCROLL_STATE_IDLE lets the slide onto a copy page finish before
                // the switch to its real twin.
                if (state == ViewPager.SCROLL_STATE_IDLE && targetPosition.element >= 0) {
                    bannerViewPager.currentItem = targetPosition.element
                    targetPosition.element = -1
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // With 3 banners, landing on page 0 (copy of the last) queues page 3, and landing
                // on page 4 (copy of the first) queues page 1.
                if (position == 0) {
                    targetPosition.element = imageList.size
                } else if (position == imageList.size + 1) {
                    targetPosition.element = 1
                }
            }
        })

        // One banner or none needs no scrolling; if a loop was set up before, storing null stops
        // it and keeps the attach listener from restarting it.
        if (imageList.size > 1) {
            startAutoScroll(bannerViewPager, bannerViewPager)
        } else if (autoScrollFlags.containsKey(bannerViewPager)) {
            autoScrollFlags.put(bannerViewPager, null)?.element = false
        }

        bannerViewPager.adapter = BannerPagerAdapter(imageList)
        // Page 1 is the first real banner, so the user can swipe back onto the wrap-around copy at
        // once.
        bannerViewPager.currentItem = 1
    }


    @JvmStatic
    fun updateMainCategoryEntries(rvCategoryEntry: RecyclerView, list: List<Category>) {
        // In this and the next two methods the list is dropped when the adapter is missing or of
        // another type.
        val adapter = rvCategoryEntry.adapter
        if (adapter is MainCategoryEntryAdapter) {
            adapter.updateEntries(list)
        }
    }

    @JvmStatic
    fun updateMainCategoryContent(rvCategoryContent: RecyclerView, list: List<SubCategory>) {
        val adapter = rvCategoryContent.adapter
        if (adapter is MainCategoryContentAdapter) {
            adapter.loadSubCategory(list, -1)
        }
    }

    @JvmStatic
    fun updateMainCategoryContentAt(rvCategoryContent: RecyclerView, list: List<SubCategory>, position: Int) {
        val adapter = rvCategoryContent.adapter
        if (adapter is MainCategoryContentAdapter) {
            adapter.loadSubCategory(list, position)
        }
    }

    @JvmStatic
    fun setClassSquareVisibility(classSquareLayout: RelativeLayout, channel: Channel, categoryViewModel: CategoryViewModel?) {
        // Starts true when there is no view model, so the square then always shows; otherwise it
        // becomes true only when one of the channel's styles has the selected style id.
        var isSelectedInChannelList = categoryViewModel == null
        run {
            if (categoryViewModel != null) {
                if (channel.styles != null) {
                    for (i in channel.styles.indices) {
                        val styleId = channel.styles[i].id
                        val selectedId = categoryViewModel.styleIdLive.value
                        if (selectedId != null && styleId == selectedId) {
                            isSelectedInChannelList = true
                            break
                        }
                    }
                }
            }
        }
        val selectedStyleIdLive = categoryViewModel?.styleIdLive?.value
        // Hidden only when a view model exists, no style matches and the selected id is not -1
        // (null included); for example, selected 7 with style ids 3 and 5 hides it, while selected
        // -1 shows it.
        if ((categoryViewModel == null || selectedStyleIdLive == null || selectedStyleIdLive != -1) && !isSelectedInChannelList) {
            classSquareLayout.visibility = View.GONE
            // A 0x0 size as well as GONE so the list item takes no space; the margins set below
            // are raw pixels.
            classSquareLayout.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else {
            classSquareLayout.visibility = View.VISIBLE
            val squareLayoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            squareLayoutParams.setMargins(48, 32, 48, 0)
            classSquareLayout.layoutParams = squareLayoutParams
        }
    }

    @JvmStatic
    fun setConstraintVisibility(constraintLayout: ConstraintLayout, visibility: Int) {
        // Any value other than View.VISIBLE hides the layout and sizes it 0x0.
        if (visibility == View.VISIBLE) {
            constraintLayout.visibility = View.VISIBLE
            val constraintLayoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // Margins are pixels, not dp.
            constraintLayoutParams.setMargins(8, 0, 8, 0)
            constraintLayout.layoutParams = constraintLayoutParams
        } else {
            constraintLayout.visibility = View.GONE
            constraintLayout.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        }
    }

    @JvmStatic
    fun setCardElevationCompat(cardView: MaterialCardView, hasElevation: Boolean) {
        // Below API 26 the elevation is forced to 0; on newer versions the card is left as it is.
        if (Build.VERSION.SDK_INT < 26) {
            cardView.cardElevation = 0f
        }
    }

    /** 風格清單變動時更新 StyleAdapter。 */
    @JvmStatic
    fun updateStyleItems(categoryRecyclerView: RecyclerView, list: List<Style>) {
        val adapter = categoryRecyclerView.adapter
        if (adapter is StyleAdapter) {
            adapter.submitList(list)
        }
    }

}
