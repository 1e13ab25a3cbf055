/*
 * Holds an order channel's required id and a nullable title that defaults to an empty string.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderChannel(
    val id: Int,
    val title: String? = ""
)
