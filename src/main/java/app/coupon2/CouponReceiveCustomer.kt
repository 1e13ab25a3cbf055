package app.coupon2

/**
 * The member who received a gifted coupon; built like [GiftCustomer] from "receive_customer".
 */
data class CouponReceiveCustomer(
    val id: String,
    val account: String,
    val nickname: String?,
    val message: String?,
) : java.io.Serializable
