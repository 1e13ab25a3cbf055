/*
 * Supplies the banner ViewPager with one ImageView per page, laid out as N real banners between a
 * copy of the last at page 0 and a copy of the first at page N+1. toRealPosition maps each page to
 * its list index, used both for loading images and for currentPosition.
 */
package app.home

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.galmebex.jinfm.R
import com.galmebex.kotlin.data.Banner

class BannerPagerAdapter(private val imageList: List<Banner>) : PagerAdapter() {

    /**
     * Real list index of the page the pager last set as primary.
     */
    var currentPosition = 0
        private set

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount(): Int {
        // 頭尾各多一張循環頁
        if (imageList.isEmpty()){
            return 0
        }else{
            return imageList.size+2
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val realPosition = toRealPosition(position)
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        if (imageList.isNotEmpty()) {
            // Tries the cache only (OFFLINE) as a 920x368 RGB_565 bitmap, the same 2.5:1 ratio as
            // the banner area; on a miss, onError loads it again with network allowed, without the
            // resize, and with the poster as placeholder and error image.
            Picasso.get()
                    .load(imageList[realPosition].imgBanner)
                    .config(Bitmap.Config.RGB_565)
                    .resize(920, 368)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {}
                        override fun onError(e: Exception) {
                            Picasso.get()
                                    .load(imageList[realPosition].imgBanner)
                                    .placeholder(R.drawable.image_poster)
                                    .error(R.drawable.image_poster)
                                    .into(imageView)
                        }
                    })
        } else {
            Picasso.get().load(R.drawable.image_poster).into(imageView)
        }
        container.addView(imageView)
        return imageView
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        currentPosition = toRealPosition(position)
    }

    private val realCount: Int
        get() = if (imageList.isEmpty()) {
            0
        } else imageList.size

    // 第 0 頁對應最後一張，第 N+1 頁對應第一張
    private fun toRealPosition(position: Int): Int {
        if (position == 0) {
            return realCount - 1
        }
        // With 3 banners: page 0 gives 2, page 4 gives 0, page 2 gives 1.
        return if (position == realCount + 1) {
            0
        } else position - 1
    }
}
