/*
 * Immutable outcome record that requires a transaction id and info code; points and coupon status
 * default to zero.
 */
package payment.result

data class PurchaseVerifyResult(
    val result: String,
    val description: String,
    val customerId: String? = "",
    val totalPoints: Int? = 0,
    val transactionId: String,
    val serialId: String? = "",
    val infoCode: Int,
    val couponStatusCode: Int? = 0
)
