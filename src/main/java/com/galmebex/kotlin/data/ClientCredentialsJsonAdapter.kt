/*
 * Reads and writes ClientCredentials as a JSON object with five keys, all of them required.
 * fromJson walks the object once, sending each known key by its options index into a nullable
 * local and skipping unknown keys. After endObject it builds the object, failing if any key never
 * appeared. toJson writes the five keys in the same order. Two adapters serve every field: one for
 * the two ints and one for the three strings.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientCredentialsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClientCredentials>() {
    /**
     * Indexes 0 to 4 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "type", "uId", "errorTitle", "errorMessage")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "id"
    )

    /**
     * Shared by uId, errorTitle and errorMessage, since all three are plain non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "uId"
    )

    override fun fromJson(reader: JsonReader): ClientCredentials {
        var id: Int? = null
        var type: Int? = null
        var uId: String? = null
        var errorTitle: String? = null
        var errorMessage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, each occurrence is parsed and the last one wins, because its local
            // is simply overwritten.
            when (reader.selectName(options)) {
                // A JSON null for any of the five fields throws at once through
                // Util.unexpectedNull, which names both the property and the JSON key, so nulls
                // never reach the constructor.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader
                )
                1 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader
                )
                2 -> uId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "uId", "uId", reader
                )
                3 -> errorTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "errorTitle",
                    "errorTitle",
                    reader
                )

                4 -> errorMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "errorMessage",
                    "errorMessage",
                    reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws Util.missingProperty. For
        // example, a body with id and type but no uId fails on uId.
        return ClientCredentials(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            uId = uId ?: throw Util.missingProperty("uId", "uId", reader),
            errorTitle = errorTitle ?: throw Util.missingProperty(
                "errorTitle",
                "errorTitle",
                reader
            ),

            errorMessage = errorMessage ?: throw Util.missingProperty(
                "errorMessage",
                "errorMessage",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: ClientCredentials?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("uId")
        stringAdapter.toJson(writer, value.uId)
        writer.name("errorTitle")
        stringAdapter.toJson(writer, value.errorTitle)
        writer.name("errorMessage")
        stringAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }

    /**
     * Capacity 39 equals the length of the text built: 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ClientCredentials").append(')')
    }
}
