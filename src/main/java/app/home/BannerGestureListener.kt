/*
 * Turns a confirmed single tap into a click on the banner now shown: the adapter, which must be a
 * BannerPagerAdapter, gives currentPosition as the index into imageList, and the tap is consumed.
 */
package app.home

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import category.viewmodel.CategoryViewModel
import com.galmebex.kotlin.data.Banner

abstract class BannerGestureListener(
    private val viewModel: CategoryViewModel,
    private val imageList: List<Banner>,
    private val bannerAdapter: PagerAdapter
) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        viewModel.onBannerClick(imageList[(bannerAdapter as BannerPagerAdapter).currentPosition])
        return true
    }
}
