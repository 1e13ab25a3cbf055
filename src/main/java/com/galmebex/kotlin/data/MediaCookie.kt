package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass
import java.io.Serializable

/** The CloudFront signed-cookie values sent with media requests. */
@JsonClass(generateAdapter = true)
data class MediaCookie(
    val keyPairId: String,
    val signature: String,
    val policy: String,
) : Serializable
