/*
 * Home list entries, each taking its viewType from an id: the first banner's, the first style's or
 * the channel's. BannerItem and StyleItem throw at construction when their list is empty.
 */
package app.home

import com.galmebex.kotlin.data.Banner
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Style

sealed class HomeItem {
    abstract val viewType: Int

    data class BannerItem(val bannerList: List<Banner>) : HomeItem() {
        override val viewType: Int = bannerList[0].id
    }

    data class StyleItem(val styleList: List<Style>) : HomeItem() {
        override val viewType:Int = styleList[0].id
    }

    data class ClassSquareItem(val channel: Channel) : HomeItem(){
        override val viewType:Int = channel.id
    }
}
