/*
 * Converts EncryptMedia to and from a JSON object whose only known key is data, a required
 * non-null string. Unknown keys are skipped on reading. A missing or null data value throws, and
 * the error names the property data_.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EncryptMediaJsonAdapter(moshi: Moshi) : JsonAdapter<EncryptMedia>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): EncryptMedia {
        var data: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, apart from the missing-key check that
                // follows the loop.
                0 -> data = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EncryptMedia(
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EncryptMedia?) {
        // Writing a null EncryptMedia is not supported directly; the adapter must be wrapped with
        // nullSafe() for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        stringAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * 34 equals the length of GeneratedJsonAdapter(EncryptMedia).
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("EncryptMedia").append(')')
        }
}
