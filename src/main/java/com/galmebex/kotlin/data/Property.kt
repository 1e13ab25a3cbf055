/*
 * Groups four nullable, mutable lists read through Moshi codegen; each one defaults to an empty
 * list.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Property(
  var channels: List<Channel>? = emptyList(),
  var episodes: List<Episode>? = emptyList(),
  var subscriptions: List<Subscription>? = emptyList(),
  var rentals: List<Rental>? = emptyList(),
) : Serializable
