package app.coupon2

import app.common.isPast
import com.galmebex.kotlin.data.ConsumeProduct

/**
 * The card status of a coupon: used once consumed; otherwise expired once its end (or its
 * extension end, when extended) has passed; each with the extension variant when an extension
 * date exists.
 */
object CouponStatusFactory {

    @JvmStatic
    fun create(consumeProduct: ConsumeProduct?, couponExtension: String?, couponEnd: String?): CardStatus {
        val extended = !couponExtension.isNullOrEmpty()
        if (consumeProduct != null) {
            return if (extended) CardStatus.USED_AND_EXTENSION else CardStatus.USED
        }
        val end = if (extended) couponExtension else couponEnd
        val expired = !end.isNullOrEmpty() && try {
            isPast(end)
        } catch (e: Exception) {
            false
        }
        return when {
            expired && extended -> CardStatus.EXPIRED_AND_EXTENSION
            expired -> CardStatus.EXPIRED
            extended -> CardStatus.EXTENSION
            else -> CardStatus.NORMAL
        }
    }
}
