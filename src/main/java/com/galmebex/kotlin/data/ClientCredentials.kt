/*
 * Holds one credential entry: a numeric id and type, a uId, and error title and message text.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientCredentials(
    val id: Int,
    val type: Int,
    val uId: String,
    val errorTitle: String,
    val errorMessage: String
)
