/*
 * Announcement record with body text, overview, a start time kept as a raw string, and a nested
 * category mapped from snake_case keys.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Announcements(
        val id: Int,
        val title: String,
        val content: String,
        val overview: String,
        @Json(name = "starts_at") val startAt: String,
        @Json(name = "announcement_category")val announcementCategory: AnnouncementCategory
) : Serializable
