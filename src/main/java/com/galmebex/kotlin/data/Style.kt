/*
 * Style choice with id, optional title and chosen flag; all defaulted, Moshi-mapped.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Style @JvmOverloads constructor(
    var id:Int = 0,
    val title:String? = "",
    var isChoose:Boolean? = false
)
