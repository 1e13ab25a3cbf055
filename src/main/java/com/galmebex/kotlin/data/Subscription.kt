/*
 * Holds one subscription record; all nine properties have defaults, and the class is marked for a
 * Moshi JSON adapter and Java serialization.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Subscription(
    val id: String = "",
    val areaId: Int = 0,
    val subscriptionType: Int = 0,
    val autoRenew: Boolean = true,
    val startServiceTime: String = "",
    val lastServiceTime: String = "",
    val createdAt: String = "",
    val displayName: String = "",
    val imgCover: String = ""
): Serializable
