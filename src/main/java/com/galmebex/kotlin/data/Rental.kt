/*
 * Holds one rental record read through Moshi codegen. Every property has a default, so any key
 * missing from the JSON falls back to it.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Rental(
  val id: String = "",
  val channelId: Int = 0,
  val startServiceTime: String = "",
  val lastServiceTime: String = "",
  val startLookingTime: String? = "",
  val endLookingTime: String? = "",
  val lookingPeriod: Int = 0,
  val isExpired: Boolean = true,
  val createdAt: String = "",
) : Serializable
