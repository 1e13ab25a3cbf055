/*
 * Converts Channel objects to and from JSON objects through Moshi. Each property is handed to an
 * adapter obtained from the Moshi instance. Reading walks the object's names and matches each one
 * by index against a fixed name table. It stores the decoded value in a local and clears that
 * property's bit in one of two 32-bit masks. When the object closes, a mask pair showing that
 * every JSON name was seen leads to a direct constructor call. Any other pair leads to a
 * reflective call of the Channel constructor that takes the masks, so absent properties get their
 * declared defaults. Writing emits the same 41 names in table order, and the cached reflective
 * constructor is the only state kept between calls.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Keeps no per-call data: every delegate adapter is fetched once, when the class is built from the
 * given Moshi instance, and is then reused for every read and write.
 */
class ChannelJsonAdapter(moshi: Moshi) : JsonAdapter<Channel>() {
    /**
     * selectName returns a name's position in this table, so this order must match the when
     * branches in fromJson and the bit each branch clears. For example, "category_id" sits at
     * index 4 and clears bit 4 of mask0. These are the JSON spellings, and several differ from the
     * Kotlin property names, such as "display_categories" for subCategoryIdList.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
                                              "id",
                                              "title",
                                              "subtitle",
                                              "imgCover",
                                              "category_id",
                                              "category_title",
                                              "display_categories",
                                              "total",
                                              "active",
                                              "episodes_serialize",
                                              "publishedTime",
                                              "trial",
                                              "latest_at",
                                              "deleted_at",
                                              "play_count",
                                              "episode_count",
                                              "hasFree",
                                              "author",
                                              "styles",
                                              "products",
                                              "grouping",
                                              "isGiftType",
                                              "publisher",
                                              "description",
                                              "descriptionHtml",
                                              "purchase_info",
                                              "sales_region",
                                              "channel_promotion",
                                              "channel_lowest_price_rate",
                                              "cp_promotion",
                                              "cp_lowest_price_rate",
                                              "areas",
                                              "target",
                                              "size",
                                              "episodes",
                                              "nonAudioEpisodes",
                                              "chapters",
                                              "cover_video_url",
                                              "materials_url",
                                              "clientAssets",
                                              "area")

    /**
     * Requests the adapter for primitive int. It is shared by id, total and grouping, and each of
     * those branches still checks the decoded result for null before clearing its bit.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "id")

    /**
     * Serves the required strings title, subtitle and publishedTime. The nullable String adapter
     * below is fetched with the same Java type; only the declared Kotlin type differs, which is
     * why the required branches add their own null checks.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "imgCover")

    /**
     * Int::class.javaObjectType asks for java.lang.Integer instead of primitive int, so a JSON
     * null can come back as null for the optional numbers category_id, play_count, episode_count
     * and size.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "categoryId")

    /**
     * One List<Integer> adapter is shared by display_categories and areas, and either whole list
     * may be null.
     */
    private val integerListAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "subCategoryIdList")

    /**
     * Serves only the three required flags: active, episodes_serialize and trial.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "active")

    /**
     * Boxed Boolean adapter for the optional flags hasFree, isGiftType, channel_promotion and
     * cp_promotion, each of which may decode to null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
       moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isHasFree")

    /**
     * Nested values such as author are decoded entirely by the adapter Moshi supplies for their
     * type; this class only hands the reader over.
     */
    private val authorAdapter: JsonAdapter<Author?> = moshi.adapter(Author::class.java,
        emptySet(), "author")

    private val styleListAdapter: JsonAdapter<List<Style>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Style::class.java),
                emptySet(), "styles")

    private val productListAdapter: JsonAdapter<List<Product>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Product::class.java),
                emptySet(), "products")

    private val salesRegionAdapter: JsonAdapter<SalesRegion?> = moshi.adapter(SalesRegion::class.java,
        emptySet(), "salesRegion")

    /**
     * Boxed Double adapter shared by channel_lowest_price_rate and cp_lowest_price_rate.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "channelLowestPriceRate")

    /**
     * A single List<Episode> adapter decodes both episodes and nonAudioEpisodes.
     */
    private val episodeListAdapter: JsonAdapter<List<Episode>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java),
        emptySet(), "episodes")

    private val clientAssetsAdapter: JsonAdapter<ClientAssets?> = moshi.adapter(ClientAssets::class.java,
        emptySet(), "clientAssets")

    private val areaAdapter: JsonAdapter<Area?> = moshi.adapter(Area::class.java,
        emptySet(), "area")

    @Volatile
    private var constructorCache: Constructor<Channel>? = null

    /**
     * Expects the reader to be positioned at a JSON object and returns a new Channel or throws; it
     * never returns null.
     */
    override fun fromJson(reader: JsonReader): Channel? {
        // Primitive constructor slots (id, total, active, episodes_serialize, trial, grouping)
        // start at 0 or false rather than null, because Constructor.newInstance cannot unbox null
        // into a primitive parameter. When a name is absent, its bit stays set and selects the
        // parameter's declared default in place of this placeholder.
        var id: Int? = 0
        var title: String? = null
        var subTitle: String? = null
        var imgCover: String? = null
        var categoryId: Int? = null
        var categoryTitle: String? = null
        var subCategoryIdList: List<Int>? = null
        var total: Int? = 0
        var active: Boolean? = false
        var episodesSerialize: Boolean? = false
        var publishedTime: String? = null
        var isTrial: Boolean? = false
        var latestAt: String? = null
        var deletedAt: String? = null
        var playCount: Int? = null
        var episodeCount: Int? = null
        var hasFree: Boolean? = null
        var author: Author? = null
        var styles: List<Style>? = null
        var products: List<Product>? = null
        var grouping: Int? = 0
        var isGiftType: Boolean? = null
        var publisher: String? = null
        var description: String? = null
        var descriptionHtml: String? = null
        var purchaseInfo: String? = null
        var salesRegion: SalesRegion? = null
        var isChannelPromotion: Boolean? = null
        var channelLowestPriceRate: Double? = null
        var isCpPromotion: Boolean? = null
        var cpLowestPriceRate: Double? = null
        var areas: List<Int>? = null
        var target: String? = null
        var size: Int? = null
        var episodes: List<Episode>? = null
        var nonAudioEpisodes: List<Episode>? = null
        var chapters: String? = null
        var coverVideoUrl: String? = null
        var materialsUrl: String? = null
        var clientAssets: ClientAssets? = null
        var area: Area? = null
        // One bit per Channel constructor parameter: bit i of mask0 stands for parameter i (0–31),
        // and bit i of mask1 for parameter 32+i. Both masks start with every bit set. A branch
        // clears its bit only after accepting a value, and a bit still set asks the constructor
        // for that parameter's default.
        var mask0 = -1
        var mask1 = -1
        // beginObject throws unless the next token opens an object, so an array or scalar in place
        // of a channel fails before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // A name that appears twice simply overwrites the earlier local; its bit is already
            // clear, so the masks are unaffected.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the value unread. skipValue also consumes a whole
                    // nested object or array, so the loop resumes at the next name.
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        // Util.unexpectedNull builds the exception thrown here. It names both the
                        // Kotlin property and the JSON name, which differ in later branches, for
                        // example isEpisodesSerialize and episodes_serialize.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // 1.inv() has every bit set except bit 0, so this clears only parameter 0's
                    // bit. The following branches use 2, 4, 8 and so on in the same way.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    subTitle = stringAdapter.fromJson(reader)
                    if (subTitle == null) {
                        throw Util.unexpectedNull("subTitle", "subtitle", reader)
                    }
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // For an optional property, an explicit JSON null still clears bit 3, so
                    // Channel receives null rather than its default. An absent imgCover leaves the
                    // bit set and the default applies.
                    imgCover = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    categoryId = integerAdapter.fromJson(reader)
                    // 0x0000010 is 16, bit 4, which matches index 4 in options and parameter 4 of
                    // the constructor.
                    mask0 = mask0 and 0x0000010.inv()
                }
                5 -> {
                    categoryTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000020.inv()
                }
                6 -> {
                    subCategoryIdList = integerListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000040.inv()
                }
                7 -> {
                    total = intAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull("total", "total", reader)
                    }
                    mask0 = mask0 and 0x0000080.inv()
                }
                8 -> {
                    // The required flags go through the primitive Boolean adapter and are then
                    // checked for null before bit 8 (0x0000100) is cleared.
                    active = booleanAdapter.fromJson(reader)
                    if (active == null) {
                        throw Util.unexpectedNull("active", "active", reader)
                    }
                    mask0 = mask0 and 0x0000100.inv()
                }
                9 -> {
                    episodesSerialize = booleanAdapter.fromJson(reader)
                    if (episodesSerialize == null) {
                        throw Util.unexpectedNull("isEpisodesSerialize", "episodes_serialize", reader)
                    }
                    mask0 = mask0 and 0x0000200.inv()
                }
                10 -> {
                    publishedTime = stringAdapter.fromJson(reader)
                    if (publishedTime == null) {
                        throw Util.unexpectedNull("publishedTime", "publishedTime", reader)
                    }
                    mask0 = mask0 and 0x0000400.inv()
                }
                11 -> {
                    isTrial = booleanAdapter.fromJson(reader)
                    if (isTrial == null) {
                        throw Util.unexpectedNull("isTrial", "trial", reader)
                    }
                    mask0 = mask0 and 0x0000800.inv()
                }
                12 -> {
                    latestAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0001000.inv()
                }
                13 -> {
                    deletedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0002000.inv()
                }
                14 -> {
                    playCount = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0004000.inv()
                }
                15 -> {
                    episodeCount = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0008000.inv()
                }
                16 -> {
                    hasFree = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0010000.inv()
                }
                17 -> {
                    author = authorAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0020000.inv()
                }
                18 -> {
                    styles = styleListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0040000.inv()
                }
                19 -> {
                    products = productListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0080000.inv()
                }
                20 -> {
                    grouping = intAdapter.fromJson(reader)
                    if (grouping == null) {
                        throw Util.unexpectedNull("grouping", "grouping", reader)
                    }
                    // Bit 20 (0x0100000) is skipped. grouping is constructor parameter 21, because
                    // parameter 20, a Boolean between products and grouping, has no JSON name and
                    // keeps its bit set. From here through index 30, the bit number is the option
                    // index plus one.
                    mask0 = mask0 and 0x0200000.inv()
                }
                21 -> {
                    isGiftType = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0400000.inv()
                }
                22 -> {
                    publisher = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0800000.inv()
                }
                23 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }
                24 -> {
                    descriptionHtml = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }
                25 -> {
                    purchaseInfo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
                26 -> {
                    salesRegion = salesRegionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }
                27 -> {
                    isChannelPromotion = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                28 -> {
                    channelLowestPriceRate = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                29 -> {
                    isCpPromotion = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                30 -> {
                    cpLowestPriceRate = doubleAdapter.fromJson(reader)
                    // Clears bit 31 for parameter 31. It is written as 0x7fffffff because the
                    // literal 0x80000000 would be a Long in Kotlin, not an Int.
                    mask0 = mask0 and 0x7fffffff
                }
                31 -> {
                    areas = integerListAdapter.fromJson(reader)
                    // From index 31 on, bits move to mask1. areas is parameter 32, so it clears
                    // mask1 bit 0, and the next seven names take bits 1 to 7.
                    mask1 = mask1 and 0x00000001.inv()
                }
                32 -> {
                    target = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000002.inv()
                }
                33 -> {
                    size = integerAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000004.inv()
                }
                34 -> {
                    episodes = episodeListAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000008.inv()
                }
                35 -> {
                    nonAudioEpisodes = episodeListAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000010.inv()
                }
                36 -> {
                    chapters = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000020.inv()
                }
                37 -> {
                    coverVideoUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000040.inv()
                }
                38 -> {
                    materialsUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000080.inv()
                }
                39 -> {
                    clientAssets = clientAssetsAdapter.fromJson(reader)
                    // Jumps to bit 21 (0x00200000) because clientAssets is parameter 53.
                    // Parameters 40 to 52 have no JSON name, so their bits 8 to 20 in mask1 stay
                    // set. area follows as parameter 54 with bit 22.
                    mask1 = mask1 and 0x00200000.inv()
                }
                40 -> {
                    area = areaAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00400000.inv()
                }
            }
        }
        // endObject consumes the closing brace, leaving the reader after this object for whatever
        // reads next.
        reader.endObject()
        // Matches a fully populated object: every JSON-backed bit is cleared, and only bits with
        // no JSON name remain set. That is bit 20 in mask0, and bits 8–20 plus the untouched bits
        // 23–31 in mask1 (0xFF800000 | 0x001FFF00 = 0xFF9FFF00). Omitting only "area" leaves mask1
        // at 0xFFDFFF00 and takes the reflective path. On this path each !! sees a value that
        // passed its null check, since only that check's branch clears the bit. Named arguments
        // from grouping on let parameters 20 and 40–52 take their defaults.
        if (mask0 == 0x00100000 && mask1 == 0xFF9FFF00.toInt()) {
            // All parameters with reflection defaults are present.
            @Suppress("UNCHECKED_CAST") return Channel(
                    id!!,
                    title!!,
                    subTitle!!,
                    imgCover,
                    categoryId,
                    categoryTitle,
                    subCategoryIdList,
                    total!!,
                    active!!,
                    episodesSerialize!!,
                    publishedTime!!,
                    isTrial!!,
                    latestAt,
                    deletedAt,
                    playCount,
                    episodeCount,
                    hasFree,
                    author,
                    styles,
                    products,
                    grouping = grouping!!,
                    isGiftType = isGiftType,
                    publisher = publisher,
                    description = description,
                    descriptionHtml = descriptionHtml,
                    purchaseInfo = purchaseInfo,
                    salesRegion = salesRegion,
                    isChannelPromotion = isChannelPromotion,
                    channelLowestPriceRate = channelLowestPriceRate,
                    isCpPromotion = isCpPromotion,
                    cpLowestPriceRate = cpLowestPriceRate,
                    areas = areas,
                    target = target,
                    size = size,
                    episodes = episodes,
                    nonAudioEpisodes = nonAudioEpisodes,
                    chapters = chapters,
                    coverVideoUrl = coverVideoUrl,
                    materialsUrl = materialsUrl,
                    clientAssets = clientAssets,
                    area = area
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val localConstructor: Constructor<Channel>? =
                this.constructorCache
                    ?: Channel::class.java.getDeclaredConstructor(
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            String::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType,
                            String::class.java,
                            Boolean::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Author::class.java,
                            List::class.java,
                            List::class.java,
                            Boolean::class.javaObjectType,
                            Int::class.javaPrimitiveType,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            SalesRegion::class.java,
                            Boolean::class.javaObjectType,
                            Double::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Double::class.javaObjectType,
                            List::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            List::class.java,
                            List::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Long::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            String::class.java,
                            List::class.java,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Rental::class.java,
                            ClientAssets::class.java,
                            Area::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorCache = it }
            // Arguments are positional and must line up with the 58 types passed to
            // getDeclaredConstructor, which throws NoSuchMethodException if that list stops
            // matching Channel. null fills parameter 20 and parameters 40 to 52, whose bits stay
            // set. The two masks follow area, and the last null fills the marker slot. Exceptions
            // raised inside the Channel constructor arrive wrapped in InvocationTargetException.
            val localInstance = localConstructor!!.newInstance(
                                id,
                                title,
                                subTitle,
                                imgCover,
                                categoryId,
                                categoryTitle,
                                subCategoryIdList,
                                total,
                                active,
                                episodesSerialize,
                                publishedTime,
                                isTrial,
                                latestAt,
                                deletedAt,
                                playCount,
                                episodeCount,
                                hasFree,
                                author,
                                styles,
                                products,
                                null,
                                grouping,
                                isGiftType,
                                publisher,
                                description,
                                descriptionHtml,
                                purchaseInfo,
                                salesRegion,
                                isChannelPromotion,
                                channelLowestPriceRate,
                                isCpPromotion,
                                cpLowestPriceRate,
                                areas,
                                target,
                                size,
                                episodes,
                                nonAudioEpisodes,
                                chapters,
                                coverVideoUrl,
                                materialsUrl,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                clientAssets,
                                area,
                                mask0,
                                mask1,
                                null)
            return localInstance
        }
    }

    /**
     * Writes one JSON object holding the 41 names in the same order as options. Constructor
     * parameters without a JSON name are not written, so reading this output back gives them their
     * defaults.
     */
    override fun toJson(writer: JsonWriter, value_: Channel?) {
        if (value_ == null) {
            // A null Channel is rejected instead of being written; the nullSafe wrapper deals with
            // null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id, total and grouping go through the primitive int adapter, mirroring how they are
        // read.
        intAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value_.subTitle)
        writer.name("imgCover")
        // For an optional property holding null, whether its name appears in the output depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.imgCover)
        writer.name("category_id")
        integerAdapter.toJson(writer, value_.categoryId)
        writer.name("category_title")
        nullableStringAdapter.toJson(writer, value_.categoryTitle)
        writer.name("display_categories")
        // Uses the same JSON name read at index 6, so fromJson can parse this output again into
        // subCategoryIdList.
        integerListAdapter.toJson(writer, value_.subCategoryIdList)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.name("episodes_serialize")
        booleanAdapter.toJson(writer, value_.isEpisodesSerialize)
        writer.name("publishedTime")
        stringAdapter.toJson(writer, value_.publishedTime)
        writer.name("trial")
        booleanAdapter.toJson(writer, value_.isTrial)
        writer.name("latest_at")
        nullableStringAdapter.toJson(writer, value_.latestAt)
        writer.name("deleted_at")
        nullableStringAdapter.toJson(writer, value_.deletedAt)
        writer.name("play_count")
        integerAdapter.toJson(writer, value_.playCount)
        writer.name("episode_count")
        integerAdapter.toJson(writer, value_.episodeCount)
        writer.name("hasFree")
        nullableBooleanAdapter.toJson(writer, value_.isHasFree)
        writer.name("author")
        authorAdapter.toJson(writer, value_.author)
        writer.name("styles")
        styleListAdapter.toJson(writer, value_.styles)
        writer.name("products")
        productListAdapter.toJson(writer, value_.products)
        writer.name("grouping")
        // Written with the int adapter, matching the primitive parameter that the reader fills
        // from the same name.
        intAdapter.toJson(writer, value_.grouping)
        writer.name("isGiftType")
        nullableBooleanAdapter.toJson(writer, value_.isGiftType)
        writer.name("publisher")
        nullableStringAdapter.toJson(writer, value_.publisher)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("descriptionHtml")
        nullableStringAdapter.toJson(writer, value_.descriptionHtml)
        writer.name("purchase_info")
        nullableStringAdapter.toJson(writer, value_.purchaseInfo)
        writer.name("sales_region")
        salesRegionAdapter.toJson(writer, value_.salesRegion)
        writer.name("channel_promotion")
        nullableBooleanAdapter.toJson(writer, value_.isChannelPromotion)
        writer.name("channel_lowest_price_rate")
        doubleAdapter.toJson(writer, value_.channelLowestPriceRate)
        writer.name("cp_promotion")
        nullableBooleanAdapter.toJson(writer, value_.isCpPromotion)
        writer.name("cp_lowest_price_rate")
        doubleAdapter.toJson(writer, value_.cpLowestPriceRate)
        writer.name("areas")
        integerListAdapter.toJson(writer, value_.areas)
        writer.name("target")
        nullableStringAdapter.toJson(writer, value_.target)
        writer.name("size")
        integerAdapter.toJson(writer, value_.size)
        writer.name("episodes")
        episodeListAdapter.toJson(writer, value_.episodes)
        writer.name("nonAudioEpisodes")
        episodeListAdapter.toJson(writer, value_.nonAudioEpisodes)
        writer.name("chapters")
        nullableStringAdapter.toJson(writer, value_.chapters)
        writer.name("cover_video_url")
        nullableStringAdapter.toJson(writer, value_.coverVideoUrl)
        writer.name("materials_url")
        nullableStringAdapter.toJson(writer, value_.materialsUrl)
        writer.name("clientAssets")
        clientAssetsAdapter.toJson(writer, value_.clientAssets)
        writer.name("area")
        areaAdapter.toJson(writer, value_.area)
        // Closes the object opened at the start. Without it, the writer would stay inside the
        // object and any following value would be nested in it.
        writer.endObject()
    }

    override fun toString(): String {
        // 29 is the exact length of the text built below (21 + 7 + 1 characters), so the builder
        // never needs to grow.
        return buildString(29) {
            append("GeneratedJsonAdapter(")
            append("Channel")
            append(')')
        }
    }
}
