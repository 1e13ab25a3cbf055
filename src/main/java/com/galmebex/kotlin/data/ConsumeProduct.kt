/*
 * A serializable data holder whose JSON key created_at maps to createdAt; channel may be null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ConsumeProduct(val id: String,
                          @Json(name = "created_at") val createdAt: String,
                          val channel: Channel?) : java.io.Serializable
