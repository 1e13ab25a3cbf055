/*
 * Holds a client category's id, name and optional weight, read from JSON by Moshi.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientCategory(val id: Int, val name: String, val weight: Int?)
