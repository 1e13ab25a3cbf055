/*
 * Holds the area list and three optional promo banners, with absent values defaulting to an empty
 * list or null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true,

    )
data class Areas(
    val area: List<Area> = emptyList(),
    val aboutPromoBanner: PromoBanner? = null,
    val informationPromoBanner: PromoBanner? = null,
    val purchasePromoBanner: PromoBanner? = null
)
