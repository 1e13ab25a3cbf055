package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 商品訂購記錄
 *
 * @property id 商品Id
 * @property clientAsset 商品資料
 */
@JsonClass(generateAdapter = true)
data class BorrowRecord(
    val id: Int = 0,
    @Json(name = "client_asset") val clientAsset: ClientAsset
) : Serializable
