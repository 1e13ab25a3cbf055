/*
 * Immutable coupon record whose JSON form Moshi reads and writes through OrderCouponJsonAdapter.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderCoupon(val id: Int,
                       val number: String,
                       val type: Int,
                       val title: String,
                       val points: Int)
