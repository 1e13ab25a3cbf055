/*
 * Holds author profile data, with every field defaulted for absent JSON keys.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class Author(
    val id: Int = 0,
    val title: String = "",
    val imgAvatar: String? = "",
    val description: String? = "",
    val descriptionHtml: String? = ""
) {
    /**
     * Fills the three optional strings with empty strings.
     */
    constructor(id: Int = 0, title: String = ""): this(id, title, "", "", "")
}
