/*
 * Area model whose primary constructor gives every field a default, plus three secondary
 * constructors that each fill a different subset. One takes an area payload with aid and products
 * keys, one a promotional layout with belt texts, categories, banners and blocks, and one only an
 * id and a name. Each forwards to the primary constructor and blanks the fields it does not take
 * with empty strings, empty lists or null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.galmebex.jinfm.model.Category

@JsonClass(generateAdapter = true)
data class Area(
        val id: Int = 0,
        val displayName: String = "",
        val description: String? = "",
        val startAt: Int = 0,
        val endsAt: Int = 0,

        val areaId: String? = "",
        val imgCover: String? = "",
        val iabPriceItemList: AreaPriceItem? = null,
        val feature: String? = "",

        val beltTitle: String? = "",
        val beltContent: String? = "",
        val categories: List<Category>? = emptyList(),
        val information: PromoBanner? = null,
        val purchase: PromoBanner? = null,

        val banner: List<Banner>? = null,
        val blocks: List<Block>? = emptyList()
) {

    /**
     * Argument order differs from the primary constructor: areaId comes second here but sixth in
     * the forwarded call. Feature, the belt texts, categories and the promo banners are left
     * blank.
     */
    constructor(
            id: Int,
            @Json(name = "aid") areaId: String?,
            displayName: String,
            imgCover: String?,
            description: String,
            startAt: Int,
            endsAt: Int,
            @Json(name = "products") iabPriceItemList: AreaPriceItem?
    ) : this(id, displayName, description, startAt, endsAt, areaId, imgCover, iabPriceItemList, "", "", "",
            emptyList(), null, null, null, null)

    /**
     * Fills the promotional layout and sets areaId and imgCover to empty strings. It requires
     * non-null banners and lists even though the fields themselves are nullable.
     */
    constructor(
            id: Int,
            displayName: String,
            description: String,
            feature: String,
            @Json(name = "belt_title") beltTitle: String,
            @Json(name = "belt_content") beltContent: String,
            startAt: Int,
            endsAt: Int,
            categories: List<Category>,
            information: PromoBanner,
            purchase: PromoBanner,
            banner: List<Banner>,
            blocks: List<Block>,
            @Json(name = "products") iabPriceItemList: AreaPriceItem?
    ) : this(id, displayName, description, startAt, endsAt, "", "", iabPriceItemList, feature, beltTitle,
            beltContent, categories, information, purchase, banner, blocks)

    /**
     * Everything except id and displayName takes a blank value. banner becomes an empty list
     * rather than the primary constructor's null default.
     */
    constructor(
            id: Int,
            displayName: String
    ) : this(id, displayName, "", 0, 0, "", "", null, "", "", "", emptyList(), null, null, emptyList(),
            emptyList())
}
