/*
 * Wraps the required list of IAB price items stored under the JSON key googleIAB.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true,

    )
data class AreaPriceItem(
    @Json(name = "googleIAB") val iabPriceItem: List<IabPriceItem>
)
