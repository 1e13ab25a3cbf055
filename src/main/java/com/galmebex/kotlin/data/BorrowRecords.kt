package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 商品訂購記錄
 *
 * @property borrowRecords 商品記錄列表
 */
@JsonClass(generateAdapter = true)
data class BorrowRecords(
    val borrowRecords: List<BorrowRecord> = emptyList(),
) : Serializable
