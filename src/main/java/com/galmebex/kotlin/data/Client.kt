/*
 * Models a client record read from JSON through a Moshi generated adapter, with Kotlin property
 * names mapped to snake_case keys. It holds identity and display text, category and authorization
 * settings, and nested lists of banners, categories, blocks and credentials. It is Serializable so
 * instances can go through Java serialization. Two secondary constructors build partial instances:
 * one without the lists and one without the scalar settings.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.galmebex.jinfm.model.Category
import java.io.Serializable

/**
 * Every primary parameter has a default, so a JSON object that omits a key still constructs. The
 * nullable types also let an explicit JSON null through for those fields, which then stay null
 * rather than taking the default.
 */
@JsonClass(generateAdapter = true)
data class Client(
    val id: Int = 0,
    @Json(name = "cid") val clientId: String = "",
    @Json(name = "display_name") val displayName: String = "",
    @Json(name = "description") val description: String = "",
    @Json(name = "client_category_id") val clientCategoryId: Int? = 0,
    @Json(name = "category_enable") val categoryEnable: Boolean? = false,
    @Json(name = "introduction") val introduction: String? = "",
    @Json(name = "single_auth_time") val singleAuthTime: Int? = 0,
    @Json(name = "logo") val logo: String? = "",
    @Json(name = "website_title") val websiteTitle: String? = "",
    @Json(name = "website") val website: String? = "",
    @Json(name = "client_category") val clientCategory: ClientCategory? = null,
    @Json(name = "banners") val banners: List<Banner>? = listOf(),
    @Json(name = "categories") val categories: List<Category>? = listOf(),
    @Json(name = "blocks") val blocks: List<Block>? = listOf(),
    @Json(name = "credentials") val credentials: List<ClientCredentials>? = listOf(),
) : Serializable {

    /**
     * The scalar parameters are taken in a different order than the primary constructor, with logo
     * before description, and are forwarded by position into the right slots. Banners, categories
     * and blocks become empty lists, and credentials takes its default.
     */
    constructor(
        id: Int,
        @Json(name = "cid") clientId: String,
        @Json(name = "display_name") displayName: String,
        @Json(name = "client_category_id") clientCategoryId: Int,
        @Json(name = "category_enable") categoryEnable: Boolean,
        introduction: String,
        @Json(name = "single_auth_time") singleAuthTime: Int,
        logo: String,
        description: String,
        @Json(name = "website_title") websiteTitle: String,
        website: String,
        @Json(name = "client_category") clientCategory: ClientCategory,
    ) : this(
        id,
        clientId,
        displayName,
        description,
        clientCategoryId,
        categoryEnable,
        introduction,
        singleAuthTime,
        logo,
        websiteTitle,
        website,
        clientCategory,
        listOf(),
        listOf(),
        listOf(),
    )

    /**
     * Only identity, description and the four lists are supplied. Numeric settings become 0,
     * categoryEnable becomes false, text fields become empty and clientCategory is null.
     */
    constructor(
        id: Int,
        @Json(name = "cid") clientId: String,
        @Json(name = "display_name") displayName: String,
        description: String,
        banners: List<Banner>,
        categories: List<Category>,
        blocks: List<Block>,
        credentials: List<ClientCredentials>,
    ) : this(
        id,
        clientId,
        displayName,
        description,
        0,
        false,
        "",
        0,
        "",
        "",
        "",
        null,
        banners,
        categories,
        blocks,
        credentials,
    )
}
