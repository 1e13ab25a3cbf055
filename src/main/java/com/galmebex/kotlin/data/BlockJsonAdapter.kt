/*
 * Converts Block objects to and from JSON objects with Moshi, delegating each property to a child
 * adapter built once in the constructor. fromJson matches names by their position in options and
 * records which properties appeared in a bit mask. When all eleven appeared it calls Block's
 * constructor directly; otherwise it goes through a reflectively found default-arguments
 * constructor that fills in the missing ones. toJson writes all eleven names in a fixed order.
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
 * Moshi JSON adapter for [Block].
 */
class BlockJsonAdapter(moshi: Moshi) : JsonAdapter<Block>() {
    /**
     * selectName returns a name's position in this list, so this order must match the when
     * branches in fromJson; offer_exp_date is the JSON spelling of offerExpDate.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type", "cover", "description", "weight", "amount", "offer_exp_date",
        "title", "subTitle", "channels", "clientAssets"
    )
    /**
     * One Int adapter is shared by id, type, weight, amount and offerExpDate, and fromJson rejects
     * a JSON null for each of them.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "id")
    private val requiredStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "cover")
    /**
     * Used for title and subTitle, whose values are kept even when the JSON holds null, unlike
     * cover and description.
     */
    private val optionalStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "title")
    private val channelsAdapter = moshi.adapter<List<Channel>>(
        Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(), "channels"
    )
    private val clientAssetsAdapter = moshi.adapter<List<ClientAssets>>(
        Types.newParameterizedType(List::class.java, ClientAssets::class.java), emptySet(), "clientAssets"
    )

    // Block's synthetic constructor that fills in default values, looked up on first use
    @Volatile
    private var constructorRef: Constructor<Block>? = null

    override fun fromJson(reader: JsonReader): Block {
        // Starting values only; on the default-arguments path, absent properties are replaced by
        // Block's defaults, so these values reach Block only for properties that appeared.
        var id = 0
        var type = 0
        var cover: String? = null
        var description: String? = null
        var weight = 0
        var amount = 0
        var offerExpDate = 0
        var title: String? = null
        var subTitle: String? = null
        var channels: List<Channel>? = null
        var clientAssets: List<ClientAssets>? = null

        reader.beginObject()
        // Each bit still set marks a property that was absent from the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // Clearing bit 0x1 records that id appeared; each later branch clears the next
                    // bit, up to 0x400 for clientAssets.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    cover = requiredStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover", "cover", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    description = requiredStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    weight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weight", "weight", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    amount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    offerExpDate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offerExpDate", "offer_exp_date", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    // An explicit null is kept and still clears the bit, so Block's default is not
                    // used for this property.
                    title = optionalStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    subTitle = optionalStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    channels = channelsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    clientAssets = clientAssetsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
                else -> Unit
            }
        }
        reader.endObject()
        // -2048 is ~0x7FF, the value left once all eleven low bits are cleared, so this path runs
        // only when every property appeared. Example: if only title is missing, bit 0x80 stays set
        // and mask0 is -1920, which falls through to the constructor below.
        if (mask0 == -2048) {
            return Block(
                id = id,
                type = type,
                cover = cover as String,
                description = description as String,
                weight = weight,
                amount = amount,
                offerExpDate = offerExpDate,
                title = title,
                subTitle = subTitle,
                channels = channels,
                clientAssets = clientAssets
            )
        }
        // Finds the constructor Kotlin generates for default arguments: the eleven properties,
        // then an Int mask whose set bits select Block's defaults, then a marker passed as null.
        // It is stored in constructorRef so that later calls reuse it.
        val localConstructor: Constructor<Block> = this.constructorRef ?: Block::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            String::class.java, String::class.java, List::class.java, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Absent properties still pass their starting values here, and the mask makes the
        // constructor ignore them.
        return localConstructor.newInstance(
            id, type, cover, description, weight, amount, offerExpDate, title, subTitle, channels, clientAssets,
            mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value: Block?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Names follow the same order as options, with offerExpDate written as offer_exp_date.
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("cover")
        requiredStringAdapter.toJson(writer, value.cover)
        writer.name("description")
        requiredStringAdapter.toJson(writer, value.description)
        writer.name("weight")
        intAdapter.toJson(writer, value.weight)
        writer.name("amount")
        intAdapter.toJson(writer, value.amount)
        writer.name("offer_exp_date")
        intAdapter.toJson(writer, value.offerExpDate)
        writer.name("title")
        optionalStringAdapter.toJson(writer, value.title)
        writer.name("subTitle")
        optionalStringAdapter.toJson(writer, value.subTitle)
        writer.name("channels")
        channelsAdapter.toJson(writer, value.channels)
        writer.name("clientAssets")
        clientAssetsAdapter.toJson(writer, value.clientAssets)
        writer.endObject()
    }

    /**
     * 27 is the exact length of the result, GeneratedJsonAdapter(Block).
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Block").append(')')
    }
}
