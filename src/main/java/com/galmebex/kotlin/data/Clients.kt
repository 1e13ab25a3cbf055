/*
 * Serializable pair of client and banner lists, each empty by default.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Clients(
    val client: List<Client> = listOf(),
    val banner: List<Banner> = listOf()
) : Serializable
