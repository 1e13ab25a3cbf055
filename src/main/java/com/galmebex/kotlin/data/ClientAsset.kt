/*
 * Describes one asset in a channel: id, start and end times kept as strings, title, cover image
 * and grouping, with each field mapped to its JSON key.
 */
package com.galmebex.kotlin.data

import app.coupon2.GroupingType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * With a default on every parameter, the adapter can fill absent keys, and grouping falls back to
 * AUDIO.
 */
@JsonClass(generateAdapter = true)
data class ClientAsset(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "channel_id") val channelId: Int = 0,
    @Json(name = "starts_at") val startAt: String = "",
    @Json(name = "ends_at") val endAt: String = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "imgCover") val imgCover: String = "",
    @Json(name = "grouping") val grouping: GroupingType = GroupingType.AUDIO
) : Serializable
