/*
 * Maps analytics event types to the label text sent as the cat_2 category value. Parameterless
 * events get a fixed string, and home and service events derive theirs from a homeType prefix; the
 * functions are independent and hold no state.
 */
package app.analytics

/**
 * Returns the fixed label for each parameterless event; HomeEvent, ServiceEvent and CustomEvent
 * fall to the else branch and yield an empty string, so their labels must come from getHomeLabel
 * or joinKeyValue instead.
 */
fun getCategoryLabel(cat2: GaCat.Event): String = when (cat2) {
    is GaCat.Event.SearchEvent -> "0,搜尋"
    is GaCat.Event.AnnounceEvent -> "0,通知"
    is GaCat.Event.CateAllEvent -> "0,全部內容"
    is GaCat.Event.CateListEvent -> "0,分類清單"
    is GaCat.Event.CouponSelectEvent -> "0,選擇紅包"
    is GaCat.Event.RecentListEvent -> "0,閱聽紀錄"
    is GaCat.Event.MyListenPurchaseEvent -> "0,我的聽單 - 購買"
    is GaCat.Event.MyListenRentalEvent -> "0,我的聽單 - 租借"
    is GaCat.Event.MyListenSubscribeEvent -> "0,我的聽單 - 訂閱"
    is GaCat.Event.MyListenFavoriteEvent -> "0,我的聽單 - 收藏"
    is GaCat.Event.OrderEvent -> "0,訂閱方案"
    is GaCat.Event.MemberEvent -> "0,會員"
    is GaCat.Event.MineEvent -> "0,主頁"
    is GaCat.Event.DownloadManageEvent -> "0,下載管理"
    is GaCat.Event.TransactionEvent -> "0,交易紀錄"
    is GaCat.Event.SubscriptionHistoryEvent -> "0,訂閱項目"
    is GaCat.Event.CouponEvent -> "0,紅包"
    is GaCat.Event.DeviceListEvent -> "0,裝置管理"
    is GaCat.Event.SettingEvent -> "0,設定"
    is GaCat.Event.AudioEvent -> "0,音頻 player"
    is GaCat.Event.VideoEvent -> "0,影片 player"
    is GaCat.Event.PointPurchaseEvent -> "0,加值點數"
    is GaCat.Event.ChannelPurchaseEvent -> "0,兌換課程"
    is GaCat.Event.GppPurchaseEvent -> "0,GPP"
    is GaCat.Event.InAppBrowserEvent -> "in App browser"
    else -> ""
}

/**
 * The event type selects the branch and the case-sensitive homeType prefix selects the text: a
 * HomeEvent with "2B01" gives "0,主頁", a ServiceEvent with "2P01" gives "0,服務資訊", and any other
 * event or prefix gives "".
 */
fun getHomeLabel(homeType: String, cat2: GaCat.Event): String {
    return if (cat2 is GaCat.Event.HomeEvent) {
        if (homeType.startsWith("2B")) "0,主頁" else "0,首頁"
    } else if (cat2 is GaCat.Event.ServiceEvent) {
        if (homeType.startsWith("2B")) "0,服務使用說明"
        else if (homeType.startsWith("2P")) "0,服務資訊"
        else ""
    } else {
        ""
    }
}

/**
 * Neither part is escaped, so key "a" with value "b,c" gives "a,b,c".
 */
fun joinKeyValue(key: String, value: String): String = "$key,$value"
