/*
 * Order record that combines required order identity and status with nullable payment details, a
 * related product, channel, area and coupon, and nested episode and web detail lists.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

/**
 * Only discountStatus and invoices have defaults, so only they may be left out of a constructor
 * call; invoices starts as an empty string but still accepts null.
 */
@JsonClass(generateAdapter = true)
data class OrderItem(val id: String,
                     val orderType: Int,
                     val points: Int,
                     val discountStatus: Boolean =
                         false,
                     val retreatDate: String?,
                     val orderNumber: String,
                     val statusCode: Int,
                     val createdAt: String,
                     val transactionId: String?,
                     val paymentType: Int?,
                     val invoices: String? = "",
    val orderProduct: OrderProduct?,
    val orderChannel: OrderChannel?,
    val orderArea: OrderArea?,
    val orderCoupon: OrderCoupon?,
    val orderEpisodeList: List<OrderEpisodes>?,
    val orderWebDetailList: List<OrderWebDetail>?)
