/*
 * Episode entry with playback position and length, Java-serializable and mapped to JSON keys.
 * episode_length, format and system_time may be absent, taking 0, MediaType2.EPISODE.value and 0.
 */
package com.galmebex.kotlin.data

import app.coupon2.MediaType2
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class HistoryEpisode(
    @Json(name = "episode_id")
    val id: Int,
    @Json(name = "episode_title")
    val title: String,
    @Json(name = "episode_length")
    val timeLength: Int? = 0,
    @Json(name = "format")
    val formatType: Int = MediaType2.EPISODE.value,
    @Json(name = "episode_position")
    val timePosition: Int,
    @Json(name = "system_time")
    val systemTime: Int = 0
) : Serializable
