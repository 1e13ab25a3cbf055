/*
 * Immutable outcome record: status text, description and required info code, plus optional
 * identifiers and coupon serial numbers.
 */
package payment.result

import util.ListUtils

data class PresentGiftResult(
    val result: String,
    val description: String,
    val customerUid: String? = "",
    val customerConsumeUid: String? = "",
    val couponExchangeUid: String? = "",
    val channelId: String? = "",
    val infoCode: Int,
    val couponSerialNumbers: List<String>? = ListUtils.emptyList(),
)
