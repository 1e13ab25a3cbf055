/*
 * Announcement category id and title, read and written through a Moshi-generated JSON adapter.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class AnnouncementCategory(
        val id: Int,
        val title: String
) : Serializable
