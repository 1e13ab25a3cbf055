/*
 * A data holder read and written by DecryptMediaJsonAdapter, with all three fields required.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DecryptMedia(
    val id: Int,
    val url: String,
    val cookie: MediaCookie
)
