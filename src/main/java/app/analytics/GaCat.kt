/*
 * Holds an analytics category of up to four levels and turns it into a Bundle of cat_* parameters.
 * The section's catName becomes cat_1, the Event resolves to the cat_2 label through the top-level
 * label functions, and the optional subcategory and extra category become cat_3 and cat_4, with
 * null sent as an empty string. toBundle also builds a "cat" path joining cat_0 through cat_3 with
 * " > ", while cat_4 appears only as its own parameter.
 */
package app.analytics

import android.os.Bundle
import androidx.core.os.bundleOf

class GaCat @JvmOverloads constructor(
    val cat1: AppSection,
    val cat2: Event,
    private val subCategory: String? = null,
    private val extraCategory: String? = null
) {

    /**
     * catName is the string sent as cat_1.
     */
    enum class AppSection(val catName: String) {
        AppOther("app_other"),
        AppStore("app_store"),
        AppMine("app_mine"),
        AppSubscribe("app_subscribe"),
        AppLibrary("app_library"),
        AppPlayer("app_player")
    }

    /**
     * Each subtype decides how cat_2 is built in toBundle: the three classes carry data used to
     * compute the label, and the objects map to fixed labels.
     */
    sealed class Event {
        class HomeEvent(val homeType: String) : Event()
        class ServiceEvent(val homeType: String) : Event()
        /**
         * Sent as joinKeyValue(key, value), bypassing the fixed label table.
         */
        class CustomEvent(val key: String, val value: String) : Event()

        data object SearchEvent : Event()                       // value: 0,搜尋
        data object AnnounceEvent : Event()                     // value: 0,通知
        data object CateAllEvent : Event()                      // value: 0,全部內容
        data object CateListEvent : Event()                     // value: 0,分類清單
        data object CouponSelectEvent : Event()                 // value: 0,選擇紅包
        data object RecentListEvent : Event()                   // value: 0,閱聽紀錄
        data object MyListenPurchaseEvent : Event()             // value: 0,我的聽單 - 購買
        data object MyListenRentalEvent : Event()               // value: 0,我的聽單 - 租借
        data object MyListenSubscribeEvent : Event()            // value: 0,我的聽單 - 訂閱
        data object MyListenFavoriteEvent : Event()             // value: 0,我的聽單 - 收藏
        data object OrderEvent : Event()                        // value: 0,訂閱方案
        data object MemberEvent : Event()                       // value: 0,會員
        data object MineEvent : Event()                         // value: 0,主頁
        data object DownloadManageEvent : Event()               // value: 0,下載管理
        data object TransactionEvent : Event()                  // value: 0,交易紀錄
        data object SubscriptionHistoryEvent : Event()          // value: 0,訂閱項目
        data object CouponEvent : Event()                       // value: 0,紅包
        data object DeviceListEvent : Event()                   // value: 0,裝置管理
        data object SettingEvent : Event()                      // value: 0,設定
        data object AudioEvent : Event()                        // value: 0,音頻 player
        data object VideoEvent : Event()                        // value: 0,影片 player
        data object PointPurchaseEvent : Event()                // value: 0,加值點數
        data object ChannelPurchaseEvent : Event()              // value: 0,兌換課程
        data object GppPurchaseEvent : Event()                  // value: 0,GPP
        data object InAppBrowserEvent : Event()                 // value: in App browser
    }

    /**
     * Sent as cat_0 and used as the first segment of the cat path.
     */
    private val source = "exampleapp"

    fun toBundle(): Bundle {
        // HomeEvent and ServiceEvent must be matched before the else branch, because
        // getCategoryLabel returns "" for them.
        val categoryLabel = when (cat2) {
            is Event.HomeEvent -> getHomeLabel(cat2.homeType, cat2)
            is Event.ServiceEvent -> getHomeLabel(cat2.homeType, cat2)
            is Event.CustomEvent -> joinKeyValue(cat2.key, cat2.value)
            else -> getCategoryLabel(cat2)
        }
        val pair1 = "cat_1" to cat1.catName
        val pair2 = "cat_2" to categoryLabel
        // A null subCategory is sent as an empty string rather than left out.
        val pair3 = subCategory?.let { "cat_3" to it } ?: ("cat_3" to "")
        // Entries are inserted cat_0 to cat_3 in order, and filterValid decides which of them
        // reach the cat path.
        val catJoinedMap = mutableMapOf(
            "cat_0" to source,
            pair1, pair2, pair3
        ).filterValid()
        val contentGroup: Pair<String, String> = "content_group" to "範例頻道_channel_Android"
        // Joins the kept values with " > "; for example AppStore with SearchEvent and subCategory
        // "x", if every entry is kept, gives "exampleapp > app_store > 0,搜尋 > x", and anything
        // past four values would be cut and replaced by "...".
        val cat: Pair<String, String> = "cat" to catJoinedMap.values.joinToString(" > ", limit = 4)
        // Built the same way as pair3; this copy is the one that goes into the bundle.
        val cat3: Pair<String, String> = subCategory?.let { "cat_3" to it } ?: ("cat_3" to "")
        val cat4: Pair<String, String> = extraCategory?.let { "cat_4" to it } ?: ("cat_4" to "")
        // The bundle always holds seven keys, content_group, cat and cat_0 through cat_4, whatever
        // filterValid removed from the path.
        return bundleOf(
            contentGroup, cat,
            "cat_0" to source,
            pair1, pair2, cat3, cat4,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GaCat) return false
        if (cat1 != other.cat1) return false
        // HomeEvent, ServiceEvent and CustomEvent are plain classes that don't override equals, so
        // two GaCat built with separate but identical instances of them compare unequal, while the
        // data objects are singletons and always match.
        if (cat2 != other.cat2) return false
        if (subCategory != other.subCategory) return false
        if (extraCategory != other.extraCategory) return false
        return true
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, treating null as 0, so
     * equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = cat1.hashCode()
        result = 31 * result + cat2.hashCode()
        result = 31 * result + (subCategory?.hashCode() ?: 0)
        result = 31 * result + (extraCategory?.hashCode() ?: 0)
        return result
    }

    /**
     * Shows subCategory and extraCategory as cat3 and cat4, matching the bundle keys they are sent
     * under.
     */
    override fun toString(): String {
        return "GaCat(cat1=$cat1, cat2=$cat2, cat3=$subCategory, cat4=$extraCategory)"
    }
}
