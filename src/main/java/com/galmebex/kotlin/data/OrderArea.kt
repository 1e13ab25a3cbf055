/*
 * Holds an order area's required id and a display name that defaults to an empty string.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderArea(
    val id: Int,
    val displayName: String = ""
)
