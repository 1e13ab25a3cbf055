/*
 * OrderItemJsonAdapter reads a list of these from the webOrderdetail key; every field is non-null
 * and has no default.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderWebDetail(
    val createdAt: String,
    val title: String,
    val pointsPayment: Int,
    val pointsPromote: Int,
    val orderNumber: String,
    val statusCode: Int
)
