/*
 * Holds one in-app purchase price entry that Moshi reads and writes through a generated adapter,
 * with JSON key payment_id mapped to paymentId and defaults of TWD for currency and an empty
 * period.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IabPriceItem(
    val id: Int,
    val title: String,
    @Json(name = "payment_id") val paymentId: String,
    var points: Int,
    var currency: String? = "TWD",
    val period: String? = "", // 訂閱週期
    val productType: Int
) {
    constructor(id: Int,
                title: String,
                @Json(name = "payment_id") paymentId: String,
                points: Int,
                currency: String?) : this(id, title, paymentId, points, currency, "", 0)

    /**
     * Unlike the primary defaults, this overload sets currency to an empty string rather than TWD.
     */
    constructor(id: Int,
                title: String,
                @Json(name = "payment_id") paymentId: String,
                points: Int,
                period: String?,
                productType: Int) : this(id, title, paymentId, points, "", period, productType)
}
