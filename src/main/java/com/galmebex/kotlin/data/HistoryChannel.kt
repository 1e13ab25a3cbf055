/*
 * Channel entry of a history list with its episodes, Java-serializable and mapped to snake_case
 * JSON keys, with tap_from defaulting to "2C" when absent.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class HistoryChannel(
    @Json(name = "channel_id")
    val id: Int,
    @Json(name = "channel_title")
    val title: String,
    @Json(name = "channel_image")
    val coverImage: String,
    @Json(name = "tap_from")
    val homeType: String = "2C",
    @Json(name = "episodes")
    val episodes: List<HistoryEpisode>
) : Serializable
