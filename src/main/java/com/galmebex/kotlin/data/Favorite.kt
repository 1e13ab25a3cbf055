package com.galmebex.kotlin.data

import app.coupon2.CollectionType
import com.squareup.moshi.JsonClass

/*
* 收藏
* */
@JsonClass(generateAdapter = true)
data class Favorite(
    val id: Int,
    val channelId: Int=0,
    val source: String?="",
    val isPurchase: Int? = 0,
    val createdAt: Int? = 0,
    val updatedAt: Int? = 0,
    val collectionType: CollectionType? = CollectionType.Favorite
)
