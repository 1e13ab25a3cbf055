package app.coupon2

import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.ConsumeProduct
import java.io.Serializable

/**
 * cardStatus is the only mutable field; it can change after construction while every other field
 * stays fixed.
 */
data class Coupon(
    val id: Int,
    val type: CouponType,
    val number: String,
    val title: String,
    val points: Int,
    val channelType: ChannelType?,
    val isBreakLowestPrice: Boolean?,
    val enterDate: String?,
    val startTime: String,
    val endDate: String,
    val extensionTime: String?,
    val channel: Channel?,
    val giftCustomer: GiftCustomer?,
    val receiveCustomer: CouponReceiveCustomer?,
    val consumeProduct: ConsumeProduct?,
    var cardStatus: CardStatus
) : Serializable {
    /** The title of the channel the coupon is for; "" when it is valid for every channel. */
    val channelTitle: String
        get() = channel?.title ?: ""

    /** The id of the channel the coupon is for; -1 when it is valid for every channel. */
    val channelId: Int
        get() = channel?.id ?: -1

    /** How many coupons this entry stands for: each coupon carries one serial number. */
    val quantity: Int
        get() = 1
}
