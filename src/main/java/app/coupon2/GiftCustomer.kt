/*
 * Serializable gift-customer record; nickname and message may be null.
 */
package app.coupon2

data class GiftCustomer(
    val id: String,
    val account: String,
    val nickname: String?,
    val message: String?,
) : java.io.Serializable
