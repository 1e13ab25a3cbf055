/*
 * Describes a purchase, transaction or item as analytics parameters. toBundle maps each of the
 * seventeen fields to a fixed key and passes the map through filterValid before it becomes a
 * Bundle.
 */
package app.analytics

import android.os.Bundle

data class GaItem @JvmOverloads constructor(
    private val transactionId: String? = "",
    private val affiliation: String? = "",
    private val paymentType: String? = "",
    private val currency: String? = "",
    private val value: Int? = -1,
    private val response: String? = "",
    private val itemId: String? = "",
    private val itemName: String? = "",
    private val itemBrand: String? = "",
    private val itemCategory: String? = "",
    private val itemCategory2: String? = "",
    private val itemCategory3: String? = "",
    private val coupon: String? = "",
    private val discount: Int? = -1,
    private val price: Int? = -1,
    private val sellingPrice: Int? = -1,
    private val quantity: Int? = -1,
) {
    fun toBundle(): Bundle {
        // Int and String values share one map, so its value type is Any?. Numbers and text then go
        // through the same filterValid and Bundle conversion.
        return (
            mapOf(
                "transaction_id" to transactionId,
                "affiliation" to affiliation,
                "payment_type" to paymentType,
                "currency" to currency,
                "value" to value,
                "response" to response,
                "item_id" to itemId,
                "item_name" to itemName,
                "item_brand" to itemBrand,
                "item_category" to itemCategory,
                "item_category2" to itemCategory2,
                "item_category3" to itemCategory3,
                "coupon" to coupon,
                "discount" to discount,
                "price" to price,
                "selling_price" to sellingPrice,
                "quantity" to quantity,
            )
        ).filterValid().toBundle()
    }
}
