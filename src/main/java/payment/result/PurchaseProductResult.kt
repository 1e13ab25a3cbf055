/*
 * Immutable outcome record that requires both an info code and a coupon status code, with optional
 * identifiers.
 */
package payment.result

data class PurchaseProductResult(
    val result: String,
    val description: String,
    val customerUid: String? = "",
    val customerPropertiesUid: String? = "",
    val propertiesId: String? = "",
    val channelId: String? = "",
    val infoCode: Int,
    val couponStatusCode: Int
)
