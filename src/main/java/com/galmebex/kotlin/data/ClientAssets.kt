/*
 * Holds a channel asset's copy total and borrow record count. It has no defaults, so each of the
 * four keys is required.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ClientAssets(
    @Json(name = "id") val id: Int,
    @Json(name = "channel_id") val channelId: Int,
    @Json(name = "total_copy") val totalCopy: Int,
    @Json(name = "borrow_records_count") val borrowRecordCount: Int
) : Serializable
