/*
 * Holds an update configuration that the generated Moshi adapter reads; all nine fields are
 * required, and three are renamed in JSON via @Json.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UpdateConfig(
    val status : String,
    val versionName : String,
    val versionCode : Int,
    @Json(name = "support_SDK_level") val supportSDKLevel : Int,
    val day : Int,
    @Json(name = "selector_type") val selectorType : Int,
    @Json(name = "Android_url") val androidUrl : String,
    val title : String,
    val body : String
) : Serializable
