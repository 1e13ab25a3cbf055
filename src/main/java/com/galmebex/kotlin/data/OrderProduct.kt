/*
 * An order's product; Moshi reads it through OrderProductJsonAdapter.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderProduct(
    val id: Int,
    val productType: Int,
    val episodePoints: Int? = 0,
    val subscriptionPeriod: String? = ""
)
