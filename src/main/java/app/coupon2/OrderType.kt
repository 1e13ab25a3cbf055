package app.coupon2

/**
 * Kind of an order in the order history; its value is the order_type of the orders API.
 */
enum class OrderType(private val type: Int) {
    POINT(1), // 購買點數
    PRODUCT(2), // 購買商品
    PRESENT_GIFT(3), // 送禮
    RECEIVE_GIFT(4), // 收禮
    PRODUCT_EPISODE(5), // 單集兌換
    SUBSCRIPTION(6), // 訂閱
    GOOGLE_PLAY_POINT(7), // GPP
    WEBSITE(8); // 外部官網

    fun getType(): Int = type
}
