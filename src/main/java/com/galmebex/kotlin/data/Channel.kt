/*
 * Holds one channel's catalogue, ownership and download state as a value that a generated Moshi
 * adapter can build and that can be passed around as a java.io.Serializable object. Every other
 * constructor funnels into the defaulted primary constructor, fills only its own subset and passes
 * salesRegion = null, so those records have no SalesRegion object while a defaulted primary call
 * gets SalesRegion(). The three computed flags read homeType, isOwn and products on every access,
 * so reassigning the var fields homeType or isOwn after construction changes them. The
 * owned-record constructor stores channelId as id, sets homeType to "2C" and wraps points in a
 * single Product.
 */
package com.galmebex.kotlin.data

import app.coupon2.GroupingType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Channel @JvmOverloads constructor(
        val id: Int = 0,
        val title: String = "",
        val subTitle: String = "",
        val imgCover: String? = "",
        val categoryId: Int? = 0,
        val categoryTitle: String? = "",
        val subCategoryIdList: List<Int>? = emptyList(),
        val total: Int = 0,
        val active: Boolean = false,
        val isEpisodesSerialize: Boolean = false,
        val publishedTime: String = "",
        val isTrial: Boolean = false,
        val latestAt: String? = "",
        val deletedAt: String? = "",
        val playCount: Int? = 0,
        val episodeCount: Int? = 0,
        val isHasFree: Boolean? = false,
        val author: Author? = Author(),
        val styles: List<Style>? = emptyList(),
        val products: List<Product>? = emptyList(),
        var isFavorite: Boolean? = false,
        val grouping: Int = GroupingType.AUDIO.value,
        val isGiftType: Boolean? = false,
        val publisher: String? = "",
        val description: String? = "",
        val descriptionHtml: String? = "",
        val purchaseInfo: String? = "",
        val salesRegion: SalesRegion? = SalesRegion(),
        val isChannelPromotion: Boolean? = false,
        val channelLowestPriceRate: Double? = 0.0,
        val isCpPromotion: Boolean? = false,
        val cpLowestPriceRate: Double? = 0.0,
        val areas: List<Int>? = emptyList(),
        val target: String? = "",
        val size: Int? = 0,
        var episodes: List<Episode>? = emptyList(),
        val nonAudioEpisodes: List<Episode>? = emptyList(),
        val chapters: String? = "",
        val coverVideoUrl: String? = "",
        val materialsUrl: String? = "",
        var homeType: String? = "",
        var isOwn: Boolean? = false,
        var isInSalesRegion: Boolean? = false,
        var downloadSize: Long? = 0,
        var downloadCount: Int? = 0,
        var nonAudioEpisodeCount: Int? = 0,
        var freeEpisodeCount: Int? = 0,
        var totalChapters: Int? = 0,
        val createdAt: String = "",
        val episodeIdList: List<Int>? = emptyList(),
        var isHasPackSalesItem: Boolean? = false,
        var isHasRentalSalesItem: Boolean? = false,
        var rentalProperty: Rental? = null,
        val clientAssets: ClientAssets? = null,
        val area: Area? = null
) : Serializable {

    /** A library (2B) channel, lent by a client rather than sold. */
    val isBorrow: Boolean
        get() = homeType?.contains("2B") == true

    /** Episodes are sold one by one: the channel has an episode product. */
    val isEpisodePurchasable: Boolean
        get() = products?.any { it.productKind == ContentType.EPISODE } == true

    /** Only some episodes are the member's: the channel is neither owned nor lent to them. */
    val isRestricted: Boolean
        get() = isOwn != true && !isBorrow

    // Builds a listing record: the product parameter becomes products, area is kept and
    // salesRegion is forced to null. grouping stays GroupingType.AUDIO.value, clientAssets stays
    // null, and every var field such as isOwn and episodes starts at its default. Author, homeType
    // and the counts may be null here, and a null passed in is stored as null rather than replaced
    // by the field's default.
    constructor(
            id: Int,
            title: String,
            @Json(name = "subtitle") subTitle: String,
            imgCover: String,
            @Json(name = "category_id") categoryId: Int?,
            @Json(name = "category_title") categoryTitle: String?,
            total: Int,
            active: Boolean,
            @Json(name = "episodes_serialize") isEpisodesSerialize: Boolean,
            publishedTime: String,
            isTrial: Boolean,
            @Json(name = "latest_at") latestAt: String?,
            @Json(name = "deleted_at") deletedAt: String?,
            @Json(name = "play_count") playCount: Int?,
            @Json(name = "episode_count") episodeCount: Int?,
            isHasFree: Boolean,
            author: Author?,
            product: List<Product>?,
            homeType: String?,
            area: Area?
    ) : this(
            id = id,
            title = title,
            subTitle = subTitle,
            imgCover = imgCover,
            categoryId = categoryId,
            categoryTitle = categoryTitle,
            total = total,
            active = active,
            isEpisodesSerialize = isEpisodesSerialize,
            publishedTime = publishedTime,
            isTrial = isTrial,
            latestAt = latestAt,
            deletedAt = deletedAt,
            playCount = playCount,
            episodeCount = episodeCount,
            isHasFree = isHasFree,
            author = author,
            products = product,
            salesRegion = null,
            homeType = homeType,
            area = area,
    )

    // Uses the same mapping as the listing constructor but takes grouping and clientAssets instead
    // of area, which stays null. author, latestAt, episodeCount and clientAssets are non-null
    // parameters, so those fields are always set by this path. Callers are told apart from the
    // constructor above by parameter lists: 21 parameters here against 20 there.
    constructor(
            id: Int,
            title: String,
            @Json(name = "subtitle") subTitle: String,
            imgCover: String,
            @Json(name = "category_id") categoryId: Int?,
            @Json(name = "category_title") categoryTitle: String?,
            total: Int,
            active: Boolean,
            @Json(name = "episodes_serialize") isEpisodesSerialize: Boolean,
            publishedTime: String,
            isTrial: Boolean,
            @Json(name = "latest_at") latestAt: String,
            @Json(name = "deleted_at") deletedAt: String?,
            @Json(name = "play_count") playCount: Int?,
            @Json(name = "episode_count") episodeCount: Int,
            isHasFree: Boolean,
            grouping: Int,
            author: Author,
            product: List<Product>?,
            homeType: String?,
            clientAssets: ClientAssets
    ) : this(
            id = id,
            title = title,
            subTitle = subTitle,
            imgCover = imgCover,
            categoryId = categoryId,
            categoryTitle = categoryTitle,
            total = total,
            active = active,
            isEpisodesSerialize = isEpisodesSerialize,
            publishedTime = publishedTime,
            isTrial = isTrial,
            latestAt = latestAt,
            deletedAt = deletedAt,
            playCount = playCount,
            episodeCount = episodeCount,
            isHasFree = isHasFree,
            grouping = grouping,
            author = author,
            products = product,
            salesRegion = null,
            homeType = homeType,
            clientAssets = clientAssets
    )

    // Minimal record for callers that know only the id, title, cover and author. active is set to
    // true and salesRegion to null, while subTitle, products, homeType and the rest keep their
    // defaults. Since homeType starts as "" and isOwn as false, isBorrow is false and isRestricted
    // is true until one of those vars is assigned.
    constructor(id: Int, title: String, imgCover: String, author: Author?) : this(
            id = id,
            title = title,
            imgCover = imgCover,
            active = true,
            author = author,
            salesRegion = null
    )

    /**
     * Owned-channel record with a single product priced at [points].
     */
    constructor(
            id: String,
            points: Int,
            @Json(name = "channel_id") channelId: Int,
            @Json(name = "created_at") createdAt: String,

            // not read from JSON
            @Json(ignore = true) title: String,
            @Json(ignore = true) imgCover: String,
            @Json(ignore = true) total: Int,
            @Json(ignore = true) publishedTime: String,
            @Json(ignore = true) latestAt: String,
            @Json(ignore = true) isEpisodeSerialize: Boolean,
            @Json(ignore = true) author: Author,
            @Json(ignore = true) productType: ContentType,
            @Json(ignore = true) ownEpisodeList: List<Int>?,
            @Json(ignore = true) episodeCount: Int,
            @Json(ignore = true) rentalProperty: Rental?,
            @Json(ignore = true) grouping: Int
    ) : this(
            id = channelId,
            title = title,
            imgCover = imgCover,
            total = total,
            active = true,
            isEpisodesSerialize = isEpisodeSerialize,
            publishedTime = publishedTime,
            latestAt = latestAt,
            episodeCount = episodeCount,
            author = author,
            products =
            listOf(
                    Product(0, "", productType.value, points, 0)
            ),
            grouping = grouping,
            salesRegion = null,
            homeType = "2C",
            createdAt = createdAt,
            episodeIdList = ownEpisodeList,
            rentalProperty = rentalProperty
    )
}
