/*
 * Converts Favorite objects to and from JSON objects keyed id, object_id, source, bought,
 * created_at, updated_at and collectionType. fromJson reads keys in any order into locals and
 * records in a bit mask which of the six non-id properties arrived. The mask then picks between
 * the plain constructor and a reflective default-filling constructor cached in constructorRef.
 * toJson writes all seven keys in a fixed order.
 */
package com.galmebex.kotlin.data

import app.coupon2.CollectionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FavoriteJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite>() {
    /**
     * Each name's position is the index selectName returns, so the when branches and mask bits in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "object_id", "source", "bought", "created_at", "updated_at", "collectionType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "source")
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "isPurchase")
    private val collectionTypeAdapter: JsonAdapter<CollectionType?> = moshi.adapter(CollectionType::class.java, emptySet(), "collectionType")

    @Volatile
    private var constructorRef: Constructor<Favorite>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Favorite").append(')')
    }

    override fun fromJson(reader: JsonReader): Favorite {
        var id: Int? = null
        // The 0 only fills the argument slot; if object_id is absent, its mask bit stays set and
        // the constructor's default is used instead.
        var channelId: Int = 0
        var source: String? = null
        var isPurchase: Int? = null
        var createdAt: Int? = null
        var updatedAt: Int? = null
        var collectionType: CollectionType? = null
        // A bit is cleared for each defaulted property that was read; the rest take the constructor's defaults
        var mask0 = -1

        reader.beginObject()
        while(reader.hasNext()) {
            when (reader.selectName(options)) {
                // id has no mask bit: a JSON null throws here, and an absent id throws
                // missingProperty when the object is built.
                0 -> id = (intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader))
                1 -> {
                    channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "channelId",
                        "object_id",
                        reader
                    )
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // An explicit null is stored and still clears the bit, so it replaces the
                    // default; the same holds for the next four properties.
                    source = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    isPurchase = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    createdAt = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    updatedAt = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    collectionType = collectionTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -127 is -1 with bits 0x2 through 0x40 cleared, so all six defaulted properties were read
        // and the normal constructor suffices.
        if (mask0 == -127) {
            return Favorite(
                id ?: throw Util.missingProperty("id", "id", reader),
                channelId,
                source,
                isPurchase,
                createdAt,
                updatedAt,
                collectionType
            )
        }
        // For example, JSON with only id and object_id leaves mask0 at -3, so bits 0x4 to 0x40
        // tell the synthetic constructor to use defaults for source through collectionType.
        val localConstructor: Constructor<Favorite> = this.constructorRef
            ?: Favorite::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                CollectionType::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            channelId,
            source,
            isPurchase,
            createdAt,
            updatedAt,
            collectionType,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Favorite?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nulls are handed to the value adapters rather than the key being left out, so every key
        // is always present in the output.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("object_id")
        intAdapter.toJson(writer, value_.channelId)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("bought")
        integerAdapter.toJson(writer, value_.isPurchase)
        writer.name("created_at")
        integerAdapter.toJson(writer, value_.createdAt)
        writer.name("updated_at")
        integerAdapter.toJson(writer, value_.updatedAt)
        writer.name("collectionType")
        collectionTypeAdapter.toJson(writer, value_.collectionType)
        writer.endObject()
    }
}
