/*
 * Converts JSON objects to Area values and back with Moshi, using child adapters built once from
 * the Moshi instance. fromJson walks the object key by key, matches each name against a fixed
 * option table, and records in a bitmask which of the sixteen fields appeared. If every field was
 * present, it calls Area's constructor directly. Otherwise it uses Area's synthetic
 * default-argument constructor, found by reflection and cached, so that absent fields take Area's
 * own defaults. toJson writes the same sixteen names in table order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.galmebex.jinfm.model.Category
import java.lang.reflect.Constructor

internal class AreaJsonAdapter(moshi: Moshi) : JsonAdapter<Area>() {

    /**
     * The key order fixes the index selectName returns and the bit each field clears in mask0, so
     * reordering names means renumbering the when branches and the bit constants.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "display_name", "description", "starts_at", "ends_at", "aid",
        "imgCover", "products", "feature", "belt_title", "belt_content", "categories",
        "information", "purchase", "banner", "blocks"
    )

    /**
     * Shared by id, starts_at and ends_at, all of which are read as Int.
     */
    private val idAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    private val displayNameAdapter = moshi.adapter<String>(
        String::class.java, emptySet(),
        "displayName"
    )

    /**
     * Shared by every nullable String field: description, aid, imgCover, feature, belt_title and
     * belt_content.
     */
    private val descriptionAdapter = moshi.adapter<String>(
        String::class.java, emptySet(),
        "description"
    )

    private val iabPriceItemAdapter = moshi.adapter<AreaPriceItem>(
        AreaPriceItem::class.java, emptySet(),
        "iabPriceItemList"
    )

    private val categoriesAdapter = moshi.adapter<List<Category>>(
        Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
        "categories"
    )

    /**
     * Also reads and writes the purchase field.
     */
    private val informationAdapter = moshi.adapter<PromoBanner>(
        PromoBanner::class.java, emptySet(),
        "information"
    )

    private val bannerAdapter = moshi.adapter<List<Banner>>(
        Types.newParameterizedType(List::class.java, Banner::class.java), emptySet(),
        "banner"
    )

    private val blocksAdapter = moshi.adapter<List<Block>>(
        Types.newParameterizedType(List::class.java, Block::class.java), emptySet(),
        "blocks"
    )

    /**
     * Cached reflective constructor. Volatile makes a stored value visible across threads, and
     * concurrent first calls may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<Area>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Area)"

    override fun fromJson(reader: JsonReader): Area {
        // These 0 initial values are placeholders, and only mask0 decides whether they reach Area.
        var id: Int? = 0
        var displayName: String? = null
        var description: String? = null
        var startAt: Int? = 0
        var endsAt: Int? = 0
        var areaId: String? = null
        var imgCover: String? = null
        var iabPriceItem: AreaPriceItem? = null
        var feature: String? = null
        var beltTitle: String? = null
        var beltContent: String? = null
        var categories: List<Category>? = null
        var information: PromoBanner? = null
        var purchase: PromoBanner? = null
        var banner: List<Banner>? = null
        var blocks: List<Block>? = null
        reader.beginObject()
        // All bits start set, and each recognised key clears its own bit (index n clears bit n),
        // so a set bit means "absent, use the default". Example: an object with only id and
        // display_name leaves 0xfffffffc.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id, display_name, starts_at and ends_at reject an explicit null, while the
                    // remaining fields accept it.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id",
                        reader
                    )
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    displayName = displayNameAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("displayName", "display_name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // description is nullable, so an explicit null is stored without error and
                    // still counts as present.
                    description = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    startAt = idAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("startAt", "starts_at", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    endsAt = idAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("endsAt", "ends_at", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // aid, imgCover and the following string fields reuse descriptionAdapter and
                    // likewise accept null.
                    areaId = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    imgCover = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // Read from the products key.
                    iabPriceItem = iabPriceItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    feature = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    beltTitle = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    beltContent = descriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    categories = categoriesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    information = informationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    // purchase uses the same PromoBanner adapter as information.
                    purchase = informationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    banner = bannerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    blocks = blocksAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                -1 -> {
                    // selectName returned -1 for an unknown key without consuming it, so both the
                    // name and its value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is equal only when the low 16 bits are all cleared, meaning every key appeared. In
        // that case the non-null asserts cannot fail, because the required fields threw on null
        // when read. With the 0xfffffffc example the test fails and the reflective path runs.
        return if (mask0 == 0xffff0000.toInt()) {
            Area(
                id!!,
                displayName as String,
                description,
                startAt!!,
                endsAt!!,
                areaId,
                imgCover,
                iabPriceItem,
                feature,
                beltTitle,
                beltContent,
                categories,
                information,
                purchase,
                banner,
                blocks
            )
        } else {
            // The parameter list mirrors Area's constructor, followed by the Int mask and the
            // DefaultConstructorMarker that Kotlin appends to its default-argument constructor.
            // getDeclaredConstructor throws if Area's parameters no longer match.
            val localConstructor = this.constructorRef ?: Area::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, AreaPriceItem::class.java,
                String::class.java, String::class.java, String::class.java,
                List::class.java, PromoBanner::class.java, PromoBanner::class.java,
                List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Passing mask0 makes Area substitute its default for every parameter whose bit is
            // set, ignoring the placeholder passed. The trailing null fills the marker slot.
            localConstructor.newInstance(
                id, displayName, description, startAt, endsAt, areaId, imgCover, iabPriceItem,
                feature, beltTitle, beltContent, categories, information, purchase,
                banner, blocks, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Area?) {
        // A null Area is rejected, so nullable output requires the nullSafe wrapper named in the
        // message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("display_name")
        displayNameAdapter.toJson(writer, value.displayName)
        writer.name("description")
        descriptionAdapter.toJson(writer, value.description)
        writer.name("starts_at")
        idAdapter.toJson(writer, value.startAt)
        writer.name("ends_at")
        idAdapter.toJson(writer, value.endsAt)
        writer.name("aid")
        descriptionAdapter.toJson(writer, value.areaId)
        writer.name("imgCover")
        descriptionAdapter.toJson(writer, value.imgCover)
        writer.name("products")
        // The products key carries iabPriceItemList, matching the field read at index 7.
        iabPriceItemAdapter.toJson(writer, value.iabPriceItemList)
        writer.name("feature")
        descriptionAdapter.toJson(writer, value.feature)
        writer.name("belt_title")
        descriptionAdapter.toJson(writer, value.beltTitle)
        writer.name("belt_content")
        descriptionAdapter.toJson(writer, value.beltContent)
        writer.name("categories")
        categoriesAdapter.toJson(writer, value.categories)
        writer.name("information")
        informationAdapter.toJson(writer, value.information)
        writer.name("purchase")
        informationAdapter.toJson(writer, value.purchase)
        writer.name("banner")
        bannerAdapter.toJson(writer, value.banner)
        writer.name("blocks")
        blocksAdapter.toJson(writer, value.blocks)
        writer.endObject()
    }

}
