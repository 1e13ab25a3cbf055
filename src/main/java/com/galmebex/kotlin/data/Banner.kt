/*
 * Holds one banner. Every primary parameter has a default, which the mask path in
 * BannerJsonAdapter relies on, and txtHtml maps to the JSON key txtHTML.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Banner(val id: Int = 0,
                  val type: String = "",
            val imgBanner: String = "",
            val actionType: String = "",
            val action: String = "",
            val url: String? = "",
            val txtMessage: String? = "",
            val title: String? = "",
            val txtCode: String? = "",
            @Json(name = "txtHTML") val txtHtml: String? = "") {
    /**
     * A positional call with 5, 8 or 9 arguments picks a secondary constructor over the primary,
     * because Kotlin prefers a candidate that needs no defaults. The arguments then follow that
     * constructor's order: in five-argument calls the third argument is url, not imgBanner.
     */
    constructor(id: Int,
                title: String,
                type: String,
                txtMessage: String,
                imgBanner: String,
                txtCode: String,
                actionType: String,
                action: String): this(id, type, imgBanner, actionType,
            action, "", txtMessage, title, txtCode, "")

    constructor(id: Int,
                type: String,
                url: String,
                actionType: String,
                action: String): this(id, type,"", actionType,
            action, url, "", "", "", "")

    constructor(id: Int,
                title: String,
                type: String,
                txtMessage: String,
                imgBanner: String,
                txtCode: String,
                txtHtml: String,
                actionType: String,
                action: String): this(id, type, imgBanner, actionType,
            action, "", txtMessage, title, txtCode, txtHtml)
}
