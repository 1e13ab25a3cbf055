/*
 * Moshi model read from latest_sync_time and play_history. syncTime falls back to 0 only when its
 * key is absent, and an explicit JSON null keeps it null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PlayHistory(

    @Json(name = "latest_sync_time")
    val syncTime: Int? = 0,

    @Json(name = "play_history")
    val playHistory: MutableList<HistoryChannel>
): Serializable
