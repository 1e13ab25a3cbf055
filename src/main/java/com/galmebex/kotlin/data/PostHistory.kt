/*
 * A Moshi and Java-serializable history record; channelId and episodeId have no defaults and must
 * be supplied, while the other three fall back when their key is absent.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PostHistory(
  @Json(name = "channel_id")
  val channelId: Int,
  @Json(name = "episode_id")
  val episodeId: Int,
  @Json(name = "episode_position")
  val timePosition: Int = 0,
  @Json(name = "tap_from")
  val homeType: String = "2C",
  @Json(name = "system_time")
  val systemTime: Int = 0
) : Serializable
