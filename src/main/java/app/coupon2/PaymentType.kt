package app.coupon2

/**
 * How an order was paid; its value is the payment_type of the orders API.
 */
enum class PaymentType(private val type: Int) {
    UN_PAYMENT(0), // 未付款
    CREDIT_CARD(1), // 信用卡
    GOOGLE_PAY(2),
    APPLE_PAY(3),
    LINE_PAY(4);

    fun getType(): Int = type
}
