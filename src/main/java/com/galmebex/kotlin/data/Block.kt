/*
 * Holds a block, its channels and client assets. Every primary parameter has a default, and the
 * secondary constructors always set clientAssets to an empty list.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Block(
    val id: Int = 0,
    val type: Int = 0,
    val cover: String = "",
    val description: String = "",
    val weight: Int = 0,
    val amount: Int = -1,
    val offerExpDate: Int = 0,
    val title: String? = "",
    val subTitle: String? = "",
    val channels: List<Channel>? = emptyList(),
    val clientAssets: List<ClientAssets>? = emptyList()) {
    constructor(id: Int,
                title: String,
                subTitle: String?,
                type: Int,
                cover: String,
                description: String,
                weight: Int,
                amount: Int,
                offerExpDate: Int,
                channels: List<Channel>): this(id, type,  cover, description, weight, amount,
            offerExpDate, title, subTitle, channels, emptyList())

    /**
     * Unlike the primary default of -1, this passes 0 for amount.
     */
    constructor(id: Int,
                title: String,
                type: Int,
                channels: List<Channel>): this(id, type,  "", "", 0, 0,
            0, title, "", channels, emptyList())

    /**
     * This sets description to the literal "description" and amount to 0, and leaves title and
     * subTitle empty.
     */
    constructor(id: Int, channels: List<Channel>): this(id, 0, "", "description",
            0, 0, 0, "", "", channels, emptyList())
}
