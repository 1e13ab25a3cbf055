/*
 * Episode record with required id and title strings, handled by OrderEpisodesJsonAdapter.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderEpisodes(val id: String,
                         val title: String)
