/*
 * Converts BorrowRecord to and from a JSON object with the keys id and client_asset, using an Int
 * adapter and the adapter Moshi supplies for ClientAsset. fromJson collects both values, skips
 * unknown keys, and builds the record once the object ends; toJson writes both keys back.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [BorrowRecord].
 */
class BorrowRecordJsonAdapter(moshi: Moshi) : JsonAdapter<BorrowRecord>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "client_asset")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "id")
    private val clientAssetAdapter = moshi.adapter<ClientAsset>(ClientAsset::class.java, emptySet(), "clientAsset")

    override fun fromJson(reader: JsonReader): BorrowRecord {
        // Nullable so that an absent id can be detected; an absent id becomes 0, which is
        // BorrowRecord's declared default.
        var id: Int? = null
        var clientAsset: ClientAsset? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws instead of being treated as absent.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> clientAsset = clientAssetAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("clientAsset", "client_asset", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
                else -> Unit
            }
        }
        reader.endObject()
        // client_asset is required, so if it never appeared missingProperty is thrown after the
        // whole object has been read.
        return BorrowRecord(
            id = id ?: 0,
            clientAsset = clientAsset ?: throw Util.missingProperty("clientAsset", "client_asset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BorrowRecord?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("client_asset")
        clientAssetAdapter.toJson(writer, value.clientAsset)
        writer.endObject()
    }

    /**
     * 34 is the exact length of GeneratedJsonAdapter(BorrowRecord).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BorrowRecord").append(')')
    }
}
