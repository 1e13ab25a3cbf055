/*
 * Sales region record for Moshi JSON; every property defaults, allowing empty construction.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SalesRegion(
    val id:Int = 0,
    val description:String = "",
    val nationCodes:List<String> = listOf()
)
