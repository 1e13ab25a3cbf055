/*
 * Moshi model in which every property has a default, so absent keys become 0, empty strings,
 * false, a new Author or an empty list. JSON keys are the property names, except own and trial.
 * Properties marked ignore are never read or written and keep their defaults.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PlayerInfo(
    val id: Int = 0,

    val title: String = "",

    val subtitle: String = "",

    val imgCover: String = "",

    @Json(name = "own")
    var isOwn: Boolean = false,

    val publishedTime: String = "",

    @Json(name = "trial")
    val isTrial: Boolean = false,

    val author: Author = Author(),

    var episodes: List<Episode> = emptyList(),

    @Json(ignore = true)
    var downloadedCount: Int = 0,

    @Json(ignore = true)
    var nonAudioEpisodeCount: Int = 0,

    @Json(ignore = true)
    var homeType: String = "2C",

    @Json(ignore = true)
    var isTrialPlayback: Boolean = false,

    @Json(ignore = true)
    var isRentalOpened: Boolean = false
): Serializable
