package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

/** A media reply whose "data" is KMS-encrypted JSON. */
@JsonClass(generateAdapter = true)
data class EncryptMedia(val data: String)
